/*
 * Startup screen: it starts IMService, shows the version, and on first run hands off to
 * GuideActivity. Otherwise it shows an optional local ad image for 3 seconds, then tries an
 * automatic login. With network and a stored username, password and signature each longer than 4
 * characters, it starts the audio/video context and waits for the start-context-complete
 * broadcast, with a 5-second LoginTask timer as a fallback. A context that is already active goes
 * straight to ProductActivity with flag 1. Success leads to BindInfoDialog or ProductActivity with
 * flag 1, depending on the stored device id. Having no network, short credentials or a timeout all
 * open ProductActivity with flag 0, and a login error shows a relogin dialog whose buttons call
 * sure or noSure.
 */
package com.drademex.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.BindInfoDialog;
import com.drademex.activity.action.ProductActivity;
import com.drademex.activity.action.login.LoginPasswordActivity;
import com.drademex.data.AppConfig;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.AppDialog;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名称：SplashActivity
 * 类描述：启动图界面
 */

public class SplashActivity extends BaseActivity implements AppDialog.DialogClick {

	public static final String TAG = SplashActivity.class.getName();

	private TextView tv_man, tv_second;

	private Timer timer;

	private ImageView iv_guanggao;

	/**
	 * AV error code from the last start-context broadcast; 0 means success.
	 */
	private int mLoginErrorCode = 0;

	AppDialog dialog;
	AppDialog.DialogClick call;

	int WIDTH;
	int HEIGHT;

	/**
	 * Message id that LoginTask posts; it only tells reHandler's switch which case to run.
	 */
	private static final int LOGIN_TIMEOUT = 1895;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_splash);

		super.onCreate(savedInstanceState);

		Intent ser = new Intent(this, IMService.class);
		// IMService is started on every launch, including the first-run path to the guide.
		startService(ser);

		// 注册广播
		registerBroadCast(mBroadcastReceiver,
				"com.drademex.ACTION_START_CONTEXT_COMPLETE");

		String versionCode = RmApplication.getInstance().getVersionName();

		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_man.setText("版本号 : " + versionCode);

		iv_guanggao = (ImageView) findViewById(R.id.rela_guanggao);
		tv_second = (TextView) findViewById(R.id.tv_second);

		// 判断是否是第一次登陆
		boolean guideSeen = RmApplication.getSettingBoolean("firstinstall",
				false);
		// firstinstall becomes true only when the guide's enter button is pressed, so until then
		// every launch shows the guide.
		if (guideSeen) {

			adver();
			writeToWeb();
			
		} else {

			MyLog.i(TAG, "---第一次登陆，进入引导界面");
			Intent firstIntent = new Intent();
			firstIntent.setClass(this, GuideActivity.class);
			startActivity(firstIntent);
			finish();
			// Called after finish so that leaving the splash uses these animations.
			overridePendingTransition(R.anim.back_in, R.anim.back_out);
		}

	}
	
	private void writeToWeb() {
		XUtil.writeToWeb("addRecord");
	}

	/**
	 * 负责控制广告的播放
	 */
	public void adver() {

		// The ad image is read from external storage. A missing or unreadable file gives a null
		// bitmap, which hides the image view.
		String picPath = Environment.getExternalStorageDirectory().getPath()
				+ "/drademex/introduce.png";

		// 判断路径是否为空
		if (picPath != null) {
			Bitmap bm = BitmapFactory.decodeFile(picPath);

			if (bm == null) {
				iv_guanggao.setVisibility(View.GONE);

			} else {

				tv_second.setVisibility(View.VISIBLE);
				iv_guanggao.setImageBitmap(bm);

			}
		} else {

			iv_guanggao.setVisibility(View.GONE);

		}

		// 3秒为广告开启时间，无论有无广告皆为3秒
		reHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				tv_second.setVisibility(View.GONE);
				iv_guanggao.setVisibility(View.GONE);
				// The login check starts only after this delay, so nothing navigates away before
				// the ad period ends.
				initView();

			}
		}, 3000);
	}

	/**
	 * Held together with timer so the broadcast receiver and onDestroy can cancel the pending
	 * timeout.
	 */
	LoginTask task;// 判断登录是否过长，超时

	private void initView() {

		call = new SplashActivity();
		dialog = new AppDialog(this, "登录失败",
				"该账号已在别的设备上登录，是否重新登录");
		// This activity implements DialogClick, so the dialog's buttons call sure() and noSure()
		// here.
		dialog.setOnDialogClickListener(this);

		checkOldLogin();// 判断是否登过

	}

	// 检查登录
	public void checkOldLogin() {

		// 登录之前先关闭音视频功能
		if (mQavsdkControl != null && mQavsdkControl.hasAVContext()) {

			mQavsdkControl.stopContext();
		}

		String password = app.getPassword();
		String username = app.getUserName();
		String sig = app.getUserSig();

		if (!Util.isNetworkAvailable(this)) {
			MyToastView.getInstance().Toast(SplashActivity.this, "无网络");
			toProduceActivity(0);
			return;
		}

		// All three stored values must be longer than 4 characters. For example, the empty
		// password left after logout (length 0) skips login and opens ProductActivity with flag 0.
		if (sig.length() > 4 && username.length() > 4 && password.length() > 4) {
			loginToAV(username, sig);

		} else {
			
			toProduceActivity(0);
		}

	}

	// 跳转产品界面
	public void toProduceActivity(int flag) {

		Intent intent = new Intent(SplashActivity.this, ProductActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
		finish();
	}

	// 登录音视频服务器
	public void loginToAV(String user, String sig) {

		boolean online = RmApplication.getInstance().getMulQavsdkControl()
				.hasAVContext();
		MyLog.i(TAG, "===Splash==loginToAV当前在线状态==" + online);
		if (!online) {

			// The timer runs as a daemon thread. If no completion broadcast arrives within 5000
			// ms, LoginTask posts LOGIN_TIMEOUT and the product screen opens with flag 0.
			timer = new Timer(true);
			task = new LoginTask();
			timer.schedule(task, 5000);

			mQavsdkControl.startContext(SplashActivity.this, user, sig);

		} else {
			toProduceActivity(1);

		}

	}

	/**
	 * Runs on the timer's thread, so it only posts to reHandler and leaves navigation to the main
	 * thread.
	 */
	private class LoginTask extends TimerTask {

		@Override
		public void run() {

			reHandler.sendEmptyMessage(LOGIN_TIMEOUT);

		}

	}

	/**
	 * Main-thread handler that carries both the 3-second ad delay and the login timeout; onDestroy
	 * clears everything still pending on it.
	 */
	private Handler reHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_TIMEOUT:

				MyLog.i(TAG, "登录时间过长====转到登录界面继续登录");
				
				toProduceActivity(0);
				break;
			default:
				break;
			}
		};
	};

	// 接收当前会话状态广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MyLog.i(TAG, "成功，回调界面=111===="+action);

			if (action.equals("com.drademex.ACTION_START_CONTEXT_COMPLETE")) {
				// The default of 0 means a broadcast without this extra counts as success.
				mLoginErrorCode = intent.getIntExtra(
						"av_error_result", 0);

				if (mLoginErrorCode == 0) {

					if (timer != null || task != null) {

						timer.cancel();
						task.cancel();
					}
					// 异步登录
					reHandler.postAtTime(new Runnable() {

						@Override
						public void run() {

							// A device id that is null or at most 4 characters long sends the user
							// to BindInfoDialog; otherwise ProductActivity opens with flag 1.
							String deviceId = app.getDeviceId_2();

							if (deviceId == null || deviceId.length() <= 4
									|| deviceId == "null") {
								
								Intent bindi = new Intent(SplashActivity.this,
										BindInfoDialog.class);
								startActivity(bindi);
								overridePendingTransition(R.anim.back_in,
										R.anim.back_out);
								finish();
							} else {
								
								MyLog.i(TAG, "登录成功，取得设备号。进入主界面");
								toProduceActivity(1);
							}

						}
					}, 2000);

				} else {

					// A nonzero AV error shows the "logged in on another device" dialog, whose
					// buttons call sure() or noSure(); the login timeout stops, leaving it to them.
					if (timer != null) timer.cancel();
					dialog.show();
				}

			} else if (action
					.equals("com.drademex.ACTION_CLOSE_CONTEXT_COMPLETE")) {

				// 关闭会话时不做处理

			}

		}

	};

	/**
	 * Relogin choice: sure opens LoginPasswordActivity and drops the splash, while noSure below
	 * closes the splash without opening any other screen.
	 */
	@Override
	public void sure() {
		
		MyLog.i(TAG, "===splash界面进入login");

		Intent intent = new Intent(this, LoginPasswordActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void noSure() {
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// 记录屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		// Read on each resume and stored on app through setWidthPixels and setHeiPixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;

		app.setWidthPixels(WIDTH);
		app.setHeiPixels(HEIGHT);

		// 下载广告图片
		if (Util.isNetworkAvailable(SplashActivity.this)) {
			try {
				String pic_down = "http://pics.test.example:88/upload/introduce.png";
				String path = AppConfig.BASE_URL + "/drademex/introduce.png";
				File file = new File(path);
				if (file.exists()) {
					// The old copy is deleted before XUtil.download writes the new one to the same
					// path.
					file.delete();
				}

				XUtil.download(pic_down, path);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The login timeout and the splash's pending steps stop, so none opens a screen once the
		// splash is gone.
		if (timer != null || task != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
		// Passing null clears every pending runnable and message on reHandler.
		reHandler.removeCallbacksAndMessages(null);
		// Releases the receiver registered through registerBroadCast in onCreate, which both
		// startup paths reach.
		unregisterReceiver(mBroadcastReceiver);
		ActivityCollector.removeActivity(this);
	}

}
