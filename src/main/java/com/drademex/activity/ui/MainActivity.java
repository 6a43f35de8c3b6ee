/*
 * Runs the app's main screen for a connected robot: the current child name, a six-item circular
 * menu with an unread-message badge, a network-lost bar and a hold-to-talk button. onCreate checks
 * for updates, builds the views, registers one receiver for five broadcast actions, wires the
 * touch and menu listeners and starts IMService. onResume refreshes the unread count from
 * MessageTable, sends the wake, admin and push state through OrderSend, and queries device info on
 * a background thread. A long press starts speech recognition and posts MSG_AUDIO_PREPARED, whose
 * handler shows the record dialog and starts a 100 ms timer thread. The touch listener, the
 * handler and that thread share isRecording, mTime and currentState, and ACTION_UP settles and
 * resets them.
 */
package com.drademex.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selradex.Util;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.BindInfoDialog;
import com.drademex.activity.action.CallOutActivity;
import com.drademex.activity.action.CallOutMoniActivity;
import com.drademex.activity.action.FriendListActivity;
import com.drademex.activity.action.MediaRecorderActivity;
import com.drademex.activity.action.MenuTestActivity;
import com.drademex.activity.action.QueryActivity;
import com.drademex.activity.action.message.ImageListActivity;
import com.drademex.business.RobotDoBusiness;
import com.drademex.fragment.homework.HomeworkActivity;
import com.drademex.fragment.reward.ViewActivity;
import com.drademex.http.XUtil;
import com.drademex.recognition.SpeechUtil;
import com.drademex.service.IMService;
import com.drademex.update.UpdateManager;
import com.drademex.util.ActivityCollector;
import com.drademex.util.Biantai;
import com.drademex.util.CanamaUtil;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.OrderSend;
import com.drademex.util.SharedPer;
import com.drademex.view.AudioRecordDialog;
import com.drademex.view.CircleMenuLayoutView;
import com.drademex.view.CustomPopupWindow;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, SpeechUtil.MySpeechListener{

	/**
	 * Rebuilt from zero by each getUnread call, which also returns it.
	 */
	int unreadCount;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive.
	 */
	public static Activity instance;
	/**
	 * Used as the extra key, with value true, on the intent that opens CallOutActivity for video.
	 */
	public static String isVideo = "IVid";
	/**
	 * 菜单容器
	 */
	private CircleMenuLayoutView mCircleMenuLayout;
	/**
	 * Created anew on each main_menu tap; mListener dismisses it first, so rows only get mListener
	 * after it exists.
	 */
	private CustomPopupWindow mPopupWindow;
	/**
	 * Latest unread count, refreshed in onResume and on each "com.jc.msg" broadcast; the menu
	 * badge and the message dialog both read it.
	 */
	public int count = 0;
    /**
     * Rows of the popup layout, looked up again each time the popup is rebuilt.
     */
    RelativeLayout main_l1,main_l2,main_l5,main_l6;
    Intent set_intent;
    private Dialog dialog;
	
	/**
	 * 录音开始 ，到松开这段时间 录音过程对话框显示 isRecording为true，松开对话框隐藏 isRecording变为false
	 */
	private boolean isRecording = false;
	/**
	 * 对话框管理器
	 */
	private AudioRecordDialog dialogManager;
	/**
	 * 记录录音间隔时间
	 */
	private float mTime;
	/**
	 * 上滑取消距离
	 */
	private static final int DISTANCE_CANCEL_Y = 150;
	/**
	 * MainActivity打开房间后关闭房间
	 */
	private static final int CLOSE_VIDEO = 0x0097;
	/**
	 * 录音计时线程 超过7秒时停止录音
	 */
	private Runnable getVolumeRunnable;

	/**
	 * Created in the instance initializer on the thread that builds the activity, so its messages
	 * run on the main thread.
	 */
	private Handler mHanlder;
	/**
	 * 录音苏醒词按钮
	 */
	private Button btn_main_speak;
	/**
	 * 关于机器人按钮
	 */
	private ImageView iv_main_robot;
	/**
	 * 主界面悬浮按钮
	 */
	private ImageView main_menu;
	
	/**
	 * 录音标注 未录音
	 */
	public static final int STATE_NORMAL = 1;
	/**
	 * 录音标注 正在录音
	 */
	public static final int STATE_RECORDING = 2;
	/**
	 * 录音标注 想要取消录音
	 */
	public static final int STATE_WANT_CANCEL = 3;
	/**
	 * 显示录音对话框并开始计时
	 */
	private static final int MSG_AUDIO_PREPARED = 0x110;
	/**
	 * 关闭录音对话框
	 */
	private final int MSG_DIALOG_DISMISS = 0x111;
	/**
	 * 录音标注当前状态
	 */
	private int currentState = STATE_NORMAL;
	/**
	 * 按顺序填写menu菜单项文字
	 */
	private String[] mItemTexts = new String[] {"视频 ", "作业","监控", "更多","分享","留言" };
	/**
	 * 按顺序填写menu菜单项图标
	 */
	private int[] mItemImgs = new int[] {R.drawable.main_video, R.drawable.main_homework,
			R.drawable.main_jiankong, R.drawable.main_more,R.drawable.main_share,R.drawable.main_message};
    
	/**
	 * 网络断开提示条
	 */
	private RelativeLayout lin_net;
	/**
	 * Shows the last recognized text; cleared at the start of a long press and when the fade
	 * animation ends.
	 */
	private TextView voice_text;
	private TextView tv_robotname;
	/**
	 * One fade animation reused for every recognition result.
	 */
	private Animation anima_alpha;
	 /** 识别中文模块 */
	  SpeechUtil mSpeechUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示界面
		setContentView(R.layout.activity_main);
		UpdateManager updateManager = new UpdateManager(this);
		// 检查软件更新
		updateManager.checkUpdate();
		// Must run before onListener, which attaches listeners to btn_main_speak and
		// mCircleMenuLayout built here.
		initView();
		// All five actions share mBroadcastReceiver, which tells them apart by action string;
		// onDestroy unregisters it.
		registerBroadCast(mBroadcastReceiver, "com.drademex.showupdatedialog");
		registerBroadCast(mBroadcastReceiver, "com.jc.msg");
		registerBroadCast(mBroadcastReceiver,"NET_CHANGE_RECEIVER_CONNECTION");
		registerBroadCast(mBroadcastReceiver,"NET_CHANGE_RECEIVER_UNCONNECTION");
		registerBroadCast(mBroadcastReceiver,"com.drademex.finish.mainactivity");
		onListener();
		instance = this;
		
		writeToWeb();
		
	    // Starts IMService; onResume starts it again, and a repeat start of a running service only
	    // delivers another start command.
	    startService();
	    
	}
	/**
	 * Only users whose admin value is not exactly "admin" trigger the device lookup.
	 */
	private void checkRobotScreenDirection() {
		if(!RmApplication.getInstance().getAdmin().equals("admin")){
			String deviceID = RmApplication.getInstance().getDeviceId_2();
			System.out.println("deviceID:::::::::::"+deviceID);
			findUser(deviceID);
		}
	}
	/**
	 * Runs the device-info query on a new thread so the network call stays off the UI thread; only
	 * the response body reaches parseJson.
	 */
	public void findUser(final String deviceId){
		new Thread(new Runnable() {
			public void run() {
				XUtil.queryDeviceInfo(deviceId, new XUtil.PostListener() {
					
					@Override
					public void code(int code, String desc) {
						// The result code is ignored; success is judged from statusCode inside the
						// body.
						parseJson(desc);
					}
				});
			}
		}).start();
	}
	/**
	 * A statusCode of 0, which optInt also returns when the key is missing, starts a scan of the
	 * data array. The first member whose child_nickname contains "_" sets the setting keyed by
	 * device ID to "0". For example, child_nickname "abc_Tom" sets it, and "Tom" moves on to the
	 * next member. Any JSON error is caught and printed, which ends the scan.
	 */
	private void parseJson(final String json) {
    	try {
			JSONObject object = new JSONObject(json);
			int statusCode = object.optInt("statusCode");
			if(statusCode==0){
				JSONArray data = object.getJSONArray("data");
				System.out.println("data:"+data);
				for (int i = 0; i < data.length(); i++) {
					JSONObject memberInfo = data.getJSONObject(i);
					// Both values are discarded, but a missing "admin" or "nickname" key still
					// throws and ends the scan through the catch below.
					memberInfo.getString("admin");
					memberInfo.getString("nickname");
					String child_nickname = memberInfo.getString("child_nickname");
					if(child_nickname.contains("_")){
						// The settings write is posted through runOnUiThread instead of running on
						// the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RmApplication.setSettingString(RmApplication.getInstance().getDeviceId_2(), "0");
							}
						});
						// Returns at the first match, so one response writes the setting at most
						// once.
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/*
	 * 开启服务
	 */
	private void startService() {
		Intent ser = new Intent(this, IMService.class);
		startService(ser);

	}
	/**
	   * 向web端写入编辑时间
	   */
	  private void writeToWeb() {
	    // Sends the "editRecord" marker to the web side once per onCreate.
	    XUtil.writeToWeb("editRecord");
	  }

	  /**
	   * Seconds counted by the close-room wait thread in onActivityResult; that thread resets it
	   * to 0 when it finishes.
	   */
	  int closeWaitSeconds = 0;/** 记时变量 **/

	/**
	 * 监听广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		/**
		 * 监听接收广播的方法 根据收到的广播做出相应的处理
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the actions registered in onCreate reach here; any other action does nothing.
			String action = intent.getAction();
			/**
			 * 收到机器人发来的图片广播
			 */
			if (action.equals("com.jc.msg")) {
				MyLog.i("main", "=================收到机器人发来的图片");
				// Plays the default notification sound for each incoming image, then recounts
				// unread rows so the badge matches the database.
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();
				count = getUnread();
				mCircleMenuLayout.setTextNum(count);
			} else if (action.equals("NET_CHANGE_RECEIVER_CONNECTION")) {
				MyLog.i("main", "==网络已连接");
				// 隐藏提示条
				lin_net.setVisibility(View.GONE);
			} else if (action.equals("NET_CHANGE_RECEIVER_UNCONNECTION")) {
				// 显示灰色断开连接网络状态
				MyLog.i("main", "==网络断开");
				// The grey bar stays until a CONNECTION broadcast hides it; tapping it opens the
				// wireless settings.
				lin_net.setVisibility(View.VISIBLE);
			}else if(action.equals("com.drademex.finish.mainactivity")){
				// Lets other code close this screen by sending this broadcast.
				finish();
			}
		}
	};
	/**
	 * Loop flag for the close-room wait thread: set before it starts, cleared by the thread after
	 * about 3 seconds.
	 */
	private boolean isClosingRoom;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("AVProgress", "MainActivity  onResume====");
		startService(new Intent(this, IMService.class));
		// Recounted on every resume because messages may have been read in other screens.
		count = getUnread();
		mCircleMenuLayout.setTextNum(count);
		// Child names in the form "prefix_name" show only the part after the first underscore. For
		// example, "abc_Tom" shows "Tom"; with nothing after it ("abc_") the name stays whole.
		String childname = app.getChildname().trim();
		if(childname.contains("_")){
			String[] strs = childname.split("_");
			if(strs.length>1){
				// Takes only the segment between the first and second underscores, so "a_b_c"
				// shows "b".
				childname = childname.split("_")[1];
			}
		}
		tv_robotname.setText("当前连接 :"+childname);
		String pushcode = RmApplication.getInstance().getPushcode();
		String admin = RmApplication.getInstance().getAdmin();
		boolean toggenglish = SharedPer.isTonggleenglish();
		// The admin, toggenglish and pushcode values are inserted as they are, without quotes. For
		// example, admin "admin", true and "123" give
		// {"weakupcode":weakupcode,"admin":admin,"toggenglish":true,"pushcode":123}.
		String code = "{\"weakupcode\":"+"weakupcode" + ",\"admin\":"+admin+",\"toggenglish\":"+toggenglish+",\"pushcode\":"+pushcode+"}";
		OrderSend.sendOrder(code);	
		// Repeats the device lookup on every resume.
		checkRobotScreenDirection();
	}

	/**
	 * 初始化界面 包括widget 和 数据
	 */
	private void initView() {
		// This activity is the listener, so SpeechUtil reports volume, results and errors through
		// voiceNum, recognition and errorSpeech.
		mSpeechUtil = new SpeechUtil(this);
		mSpeechUtil.setOnRegListener(this);
		// ================当前连接的机器人名字显示=============
		tv_robotname = (TextView)findViewById(R.id.tv_robotname);
		String childname = app.getChildname();
		// Shows the raw child name; onResume then replaces it with the trimmed, underscore-split
		// form.
		tv_robotname.setText("当前连接 :"+childname);
		// =============网络监听显示提示条======================
		lin_net = (RelativeLayout) findViewById(R.id.lin_net);
		lin_net.setOnClickListener(this);
		// =============语音输入提示文字显示======================
		voice_text = (TextView) findViewById(R.id.voice_text);
		dialogManager = new AudioRecordDialog(this);
		// =============主页面悬浮按钮======================
		btn_main_speak = (Button) findViewById(R.id.btn_main_speak);
		btn_main_speak.setOnClickListener(this);
		// A short tap runs onClick and a long press runs onLongClick. The touch listener from
		// onListener sees the same events first and returns false, so neither is blocked.
		btn_main_speak.setOnLongClickListener(this);
		main_menu = (ImageView) findViewById(R.id.main_menu);
		main_menu.setOnClickListener(this);
		// ===========连接后的管理界面=================
		mCircleMenuLayout = (CircleMenuLayoutView) findViewById(R.id.id_menulayout);
		// Icons and texts are paired by index, and that index is the pos passed to itemClick: 0
		// video, 1 homework, 2 monitor, 3 more, 4 share, 5 message.
		mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
		mCircleMenuLayout.setVisibility(View.VISIBLE);
		// ==============该机器人图片按钮============
		iv_main_robot = (ImageView) findViewById(R.id.iv_main_robot);
		iv_main_robot.setOnClickListener(this);
		// =================识别文字淡出动画=================
		anima_alpha = new AlphaAnimation(1, 0);
		anima_alpha.setDuration(3000);
		
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: the static instance, the speech module, the receiver and
		// the ActivityCollector entry.
		super.onDestroy();
		System.out.println("MainActivity    ------------------onDestroy");
		instance = null;
		if(mSpeechUtil!=null){
			mSpeechUtil.onDestroy();
		}
		unregisterReceiver(mBroadcastReceiver);
		ActivityCollector.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu:
			mPopupWindow = new CustomPopupWindow(this, R.layout.main_popupwindow);
			int width = mPopupWindow.getWidth();
			DisplayMetrics dm= getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			// Horizontal offset measured from the anchor's left edge: a 1080 px screen and a 600
			// px popup give xoff 240.
			int xoff = (screenWidth - width) /2;
			int yoff = 0;
			mPopupWindow.showAsDropDown(v, xoff, -yoff);
			View mView = mPopupWindow.getView();
			main_l1 = (RelativeLayout) mView.findViewById(R.id.main_l1);
			main_l2 = (RelativeLayout) mView.findViewById(R.id.main_l2);
			main_l5 = (RelativeLayout) mView.findViewById(R.id.main_l5);
			main_l6 = (RelativeLayout) mView.findViewById(R.id.main_l6);
			main_l1.setOnClickListener(mListener);
			main_l5.setOnClickListener(mListener);
			main_l6.setOnClickListener(mListener);
			// Only the exact admin value "admin" gets the new-friend row; for everyone else it is
			// hidden and gets no listener.
			if(RmApplication.getInstance().getAdmin().equals("admin")){
				main_l2.setOnClickListener(mListener);
			}else{
				main_l2.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_main_speak:
			startActivity(new Intent(this, AddTextActivity.class));
			overridePendingTransition(R.anim.back_in, R.anim.back_out);
			break;
		case R.id.lin_net:
			// SDK_INT above 10 (API 11 and up) uses the standard wireless-settings action; older
			// versions name the settings component directly.
			if (Build.VERSION.SDK_INT > 10) {
				// 3.0以上使用这句
				set_intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				set_intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				set_intent.setComponent(component);
				set_intent.setAction("android.intent.action.VIEW");
			}
			startActivity(set_intent);
			break;
		case R.id.iv_main_robot:
			MyLog.i("main", "=================");
			startActivity(new Intent(this, GameActivity.class));
			break;
		default:
			break;

		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the popup before any row acts, including rows that then return early.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.main_l1:
				Intent myIntent = new Intent(MainActivity.this, MenuTestActivity.class);
				// Opens the menu screen with extra framenum 2; menu item 3 opens the same activity
				// without this extra.
				myIntent.putExtra("framenum", 2);
				startActivity(myIntent);
				break;
			case R.id.main_l2: // 新建朋友
				if(!Util.isNetworkAvailable(MainActivity.this)){
					MyToastView.getInstance().Toast(MainActivity.this, "当前无网络");
					 return;
				}
				startActivity(new Intent(MainActivity.this, FriendListActivity.class));
				overridePendingTransition(R.anim.back_in, R.anim.back_out);
				break;
			//查询机器人
			case R.id.main_l5: 
				// The bind screen needs camera permission; without it the settings dialog is shown
				// instead.
				boolean isOpen = CanamaUtil.isCameraPermission();
				if (!isOpen) {
					showErrorDialog();
					return;
				}
				Intent bind_intent = new Intent(MainActivity.this, BindInfoDialog.class);
				startActivity(bind_intent);
				overridePendingTransition(R.anim.back_in, R.anim.back_out);

				break;
			case R.id.main_l6://切换机器人
		
				Intent change_intent = new Intent(MainActivity.this, QueryActivity.class);
				MyLog.i("login", "====MainActivity进入查询界面");
				startActivity(change_intent);
				// Finishes this screen after opening the query screen, so switching robots does
				// not leave it on the back stack.
				finish();
				break;
			
			}
		}
	};

	// ===============录音模块===========================

	/**
	 * android录音模块监听事件
	 */
	private void onListener() {
		btn_main_speak.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The raw action is compared, so secondary-pointer actions fall through to the
				// default branch.
				int action = event.getAction();
				// 获得相对坐标
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (action) {
				// 按下
				case MotionEvent.ACTION_DOWN:

					// Nothing happens on press; recording starts only from onLongClick.
					break;
				// 移动
				case MotionEvent.ACTION_MOVE:
					// Cancel tracking runs only after the handler has set isRecording, that is,
					// after MSG_AUDIO_PREPARED.
					if (isRecording) {
						// 根据x，y来判断用户是否想要取消
						if (wantCancel(x, y)) {
							changeState(STATE_WANT_CANCEL);
							dialogManager.stateWantCancel();
						} else {
							changeState(STATE_RECORDING);
							dialogManager.stateRecording();
						}
					}
					break;
				// 抬起
				case MotionEvent.ACTION_UP:
					// Re-enables the robot image and menu button that onLongClick disabled.
					iv_main_robot.setClickable(true);
					main_menu.setClickable(true);
					dialogManager.dismissDialog();
					// A release before the recording starts, or one shorter than 1 second (mTime
					// below 1.0, about 10 ticks), shows the "too short" state and closes it 100 ms
					// later through MSG_DIALOG_DISMISS.
					if (mTime < 1.0f) {
						dialogManager.stateLengthShort();
						mHanlder.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 100);
					} else if (currentState == STATE_RECORDING) {
						dialogManager.dismissDialog();
					} else if (currentState == STATE_WANT_CANCEL) {
						dialogManager.dismissDialog();
						// Only a release in the cancel state discards the recognition; a release
						// while recording lets it finish.
						mSpeechUtil.cancelRecong();
					}
					// Runs on every release, plain taps included. resetState zeroes mTime so the
					// next press starts its count from 0.
					stopRecord();
					resetState();
					break;
				default:
					break;
				}
				// Returning false leaves the event for the button's own click and long-click
				// handling.
				return false;
			}
		});

		mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayoutView.OnMenuItemClickListener() {
			/*
			 * 用户点击主菜单，mCircleMenuLayout必须可见
			 */
			@Override
			public void itemClick(View view, int pos) {
				// Taps for which Biantai.isFastDoubleClick returns true do nothing.
				if (!Biantai.isFastDoubleClick()) {
					Intent intent = new Intent();
					String userrole = RmApplication.getInstance().getUserrole();
					switch (pos) {
					case 0:
						boolean isCanamaOpen = CanamaUtil.isCameraPermission();
						System.out.println("============摄像头权限====="+isCanamaOpen);
						if(!isCanamaOpen){
							showErrorDialog();
							return;
						}
						// When getNetWork returns 1, a mobile-data notice is shown and the call
						// goes on; with no network at all, the call stops at the next check.
						if(Util.getNetWork(MainActivity.this)==1){
							MyToastView.getInstance().Toast(MainActivity.this, "当前是手机流量,请注意");
						}
						if(!Util.isNetworkAvailable(MainActivity.this)){
							MyToastView.getInstance().Toast(MainActivity.this, "当前无网络");
							 return;
						}
						// Sends the wake order before the call opens; the CLOSE_VIDEO request code
						// makes onActivityResult show the close-room wait.
						OrderSend.sendOrder("weakupcode");
						intent.setClass(MainActivity.this, CallOutActivity.class);
						intent.putExtra(isVideo, true);
						startActivityForResult(intent, CLOSE_VIDEO);
						break;
					case 1:
						String admin = RmApplication.getInstance().getAdmin();
						// An admin value that is null or at most 2 characters opens ViewActivity;
						// "admin" (5 characters) opens HomeworkActivity, and "ab" opens
						// ViewActivity.
						if(admin==null||admin.length()<=2){
							intent.setClass(MainActivity.this, ViewActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.back_in, R.anim.back_out);
						}else{
							intent.setClass(MainActivity.this, HomeworkActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.back_in, R.anim.back_out);
						}
						break;
					case 2:
						boolean isCanama = CanamaUtil.isCameraPermission();
						System.out.println("============摄像头权限====="+isCanama);
						if(!isCanama){
							showErrorDialog();
							return;
						}
						// Monitoring needs both camera permission and the "family" role; IsMonitor
						// is set before CallOutMoniActivity starts.
						if (userrole != null && userrole.equals("family")) {
							if(Util.getNetWork(MainActivity.this)==1){
								MyToastView.getInstance().Toast(MainActivity.this, "当前是手机流量,请注意");
							}
							if(!Util.isNetworkAvailable(MainActivity.this)){
								MyToastView.getInstance().Toast(MainActivity.this, "当前网络不可用");
								 return;
							}
							OrderSend.sendOrder("weakupcode");
							RmApplication.IsMonitor = true;
							intent.setClass(MainActivity.this, CallOutMoniActivity.class);
							startActivityForResult(intent, CLOSE_VIDEO);
						}else {
							MyToastView.getInstance().Toast(MainActivity.this, "您还不是家人，不能使用此功能");
							return;
						}
						break;
					case 3:
						startActivity(new Intent(MainActivity.this, MenuTestActivity.class));
						break;
					case 4://分享
						// Request code 0 is matched in onActivityResult, which sends the chosen
						// photos.
						startActivityForResult(new Intent(MainActivity.this, PhotoSelectorActivity.class), 0);
						overridePendingTransition(R.anim.back_in, R.anim.back_out);
						break;
					case 5://留言
						// An admin value longer than 1 character gets a choice dialog for
						// recording or viewing messages; anyone else goes straight to recording.
						if (app.getAdmin() != null && app.getAdmin().length() > 1) {// 如果是管理员
							final Dialog message_dialog = new Dialog(MainActivity.this, R.style.MyDialog);
							message_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							View view_message = View.inflate(MainActivity.this, R.layout.message_dialog, null);
							message_dialog.setContentView(view_message);
							message_dialog.show();
							real_main_message = (RelativeLayout) view_message.findViewById(R.id.real_main_message);
							main_message_num = (TextView) view_message.findViewById(R.id.main_message_num);
							// Uses count as last refreshed, so the dialog shows no newer messages
							// until the next resume or image broadcast.
							if (count > 0) {
								real_main_message.setVisibility(View.VISIBLE);
								main_message_num.setText(count + "");
							} else {
								real_main_message.setVisibility(View.GONE);
							}
							RelativeLayout btn_recoder = (RelativeLayout) view_message.findViewById(R.id.btn_recoder);// 录制
							RelativeLayout btn_message_list = (RelativeLayout) view_message.findViewById(R.id.btn_message_list);// 查看

							btn_recoder.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									message_dialog.dismiss();
									// The dialog is dismissed before the permission check, so a
									// refusal leaves only the settings dialog on screen.
									boolean isOpen = CanamaUtil.isCameraPermission();
									if (!isOpen) {
										showErrorDialog();
										return;
									}
									startActivity(new Intent(MainActivity.this, MediaRecorderActivity.class));
									overridePendingTransition(R.anim.back_in, R.anim.back_out);
								}
							});

							btn_message_list.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									message_dialog.dismiss();
									startActivity(new Intent(MainActivity.this, ImageListActivity.class));
									overridePendingTransition(R.anim.back_in, R.anim.back_out);
								}
							});
						} else {
							startActivity(new Intent(MainActivity.this, MediaRecorderActivity.class));
							overridePendingTransition(R.anim.back_in, R.anim.back_out);
						}
						break;
					}
				}

			}

			@Override
			public void itemCenterClick(View view) {
				// The center of the circle opens the same GameActivity as the robot image.
				startActivity(new Intent(MainActivity.this, GameActivity.class));
				Log.i("main", "====点击中间按钮");
			}
		});

	}
	/**
	 * A modal permission dialog that neither outside taps nor the back key can close; only its two
	 * buttons can. "前往" opens this app's details page in system settings.
	 */
	private void showErrorDialog() {
		 RmApplication.getInstance().getWidthPixels();
		 RmApplication.getInstance().getHeiPixels();
		 final Dialog alert = new Dialog(MainActivity.this, R.style.MyDialog);
		 View v = View.inflate(MainActivity.this, R.layout.reward_del_dialog, null);
		 alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 alert.setContentView(v);
		 alert.setCanceledOnTouchOutside(false);
		 alert.setCancelable(false);
		 alert.show();
		
		 Button btn_rec_dialog_yes = (Button) v.findViewById(R.id.btn_diglog_ok);
		 btn_rec_dialog_yes.setText("前往");
		 Button btn_rec_dialog_no = (Button) v.findViewById(R.id.btn_diglog_cancel);
		 
		 TextView text_title = (TextView) v.findViewById(R.id.text_error_dialog_title);
		 text_title.setText("权限警告");
		 TextView text_message = (TextView) v.findViewById(R.id.text_error_dialog_message);
		 text_message.setText("相机权限未打开,请检查相机权限是否打开");
		 
		 btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			 Intent intent = new Intent();
			 intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			 intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
			 startActivity(intent);
			 alert.dismiss();
		 }
		 });
		 btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
				 alert.dismiss();
			 }
		 });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismisses the dialog field if it is set before handling the result.
		if (dialog != null) {
			dialog.dismiss();
		}
		/*-----------------照片列表选择照片后显示-----------------*/
		if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos != null && !photos.isEmpty()) {
				
				for (PhotoModel photo : photos) {
					Log.i("main", "分享的图片的路径 ---" + photo.getOriginalPath());
					IMService.getInstance().sendMessage(4, photo.getOriginalPath());
				}
			}
		}
		
		// Any result for CLOSE_VIDEO, whatever the result code, shows a wait dialog for about 3
		// seconds. The thread adds 1 to closeWaitSeconds each second and stops once it exceeds 2,
		// then resets it to 0 for the next call.
		if(requestCode == CLOSE_VIDEO){
			Log.i("main", "================关闭房间");
			waitDialogUtil.show("关闭房间...");
			isClosingRoom = true;
			new Thread(){
				public void run() {
					// Each pass sleeps 1 second, so the dialog closes after the third pass.
					while(isClosingRoom){
						try {
							Thread.sleep(1000);
							closeWaitSeconds++;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(closeWaitSeconds>2){
							waitDialogUtil.dismiss();
							closeWaitSeconds = 0;
							isClosingRoom = false;
						}
					}
				};
			}.start();			
		}
	}

	/**
	 * 开始录音 接口语音识别
	 */
	public void startRecord() {
		// Starts recognition; results and volume levels come back through recognition and
		// voiceNum.
		mSpeechUtil.startRecong();
	}

	/**
	 * 停止录音 接口录音识别
	 */
	public void stopRecord() {
		mSpeechUtil.stopRecong();
		// Clearing the flag ends the timer loop in getVolumeRunnable and stops ACTION_MOVE cancel
		// tracking.
		isRecording = false;
	}

	/**
	 * 上滑取消录音 判断x y 坐标判断是否取消录音
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean wantCancel(int x, int y) {
		// Cancel when x leaves 0 to screen width, or y goes more than 150 px above the top or
		// below screen height plus 150. For example, y = -200 cancels, y = -100 keeps recording,
		// and x = -1 cancels.
		int WIDTH = app.getWidthPixels();
		int HEIGHT = app.getHeiPixels();
		Log.i("touch", "x = " + x + "   /y = " + y + "//WIDTH = " + WIDTH + "//" + HEIGHT);
		if (x < 0 || x > WIDTH) {
			Log.i("touch", "x ======================");
			return true;
		}
		if (y < -DISTANCE_CANCEL_Y || y > HEIGHT + DISTANCE_CANCEL_Y) {
			Log.i("touch", "y====================");
			return true;
		}
		return false;
	}

	/**
	 * 改变录音进行时 录音标注的状态
	 * 
	 * @param state
	 */
	private void changeState(int state) {
		// Does nothing if the state is unchanged, so repeated ACTION_MOVE events do not reset the
		// background each time.
		if (currentState != state) {
			currentState = state;
			switch (state) {
			case STATE_NORMAL:
				btn_main_speak.setBackgroundResource(R.drawable.main_voice_order);
				break;
			case STATE_RECORDING:
				btn_main_speak.setBackgroundResource(R.drawable.main_voice_down);
				// The dialog is updated only once recording has started; onLongClick calls this
				// before the handler sets isRecording.
				if (isRecording) {
					dialogManager.stateRecording();
				}
				break;
			case STATE_WANT_CANCEL:
				btn_main_speak.setBackgroundResource(R.drawable.main_voice_order);
				dialogManager.stateWantCancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 重置状态
	 */
	private void resetState() {
		// Clears the flag before changing the state, so the STATE_NORMAL branch touches only the
		// button background.
		isRecording = false;
		changeState(STATE_NORMAL);
		mTime = 0;
	}

	@Override
	public boolean onLongClick(View v) {
		// Clears old text, enters STATE_RECORDING, then posts MSG_AUDIO_PREPARED. The handler runs
		// that message after this method returns, which is when isRecording and the timer start.
		// The robot image and menu stay unclickable until ACTION_UP.
		switch (v.getId()) {
		case R.id.btn_main_speak:
			voice_text.setText("");
			changeState(STATE_RECORDING);
			mHanlder.sendEmptyMessage(MSG_AUDIO_PREPARED);
			// 发送停止倾听命令，改变唤醒状态
			OrderSend.sendOrder("stop_recognize");
			startRecord();
			iv_main_robot.setClickable(false);
			main_menu.setClickable(false);
			break;
		}
		// Consuming the long press stops the following release from also firing onClick and
		// opening AddTextActivity.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A back press moves the whole task to the background instead of finishing this
			// screen, and the event is consumed.
			this.moveTaskToBack(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	{
		mHanlder = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_AUDIO_PREPARED:
					dialogManager.showDialog();
					isRecording = true;
					// Each recording gets its own timer thread, which runs while isRecording is
					// true.
					new Thread(getVolumeRunnable).start();
					break;
				case MSG_DIALOG_DISMISS:
					dialogManager.dismissDialog();
					break;
				}
			}
		};
		// Adds 0.1 to mTime every 100 ms sleep, so time is counted in ticks rather than read from
		// a clock. Past 7 (about 70 ticks) it dismisses the dialog and calls stopRecord, which
		// clears isRecording and ends the loop.
		getVolumeRunnable = new Runnable() {

			@Override
			public void run() {
				while (isRecording) {
					try {
						Thread.sleep(100);
						mTime += 0.1f;
						// 录音超过7秒自动停止
						if (mTime > 7) {
							dialogManager.dismissDialog();
							stopRecord();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	RelativeLayout real_main_message;
	TextView main_message_num;

	/*
	 * 获取未读的发送过来的消息总数
	 */
	public int getUnread() {
		// Counts rows whose isread is 0 in MessageTable through LitePal's database. With no rows,
		// or a null cursor, the count stays 0; the ORDER BY has no effect on the count.
		unreadCount = 0;
		
		Cursor cursor = Connector.getDatabase().rawQuery("select * from MessageTable order by isread", null);
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int isRead = cursor.getInt(cursor.getColumnIndex("isread"));
				if (isRead == 0) {
					unreadCount++;
				}
			}
			cursor.close();
		}
		
		return unreadCount;
	}


	/**
	 * 监听物理键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			moveTaskToBack(false);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are forwarded to the robot as orders and still passed to
			// super.onKeyDown.
			OrderSend.sendOrder("vol_up");
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			OrderSend.sendOrder("vol_down");
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void voiceNum(int voiceNum) {
		// Passes each volume level from SpeechUtil straight to the record dialog.
		dialogManager.updateVolumeLevel(voiceNum);		
	}
	@Override
	public void recognition(String desc) {
	    String type = "distinguish";
	    // Text containing "关机" is dropped entirely. Other text goes to RobotDoBusiness as type
	    // "distinguish" and is shown, then fades out over 3 seconds.
	    if (!desc.contains("关机")) {// 屏蔽关机
	      RobotDoBusiness.runBusiness(desc, type);
	      voice_text.setText(desc);
	      voice_text.startAnimation(anima_alpha);
	      // The listener is replaced on every result, so only the latest one clears the text when
	      // the fade ends.
	      anima_alpha.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationStart(Animation am) {
	        }

	        @Override
	        public void onAnimationRepeat(Animation am) {
	        }

	        @Override
	        public void onAnimationEnd(Animation am) {
	          voice_text.setText("");
	        }
	      });
	    }
	}
	@Override
	public void errorSpeech(String desc) {
		// Shows SpeechUtil's error text as a toast.
		MyToastView.getInstance().Toast(MainActivity.this, desc);
	}

}
