/*
 * Runs a remote-control video session screen. It takes the shared QavsdkControl from the
 * application and registers a broadcast receiver for video-layer actions. Those broadcasts toggle
 * the camera, start or stop external capture, pick which room member's stream to force into view,
 * and finish the screen when the room empties. While a direction button is held, touches send
 * movement or head commands as text through IMService, and releasing the button sends a stop
 * command. Orientation readings are grouped into 0/90/180/270 rotations for the video layer.
 * onCreate installs the receiver and a connection listener, and onDestroy removes both.
 */
package com.selradex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.AvalertDialog;
import com.drademex.util.Biantai;
import com.drademex.util.MyToastView;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.utils.PhoneStatusTools;

/**
 * Handles clicks for the mode toggles, hang-up, speaker and charge buttons, touches for the four
 * direction buttons, and the guide dialog's callback. The receiver and the input handlers share
 * the fields below.
 */
public class SubstituteActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AvalertDialog.MyOnClick{
	
	private static final String TAG = "SubstituteActivity";
	private RelativeLayout layout_control; //控制头部更换，行走视图：父类布局
	private Button btn_control, gameUp, gameDown, gameLeft, gameRight;//控件：行走控制/头部更换
	private RelativeLayout rela_out;
	/**
	 * Set at the end of onCreate and returned by getInstance, so it is null until the first
	 * onCreate completes.
	 */
	private static SubstituteActivity instance;
	private Button mHandup,btn_charge_iv;
	private LinearLayout qav_bottom_bar;
	private Button qav_bottombar_handfree;
	/**
	 * Set in onPause and cleared in onResume. The camera-complete broadcast calls setSelfId only
	 * while this is false.
	 */
	private boolean mIsPaused = false;
	private QavsdkControl mQavsdkControl;
	/**
	 * These error codes are kept so onPrepareDialog can append the matching one to the failure
	 * dialog's message.
	 */
	private int mOnOffCameraErrorCode = 0;
	private int mSwitchCameraErrorCode = 0;
	private int mEnableExternalCaptureErrorCode = 0;
	/**
	 * Overwritten by every VIDEO_SHOW and VIDEO_CLOSE broadcast, so after those it holds the last
	 * reported identifier rather than the one from the starting intent.
	 */
	private String mRecvIdentifier = "";
	private String mSelfIdentifier = "";
	OrientationEventListener mOrientationEventListener = null;
	/**
	 * Last rotation passed to setRotation, always one of 0, 90, 180 or 270.
	 */
	int mRotationAngle = 0;
	private Context ctx;
	/**
	 * Ids for showDialog. onCreateDialog builds a dialog only for the *_FAILED ids and returns
	 * null for the rest.
	 */
	private static final int DIALOG_INIT = 0;
	// 本地摄像头
	private static final int DIALOG_AT_ON_CAMERA = 1;
	private static final int DIALOG_ON_CAMERA_FAILED = 2;
	private static final int DIALOG_AT_OFF_CAMERA = 3;
	private static final int DIALOG_OFF_CAMERA_FAILED = 4;
	private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = 5;
	private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = 6;
	private static final int DIALOG_AT_SWITCH_BACK_CAMERA = 7;
	private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = 8;

	// 外部采集
	private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE = 9;
	private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED = 10;
	private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE = 11;
	private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED = 12;
	private ExternalCaptureThread inputStreamThread;
	private long start;
	private long stop;
	private AvalertDialog mAvalertDialog;//新手
    //运动方向
	public static int MOVE_STATE = 0;
	public static final int MOVE_STATE_UP = 1;
	public static final int MOVE_STATE_DOWN = 2;
	public static final int MOVE_STATE_LEFT = 3;
	public static final int MOVE_STATE_RIGHT = 4;
	AlphaAnimation anima_alpha;
	/**
	 * Room size as of the last MEMBER_CHANGE broadcast. That branch logs it before updating it, so
	 * the log shows the previous count.
	 */
	int current_oline_num;
	  
	/**
	 * Registered receivers run on the main thread, and each action is matched by its exact string.
	 * ACTION_OUTPUT_MODE_CHANGE is registered but has no branch, so it is ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("AVProgress", "action==" + action);
			if (action.equals("com.drademex.ACTION_SURFACE_CREATED")) {
				Log.i(TAG, "av==对方接听");
				// The return value is only the immediate error code. The final outcome arrives
				// later in ACTION_ENABLE_CAMERA_COMPLETE.
				mOnOffCameraErrorCode = mQavsdkControl.toggleEnableCamera();
				refreshCameraUI();
			} else if (action.equals("com.drademex.ACTION_VIDEO_CLOSE")) {
				Log.i(TAG, "av  广播 = ACTION_VIDEO_CLOSE");
				String identifier = intent.getStringExtra("identifier");
				int videoSrcType = intent.getIntExtra("videoSrcType",0);
		        mRecvIdentifier = identifier;
		        // Empty identifiers and source type 0 (the default when the extra is missing) are
		        // skipped, so only a known member and source is marked as gaining or losing video.
		        if (!TextUtils.isEmpty(mRecvIdentifier) && videoSrcType != 0)
		        {
		        	mQavsdkControl.setRemoteHasVideo(false, mRecvIdentifier,videoSrcType);
		        }
			} else if (action.equals("com.drademex.ACTION_VIDEO_SHOW")) {
				Log.i(TAG, "av==界面显示完成，加载成功，正常视屏中");
				String identifier = intent.getStringExtra("identifier");
				int videoSrcType = intent.getIntExtra("videoSrcType",0);
		        mRecvIdentifier = identifier;
		        if (!TextUtils.isEmpty(mRecvIdentifier) && videoSrcType != 0)
		        {
		        	mQavsdkControl.setRemoteHasVideo(true, mRecvIdentifier,videoSrcType);
		        }
			} else if (action.equals("com.drademex.ACTION_ENABLE_CAMERA_COMPLETE")) {
				Log.i(TAG, "正常视屏流程走完 ");
				refreshCameraUI();
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result",0);
				boolean isEnable = intent.getBooleanExtra("isEnable",false);

				// An error code of 0 means success. On failure, the isEnable extra chooses which
				// failure dialog appears, and onPrepareDialog fills in mOnOffCameraErrorCode.
				if (mOnOffCameraErrorCode == 0) {
					if(!mIsPaused){
						mQavsdkControl.setSelfId(mSelfIdentifier);
					}
				} else {
					showDialog(isEnable ?DIALOG_ON_CAMERA_FAILED:DIALOG_OFF_CAMERA_FAILED);
				}
			} else if (action.equals("com.drademex.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE")) {
				Log.i(TAG, "正常视屏流程走完");
				refreshCameraUI();
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result",0);
				boolean isEnable = intent.getBooleanExtra("isEnable",false);
				if (mOnOffCameraErrorCode == 0) {
					// On success, enabling starts a new capture thread. Disabling stops the
					// running thread by clearing its canRun flag and dropping the reference.
					if (isEnable) {
						inputStreamThread = new ExternalCaptureThread(getApplicationContext());
						inputStreamThread.start();
					} else {
						if (inputStreamThread != null) {
							inputStreamThread.canRun = false;
							inputStreamThread = null;
						}
					}
				}
			} else if (action.equals("com.drademex.ACTION_SWITCH_CAMERA_COMPLETE")) {
				Log.i(TAG, "av --齐纳后摄像头置换");
				refreshCameraUI();
				mSwitchCameraErrorCode = intent.getIntExtra("av_error_result", 0);
				intent.getBooleanExtra("isFront", false);
			} else if (action.equals("com.drademex.ACTION_MEMBER_CHANGE")){
				Log.i(TAG, "当前人数变化 = " + current_oline_num);
				current_oline_num = mQavsdkControl.getMemberList().size();
				mQavsdkControl.onMemberChange();
			} else if(action.equals("com.drademex.ACTION_NO_MEMBERS")){
				Log.i(TAG, "av =当前没有人了===");
				// If the camera is still on, this only toggles it off and the screen stays open.
				// If it is already off, the screen finishes at once.
				if(mQavsdkControl.getIsEnableCamera()){
					mQavsdkControl.toggleEnableCamera();
				}else{
                    finish();
				}
			} else if(action.equals("com.drademex.ACTION_MEMBER_ADD")){
				 // The branch chooses the first member other than this device. With [self, B],
				 // index 0 is self so B is shown; with [A, self], A is shown. An empty list or a
				 // list holding only self returns without changing the view.
				 int count = mQavsdkControl.getMemberList().size();
				 Log.i("AVProgress", "人数：==="+count);
				 Log.i("AVProgress", "本机号码:"+mSelfIdentifier);
				 String str ="";
				 for(int i=0;i<count;i++){
					 str += mQavsdkControl.getMemberList().get(i).identifier;
					 str+=" ";
				 }
				 Log.i("AVProgress", "成员列表=="+str);
						if (count == 0) {
							return;
						}
						MemberInfo info = mQavsdkControl.getMemberList().get(0);
		                 if(info.identifier.equals(mSelfIdentifier)){
		                	 if (count == 1) {
		                		 return;
		                	 }
		                	 info = mQavsdkControl.getMemberList().get(1);
		                 }
		                 Log.i("AVProgress", "显示谁=="+info.identifier);
						  // Camera video (type 1) takes precedence over screen video (type 2). A
						  // member with neither is not shown.
						  if (info.hasCameraVideo) {
							  mSelectedVideoSrcType = 1;
			              } else if (info.hasScreenVideo) {
			            	  mSelectedVideoSrcType = 2;
			              }else{
			            	  return;
			              }
						  
						  Log.i("AVProgress", "currentId:"+currentId+"info.identifier:"+info.identifier);
						  // currentId starts empty, so the first chosen member is always forced
						  // into view. Later broadcasts that choose the same member do not call
						  // setForceView again.
						  if(!currentId.equals(info.identifier)){
							  Log.i("AVProgress", "设置当前显示setForceView:"+info.identifier);
							  mQavsdkControl.setForceView(info.identifier, mSelectedVideoSrcType);
							  currentId = info.identifier;
						  }
			} else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// Only an available network updates the controller. The new type is read through
				// ctx, which onCreate sets to this activity.
				if(Util.isNetworkAvailable(SubstituteActivity.this)){
					int netType = Util.getNetWorkType(ctx);
					mQavsdkControl.setNetType(netType);
	                if(Util.getNetWork(SubstituteActivity.this)==-1)   Log.i("call", "==当前网络断开");
				}
			}
		}
	};

	/**
	 * Counts LoadThread's one-second ticks. The wait dialog is dismissed once the count exceeds 2,
	 * which is about three seconds after initView.
	 */
	private int loadTime = 0;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * Started once from initView. Each pass sleeps one second and increments loadTime. On the
	 * third pass it dismisses the loading dialog and ends.
	 */
	class LoadThread extends Thread{
		@Override
		public void run() {
			try {
				while(true){
					Thread.sleep(1000);
					loadTime++;
					if(loadTime>2){
						waitDialogUtil.dismiss();
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Queries the controller's camera and capture state flags. It is called after each
	 * camera-related broadcast.
	 */
	private void refreshCameraUI() {
		mQavsdkControl.getIsEnableCamera();
		mQavsdkControl.getIsFrontCamera();
		mQavsdkControl.getIsInOnOffCamera();
		mQavsdkControl.getIsInSwitchCamera();
		mQavsdkControl.getIsInOnOffExternalCapture();
	}
	
	/**
	 * Returns the most recently created screen, or null before any onCreate completes.
	 */
	public static SubstituteActivity getInstance(){
		return instance;
	}

	/**
	 * Follows the same rule as ACTION_NO_MEMBERS: with the camera on it toggles the camera off,
	 * otherwise it finishes. Either way the hang-up button is disabled so it can't be pressed
	 * again.
	 */
	public void exitAvActivity() {
		if (mQavsdkControl.getIsEnableCamera()) {
			mQavsdkControl.toggleEnableCamera();
		} else {
			finish();
		}
		findViewById(R.id.qav_bottombar_hangup).setEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Broadcasts are delivered on the main thread, so none reach the receiver before onCreate
		// returns and mQavsdkControl has been assigned. hasCreateRoom is set to 2 here and reset
		// to 0 in onDestroy.
		super.onCreate(savedInstanceState);
		SetConnCallBack();
		RmApplication.hasCreateRoom = 2;
		ctx = this;
		setContentView(R.layout.substitute_activity);
		IMService.getInstance().sendMessage("callback_back");
		initView();//初始视图
		intiReceiver();//注册广播
		mQavsdkControl = ((RmApplication) getApplication()).getMulQavsdkControl();
		int netType = Util.getNetWorkType(ctx);
		// A network type of 0 is not passed to the controller.
		if(netType!=0){
			mQavsdkControl.setNetType(Util.getNetWorkType(ctx));
		}
		// The starting intent must carry extras. If getExtras() returns null, these calls throw a
		// NullPointerException.
		mRecvIdentifier = getIntent().getExtras().getString("identifier");
		mSelfIdentifier = getIntent().getExtras().getString("selfIdentifier");
		// Without an AV context the screen finishes without initialising video. The orientation
		// listener and instance are still set below.
		if(mQavsdkControl.getAVContext()!=null){
			mQavsdkControl.onCreate(getApplication(), findViewById(android.R.id.content));
		    
		}else{
			finish();
		}
		// This only creates the listener; it does not enable it. Rotation updates start only after
		// startOrientationListener is called.
		registerOrientationListener();
		instance = this;
	}
	
	private void intiReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drademex.ACTION_SURFACE_CREATED");
		intentFilter.addAction("com.drademex.ACTION_VIDEO_SHOW");
		intentFilter.addAction("com.drademex.ACTION_VIDEO_CLOSE");
		intentFilter.addAction("com.drademex.ACTION_ENABLE_CAMERA_COMPLETE");
		intentFilter.addAction("com.drademex.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE");
		intentFilter.addAction("com.drademex.ACTION_SWITCH_CAMERA_COMPLETE");
		intentFilter.addAction("com.drademex.ACTION_MEMBER_CHANGE");
		intentFilter.addAction("com.drademex.ACTION_OUTPUT_MODE_CHANGE");
		intentFilter.addAction("com.drademex.ACTION_NO_MEMBERS");
		intentFilter.addAction("com.drademex.ACTION_MEMBER_ADD");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听网络
		// On API 33 and above the receiver is registered as not exported. Older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			SubstituteActivity.this.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			SubstituteActivity.this.registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	private void initView() {
		// Shows the loading dialog, which LoadThread dismisses about three seconds later.
		waitDialogUtil.show("正在进入监控...");
		new LoadThread().start();
		btn_control = (Button) findViewById(R.id.btn_control);
		btn_control.setOnClickListener(this);
		rela_out = (RelativeLayout) findViewById(R.id.rela_out);
		rela_out.setOnClickListener(this);
		layout_control = (RelativeLayout) findViewById(R.id.layout_control);
		gameUp = (Button) findViewById(R.id.game_up);
		gameDown = (Button) findViewById(R.id.game_down);
		gameLeft = (Button) findViewById(R.id.game_left);
		gameRight = (Button) findViewById(R.id.game_right);
		// The direction buttons use touch listeners rather than clicks, so both pressing and
		// releasing can send a command.
		gameUp.setOnTouchListener(this);
		gameDown.setOnTouchListener(this);
		gameLeft.setOnTouchListener(this);
		gameRight.setOnTouchListener(this);
		mHandup= (Button) findViewById(R.id.qav_bottombar_hangup);
		mHandup.setOnClickListener(this);
		
		qav_bottom_bar = (LinearLayout) findViewById(R.id.qav_bottom_bar);
		btn_charge_iv = (Button) findViewById(R.id.btn_charge_iv);
		btn_charge_iv.setOnClickListener(this);
		qav_bottombar_handfree = (Button) findViewById(R.id.qav_bottombar_handfree);
		qav_bottombar_handfree.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Every handled event returns true, so the button keeps receiving the rest of the gesture.
		// Only a down rejected by Biantai.oneClick returns false, which ends that gesture for the
		// button.
		boolean ret = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(Biantai.oneClick()) {
				Log.i("coll", "亲，你点的太快了==========");
				return ret;
			}
			// In body mode, "callback_back" is sent first if the head was moved since the last
			// body command. Then start is stamped for the short-press check and the direction
			// command is sent.
			if(isBody){//行走控制
				if(!isCenter){//回中
					IMService.getInstance().sendMessage("callback_back");
					isCenter = true;
					Log.i("call", "头部不正===回位");
				}
				start = System.currentTimeMillis();
				switch (v.getId()) {
				case R.id.game_up:
	                MOVE_STATE = MOVE_STATE_UP;
					IMService.getInstance().sendMessage("1|255");
					Log.i("call", "=============前进");
					break;
				case R.id.game_down:
	                MOVE_STATE = MOVE_STATE_DOWN;
					IMService.getInstance().sendMessage("2|255");
					Log.i("call", "=============后退");
					break;
				case R.id.game_left:
					MOVE_STATE = MOVE_STATE_LEFT;
					IMService.getInstance().sendMessage("3|180");
					Log.i("call", "=============向左");
					break;
				case R.id.game_right:
					MOVE_STATE = MOVE_STATE_RIGHT;
					IMService.getInstance().sendMessage("4|180");
					Log.i("call", "=============向右");
					break;
				default:
					break;
				}
			}else{//头部控制
				// Head mode marks the head as off-centre, so the next body command sends the
				// re-centring message first. As written, the left button sends "headright" and the
				// right button sends "headleft".
				isCenter = false;
				switch (v.getId()) {
				case R.id.game_up:
					MOVE_STATE = MOVE_STATE_UP;
					IMService.getInstance().sendMessage("headup");
					Log.i("call", "=============头部抬起");
					break;
				case R.id.game_down:
					MOVE_STATE = MOVE_STATE_DOWN;
					IMService.getInstance().sendMessage("headdown");
					Log.i("call", "=============头部底下");
					break;
				case R.id.game_left:
					MOVE_STATE = MOVE_STATE_LEFT;
					IMService.getInstance().sendMessage("headright");
					Log.i("call", "=============头部向左");
					break;
				case R.id.game_right:
					MOVE_STATE = MOVE_STATE_RIGHT;
					IMService.getInstance().sendMessage("headleft");
					Log.i("call", "=============头部向右");
					break;
				default:
					break;
				}
			}
			changeButton(MOVE_STATE);
			break;
		case MotionEvent.ACTION_UP:
             MOVE_STATE = 0;
			stop = System.currentTimeMillis();
			// A press shorter than 300 ms has its stop command sent 500 ms later by runThread, in
			// either mode. Longer presses send "0|0" at once, and only in body mode. For example,
			// down at t=0 and up at t=200 gives a delayed stop; up at t=800 gives an immediate
			// stop.
			if(stop-start<300){
				new Thread(runThread).start();
			}else{
				if(isBody){
					IMService.getInstance().sendMessage("0|0");
					Log.i("call", "=============长前进STOP");
				}
			}
			
			// Every direction button is reset to its normal image, whichever one was highlighted.
			gameUp.setBackgroundResource(R.drawable.video_up);
			gameDown.setBackgroundResource(R.drawable.video_down);
			gameLeft.setBackgroundResource(R.drawable.video_left_);
			gameRight.setBackgroundResource(R.drawable.video_right);
            break;
		}
		return true;
	}
	/**
	 * Sleeps 500 ms and then sends the stop command. onTouch starts it after a short press.
	 */
	private Thread runThread = new Thread(){
		@Override
		public void run() {
			try {
				sleep(500);
				IMService.getInstance().sendMessage("0|0");
				Log.i("call", "=============短前进STOP");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	/**
	 * Swaps in the pressed image for the given direction. A state of 0 or any unknown value
	 * changes nothing. onTouch restores the normal images on release.
	 */
	private void changeButton(int state){
		switch (state) {
		case MOVE_STATE_UP:
			gameUp.setBackgroundResource(R.drawable.video_up_down);
			break;
		case MOVE_STATE_DOWN:
			gameDown.setBackgroundResource(R.drawable.video_down__down);
			break;
		case MOVE_STATE_LEFT:
			gameLeft.setBackgroundResource(R.drawable.video_left_down);
			break;
		case MOVE_STATE_RIGHT:
			gameRight.setBackgroundResource(R.drawable.video_right_down);
			break;

		}
	}

	/** 判断是否允许显示帐号列表项
	 * @param item
	 * @return
	 */
	private boolean setSelectedItem(MemberInfo item) {
		// A null item is logged and rejected. A non-null item is accepted when it has camera or
		// screen video and rejected when it has neither.
		String selectedIdentifier = null;
		int selectedVideoSrcType = 0;
		if(null == item) {
			Log.e(TAG,"setSelectedItem-->Item is null");
			return false;
		}else if(item.identifier.equals(selectedIdentifier)) {
			if(!item.hasCameraVideo || !item.hasScreenVideo)
				return false;
			else if(selectedVideoSrcType != 1 && selectedVideoSrcType != 2) {
				Log.e(TAG,"WRONG TYPE OF VIDEOSRC");
				return false;
			}
		}else if(!item.hasScreenVideo && !item.hasCameraVideo)
			return false;
		selectedIdentifier = item.identifier;
		return true;
	}
	/**
	 * Cleared by any head command and set again when a body command sends "callback_back".
	 */
	public boolean isCenter = true;//头部是否回中
	/**
	 * True while the bottom bar is showing. Each tap on rela_out switches between the bottom bar
	 * and the control pad.
	 */
	private boolean isView = true;
	private boolean isBody = true;//是否行走控制
	private boolean isVoice = true;//是否开启扬声器
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Switches between body and head control and swaps the button image to match.
		case R.id.btn_control:
			if(isBody){
				btn_control.setBackgroundResource(R.drawable.control_head);
				isBody = false;
			}else{
				btn_control.setBackgroundResource(R.drawable.control_body);
				isBody = true;
			}
			break;
		case R.id.qav_bottombar_hangup:
			finish();
			break;
		case R.id.qav_bottombar_handfree://扬声器开关
			// The output mode follows the controller's getHandfreeChecked: speaker when it is
			// checked, headset otherwise. isVoice separately tracks which icon is shown.
			mQavsdkControl.getAVContext().getAudioCtrl().unregistAudioDataCallbackAll();
			mQavsdkControl.getAVContext().getAudioCtrl().setAudioOutputMode(mQavsdkControl.getHandfreeChecked() ? AVAudioCtrl.OUTPUT_MODE_SPEAKER : AVAudioCtrl.OUTPUT_MODE_HEADSET);
			if(isVoice){
				qav_bottombar_handfree.setBackgroundResource(R.drawable.video_sound_off);
				isVoice = false;
			}else{
				qav_bottombar_handfree.setBackgroundResource(R.drawable.video_sound_on);
				isVoice = true;
			}
			break;
		case R.id.rela_out:
			// Showing the control pad hides the bottom bar and disables hang-up. While getSubFirst
			// is true, the guide dialog is also shown, and its myClick clears that flag.
			if(isView){
				qav_bottom_bar.setVisibility(View.GONE);
				layout_control.setVisibility(View.VISIBLE);
				mHandup.setEnabled(false);
				isView = false;

				boolean isShowDialog = app.getSubFirst();
				if(isShowDialog){
					mAvalertDialog = new AvalertDialog();
					mAvalertDialog.show(SubstituteActivity.this);
					mAvalertDialog.setClickLister(this);
				}
			}else{
					qav_bottom_bar.setVisibility(View.VISIBLE);
					layout_control.setVisibility(View.GONE);
					isView = true;
					mHandup.setEnabled(true);
			}
			break;
		case R.id.btn_charge_iv://充电
			MyToastView.getInstance().Toast(this, "机器人正准备去充电");
			// Shows a notice and sends the charge command over IMService.
			IMService.getInstance().sendMessage("Subs_charge_quick");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsPaused = false;
		mQavsdkControl.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPaused = true;
		mQavsdkControl.onPause();
	}
	
	/**
	 * The empty body ignores the back key. The screen is left only through hang-up, exitAvActivity
	 * or the finish paths in the listeners and the receiver.
	 */
	@Override
	public void onBackPressed() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the room flag set in onCreate and shuts down the controller. It then unregisters
		// the receiver and stops any capture thread through its canRun flag.
		RmApplication.hasCreateRoom = 0;
		mQavsdkControl.onDestroy();
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
		if (inputStreamThread != null) {
			inputStreamThread.canRun = false;
			inputStreamThread = null;
		}
		ActivityCollector.removeActivity(this);
		// The connection listener set in onCreate must not outlive this screen.
		TIMManager.getInstance().setConnectionListener(null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds error dialogs only for the failure ids. Android caches the dialog for each id and
		// calls onPrepareDialog before every show, which refreshes the message.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ON_CAMERA_FAILED:
			dialog = Util.newErrorDialog(this, R.string.on_camera_failed);
			break;
		case DIALOG_OFF_CAMERA_FAILED:
			dialog = Util.newErrorDialog(this, R.string.off_camera_failed);
			break;
		case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
			dialog = Util.newErrorDialog(this, R.string.switch_front_camera_failed);
			break;
		case DIALOG_SWITCH_BACK_CAMERA_FAILED:
			dialog = Util.newErrorDialog(this, R.string.switch_back_camera_failed);
			break;

		case DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED:
			dialog = Util.newErrorDialog(this, R.string.on_external_capture_failed);
			break;
		case DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED:
			dialog = Util.newErrorDialog(this, R.string.off_external_capture_failed);
			break;
		default:
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ON_CAMERA_FAILED:
		case DIALOG_OFF_CAMERA_FAILED:
			((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix) + mOnOffCameraErrorCode);
			break;
		case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
		case DIALOG_SWITCH_BACK_CAMERA_FAILED:
			((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix) + mSwitchCameraErrorCode);
			break;

		case DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED:
		case DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED:
			((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix) + mEnableExternalCaptureErrorCode);
			break;
		default:
			break;
		}

	}

	/**
	 * 注册角度监听器
	 */
	void registerOrientationListener() {
		// Creates the listener only once, at SENSOR_DELAY_UI. Later calls keep the existing
		// instance.
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new VideoOrientationEventListener(super.getApplicationContext(), SensorManager.SENSOR_DELAY_UI);
		}

	}

	void startOrientationListener() {
		if (mOrientationEventListener != null) mOrientationEventListener.enable();
	}

	void stopOrientationListener() {
		if (mOrientationEventListener != null) mOrientationEventListener.disable();
	}
	
	class VideoOrientationEventListener extends OrientationEventListener {
		boolean mbIsTablet = false;
		/**
		 * Starts negative. onOrientationChanged treats any negative last value as 0 before
		 * comparing.
		 */
		int mLastOrientation = -25;

		public VideoOrientationEventListener(Context context, int rate) {
			super(context, rate);
			mbIsTablet = PhoneStatusTools.isTablet(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN (-1) is stored and otherwise ignored, so the next valid reading
			// is compared against 0.
			if (orientation == ORIENTATION_UNKNOWN)	//手机平放时，检测不到有效的角度
			{
				mLastOrientation = orientation;
				return;
			}
			// Only changes of at least 20 degrees in either direction are handled. With a last
			// value of 0, a reading of 15 is ignored and a reading of 25 is applied.
			if (mLastOrientation < 0) {
				mLastOrientation = 0;
			}
	        //只处理变化达到20度的情况
			if ((orientation - mLastOrientation >= 20) || (orientation - mLastOrientation <= -20)) {
				//平板的角度减去90度
				if (mbIsTablet) {
					// On tablets the angle is shifted back 90 degrees and wrapped into 0–359. For
					// example, 30 becomes 300 and 120 becomes 30.
					orientation = orientation - 90 >= 0 ? orientation - 90 : orientation - 90 + 360;
				}
				mLastOrientation = orientation;
				// The ranges are: 45–134 gives 90, 135–224 gives 180, 225–314 gives 270, and
				// 315–359 or 0–44 gives 0. For example, 200 maps to 180.
				if (orientation <= 314 && orientation >= 45) {
					if (orientation > 44 && orientation < 135) {
						if (mQavsdkControl != null) mQavsdkControl.setRotation(90);
						mRotationAngle = 90;
					}
					else if (orientation > 134 && orientation < 225) {
						if (mQavsdkControl != null) mQavsdkControl.setRotation(180);
						mRotationAngle = 180;
					}
					else {
						if (mQavsdkControl != null) mQavsdkControl.setRotation(270);
						mRotationAngle = 270;
					}
				}
				else {
					if (mQavsdkControl != null) mQavsdkControl.setRotation(0);
					mRotationAngle = 0;
				}
			}
		}
	}
	
	/**
	 * The identifier most recently forced into view by the MEMBER_ADD branch. It stays empty until
	 * that branch first picks a member.
	 */
	private String currentId = "";
	private int mSelectedVideoSrcType = 0;
	
	/**
	 * Finishes the screen when a received frame reports a data length of 0.
	 */
	AVVideoCtrl.RemoteVideoPreviewCallback videoCallback = new AVVideoCtrl.RemoteVideoPreviewCallback() {
		@Override
		public void onFrameReceive(AVVideoCtrl.VideoFrame videoFrame) {
			Log.i("AVProgress", "视频回调数据："+videoFrame.dataLen);
			if(videoFrame == null ||videoFrame.dataLen == 0){
				finish();
			}
		}
	};
	
	/**
	 * Installs the IM SDK connection listener. A disconnect finishes this screen, and onDestroy
	 * sets the listener back to null.
	 */
	private void SetConnCallBack() {
		TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
			@Override
			public void onConnected() {
				Log.e("BaseActivity", "connected");
			}

			@Override
			public void onDisconnected(int i, String s) {
				Log.e("BaseActivity", "disconnected");
				finish();
			}

			@Override
			public void onWifiNeedAuth(String s) {

			}
		});
	}
	@Override
	public void myClick() {
		app.setSubFirst(false);
		mAvalertDialog.dismiss();
	}

}
