/*
 * Settings screen with a GPS toggle, a file cleanup, an update check, a feature introduction, a
 * robot location request and a logout, each wired up in addLisener. The GPS switch stores its
 * state in SharedPer and, when the IMService instance exists, tells it to turn location on or off.
 * Cleanup asks for confirmation in a dialog, then posts DELET_START to handler, which shows a wait
 * dialog and deletes the drademex folder under AppConfig.BASE_URL on background threads that post
 * DELE_FILE_ALL to dismiss it. A receiver registered in onCreate and unregistered in onDestroy
 * turns update-check broadcasts into a toast.
 */
package com.drademex.activity.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.data.AppConfig;
import com.drademex.fragment.LoaderNewActivity;
import com.drademex.service.IMService;
import com.drademex.update.UpdateManager;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.SharedPer;
import com.drademex.view.RippleTextView;
import com.drademex.view.SwipeBackActivity;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import java.io.File;

/**
 * 类名称：SettingActivity
 */

public class SettingActivity extends SwipeBackActivity{
	/**
	 * Passed to IMService.onInitLBS to switch location on or off.
	 */
	public static final int MAP_ON = 0;
	public static final int MAP_OFF = 1;
	private RippleTextView set_version_code, set_function_introduce,
			set_function_del, setRobotLocation;

	RippleTextView lay_set_check, lay_set_exit;
	private ToggleButton togg_gps;
	private TextView tv_check_code;

	/**
	 * 开始删除
	 * */
	private static final int DELET_START = 0;
	/**
	 * Posted from each delete thread's finally block, so the wait dialog closes whether deletion
	 * succeeded or threw.
	 */
	private static final int DELE_FILE_ALL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// The receiver is registered here and unregistered in onDestroy. These two calls must stay
		// paired, or unregisterReceiver throws.
		initReceiver();
		addLisener();
	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.no_update");
		intentFilter.addAction("com.action.new_version");
		intentFilter.addAction("com.drademex.showupdatedialog");
		registerReceiver(receiver, intentFilter);
	}

	private void initView() {

		togg_gps = (ToggleButton) findViewById(R.id.togg_gps);
		// The switch starts from the stored GPS preference, not from the live state of the
		// service.
		togg_gps.setChecked(SharedPer.isGps());
		String versionCode = RmApplication.getInstance().getVersionName();

		tv_check_code = (TextView) findViewById(R.id.tv_check_code);
		tv_check_code.setText("检查更新    " + versionCode);

		set_version_code = (RippleTextView) findViewById(R.id.set_version_code);
		set_function_introduce = (RippleTextView) findViewById(R.id.set_function_introduce);
		lay_set_exit = (RippleTextView) findViewById(R.id.set_exit);

		set_function_del = (RippleTextView) findViewById(R.id.set_function_del);
		setRobotLocation = (RippleTextView) findViewById(R.id.set_robot_location);

	}

	private void addLisener() {
		togg_gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取系统震动服务
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // VIBRATOR_SERVICE
				vib.vibrate(new long[] { 200, 200 }, -1); // 第一个｛｝里面是节奏数组，
															// 第二个参数是重复下标，-1为不重复，非-1则从pattern的指定下标开始重复
				
				if (togg_gps.isChecked()) {
					MyLog.i("map", "点击打开======================");
					SharedPer.setGps(true);
					
					// getInstance() can be null when the service is not running; in that case only
					// the stored preference changes.
					if (IMService.getInstance() != null) {
						IMService.getInstance().onInitLBS(MAP_ON);
					}
				} else {
					SharedPer.setGps(false);
					MyLog.i("map", "点击关闭=====================");
					if (IMService.getInstance() != null) {
						IMService.getInstance().onInitLBS(MAP_OFF);
					}
				}

			}
		});

		// set_function_del
		set_function_del.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {

				RmApplication.getInstance().getWidthPixels();
				RmApplication.getInstance().getHeiPixels();

				/**
				 * 删除确认对话框
				 */
				final Dialog alert = new Dialog(SettingActivity.this,
						R.style.MyDialog);
				View v = View.inflate(SettingActivity.this,
						R.layout.reward_del_dialog, null);
				alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alert.setContentView(v);
				// Unlike the logout dialog, this one closes on an outside touch or Back, and then
				// nothing is deleted.
				alert.setCanceledOnTouchOutside(true);
				alert.setCancelable(true);
				alert.show();

				final Button btn_rec_dialog_yes = (Button) v
						.findViewById(R.id.btn_diglog_ok);
				btn_rec_dialog_yes.setText("确定");
				final Button btn_rec_dialog_no = (Button) v
						.findViewById(R.id.btn_diglog_cancel);
				// 设置提示文字
				TextView messageTextView = (TextView) v
						.findViewById(R.id.text_error_dialog_message);

				messageTextView.setText("是否删除软件保存的图片/视屏/语音文件?");
				btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						// Deletion goes through handler's DELET_START case, which first checks
						// that the folder exists.
						handler.sendEmptyMessage(DELET_START);
					}
				});
				btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});

			}
		});

		// set_version_code
		set_version_code.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {
				UpdateManager updateManager = new UpdateManager(
						SettingActivity.this);
				updateManager.checkUpdate();

			}
		});

		set_function_introduce.setOnChangeListener(new RippleTextView.OnChangeListener() {
			@Override
			public void onChange() {

				Intent loader = new Intent();
				loader.setClass(SettingActivity.this, LoaderNewActivity.class);
				startActivity(loader);
			}
		});

		// lay_set_exit
		lay_set_exit.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {

				// 获取系统震动服务
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // VIBRATOR_SERVICE
				vib.vibrate(new long[] { 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
															// 第二个参数是重复下标，-1为不重复，非-1则从pattern的指定下标开始重复

				final Dialog alert = new Dialog(SettingActivity.this,
						R.style.MyDialog);
				View v = View.inflate(SettingActivity.this,
						R.layout.reward_del_dialog, null);
				alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alert.setContentView(v);
				// This confirmation ignores Back and outside touches, so only its two buttons
				// close it.
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.show();

				final Button btn_rec_dialog_yes = (Button) v
						.findViewById(R.id.btn_diglog_ok);
				btn_rec_dialog_yes.setText("退出");
				final Button btn_rec_dialog_no = (Button) v
						.findViewById(R.id.btn_diglog_cancel);
				// 设置提示文字
				TextView messageTextView = (TextView) v
						.findViewById(R.id.text_error_dialog_message);

				messageTextView.setText("确定退出软件?");

				btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both logout callbacks are empty, so the local cleanup below runs at once
						// without waiting for the result.
						TIMManager.getInstance().logout(new TIMCallBack() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onError(int arg0, String arg1) {
							}
						});

						alert.dismiss();
						// With an empty password (length 0), SplashActivity's checkOldLogin fails
						// its "longer than 4" check on the next launch and opens ProductActivity
						// with flag 0 instead of logging in.
						RmApplication.getInstance().setPassword("");
						RmApplication.getInstance().removeUserData();
						ActivityCollector.finishAll();

						// As with the GPS toggle, the service may not be running.
						if (IMService.getInstance() != null) {
							IMService.getInstance().stopSelf();
						}

						finish();

					}
				});

				btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();

					}
				});

			}
		});

		setRobotLocation.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {
				
				MyLog.i("AVProgress", "发送定位请求：robot_location_remind");
				
				if (IMService.getInstance() != null) {
					// The request goes out only when the service instance exists; otherwise the
					// click does nothing.
					IMService.getInstance().sendMessage("robot_location_remind");
				}

			}
		});

	}

	/**
	 * Registered for three actions in initReceiver. onReceive runs on the main thread, so the
	 * toast can be shown directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both the no-update and new-version actions show the same "already latest" toast;
			// "com.drademex.showupdatedialog" is registered but has no branch here.
			if (action.equals("com.action.no_update")
					|| action.equals("com.action.new_version")) {
				// 检查版本回调
				MyToastView.getInstance().Toast(SettingActivity.this,
						"当前为最新版本");
			}
		}
	};

	/**
	 * Created during field initialization on the main thread, so messages posted from the delete
	 * threads are handled on the UI thread, where the wait dialog can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELET_START:

				// The folder is AppConfig.BASE_URL plus /drademex. If it does not exist, no dialog
				// is shown and no thread starts, so no DELE_FILE_ALL is posted.
				String fileDil = AppConfig.BASE_URL + "/drademex";

				File my_file = new File(fileDil);

				if (my_file.exists()) {
					waitDialogUtil.show("删除中...");
					// With deleteThisPath true, the folder itself is also removed once it is
					// empty.
					deleteFolderFile(fileDil, true);
					
					MyLog.i("main", "==============================");
				}

				break;
			case DELE_FILE_ALL:
				waitDialogUtil.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each call starts its own thread. A directory's children are each passed to a recursive call,
	 * and the directory is deleted only if its listing is empty. Every call posts DELE_FILE_ALL
	 * from finally, so a folder holding 3 files makes the handler receive 4 dismiss messages.
	 */
	public void deleteFolderFile(final String filePath,
			final boolean deleteThisPath) {
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(filePath);
					if (file.isDirectory()) {// 如果下面还有文件
						File files[] = file.listFiles();
						// listFiles() returns null when the directory can't be read; the resulting
						// exception is caught below, and the message is still sent.
						for (int i = 0; i < files.length; i++) {
							deleteFolderFile(files[i].getAbsolutePath(), true);
						}
					}
					if (deleteThisPath) {
						if (!file.isDirectory()) {// 如果是文件，删除
							file.delete();
						} else {// 目录
							if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
								file.delete();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(DELE_FILE_ALL);
				}
			}
		}.start();
	}

	/**
	 * Public with a single View parameter, the signature android:onClick needs. It plays the
	 * return animation after finishing.
	 */
	public void fini(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the wait dialog from outliving the activity if deletion is still
		// running.
		waitDialogUtil.dismiss();
		// Pairs with registerReceiver in initReceiver.
		unregisterReceiver(receiver);
		ActivityCollector.removeActivity(this);
	}
}
