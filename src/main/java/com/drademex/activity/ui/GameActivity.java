/*
 * Drives a robot from a game-style pad. The four direction buttons send movement orders through
 * OrderSend while pressed and the 0|0 order on release; the speak button records speech for
 * recognition. Long-pressing the speak button starts recognition, shows a recording dialog and
 * starts a timing thread, while its touch listener tracks drags to switch between the recording
 * and cancel states and ends recording on release. SpeechUtil reports volume and recognized text
 * back through the MySpeechListener callbacks, and the text is passed to RobotDoBusiness and faded
 * out on screen. The 0|0 order is also sent whenever the activity pauses.
 */
package com.drademex.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.business.RobotDoBusiness;
import com.drademex.recognition.SpeechUtil;
import com.drademex.util.ActivityCollector;
import com.drademex.util.Biantai;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.OrderSend;
import com.drademex.util.SharedPer;
import com.drademex.view.AudioRecordDialog;

public class GameActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener,SpeechUtil.MySpeechListener{
	//录音
	/*录音变量*/
	private float mTime;
	
	private Animation anima_alpha;
	
	TextView main_message_num;
	
	private Button btn_main_speak;
	
	private Button main_up,main_down,main_left,main_right;
	private ImageView iv_game_back,iv_main_robot;
	
	/**
	 * Keeps the timing loop running; the handler sets it when the dialog appears, and stopRecord
	 * and resetState clear it.
	 */
	private boolean isRecording = false;
	
	private final int MSG_DIALOG_DISMISS = 0x111;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_CANCEL = 3;
	
	private int currentState = STATE_NORMAL;
	
	/**
	 * 方向
	 */
	public static final int MOVE_STATE_UP=0x0001;
	public static final int MOVE_STATE_DOWN=0x0002;
	public static final int MOVE_STATE_LEFT=0x0003;
	public static final int MOVE_STATE_RIGHT=0x0004;
	/**
	 * Shared static direction of the pad button currently pressed, 0 when none is pressed.
	 */
	public static int MOVE_STATE=0;
	
	SpeechUtil mSpeechUtil;
	StringBuffer resultBuffer;
	private AudioRecordDialog dialogManager;
	
	RelativeLayout real_main_message;
	
	public static boolean isFront = false;
	private TextView voice_text;
	
	public static String isVideo = "IVid";
	
	public int count = 0;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_view);
		initView();
		onListener();
		String pushcode = RmApplication.getInstance().getPushcode();
		String admin =RmApplication.getInstance().getAdmin();
		boolean toggenglish = SharedPer.isTonggleenglish();
		// Builds a brace-wrapped key/value string holding the wake-up key with the admin, English
		// toggle and push code values, then sends it as a single order.
		String code= "{" + "\"weakupcode"+"\":" + "weakupcode"
				+",\"admin\":" + admin
				+",\"toggenglish\":" + toggenglish
				+",\"pushcode\":" + pushcode
				+ "}";
		OrderSend.sendOrder(code);
	}
	
	private  void  initView() {
		mSpeechUtil = new SpeechUtil(this);
		mSpeechUtil.setOnRegListener(this);
		
		voice_text = (TextView) findViewById(R.id.voice_text);
		dialogManager = new AudioRecordDialog(this);
		
		btn_main_speak = (Button) findViewById(R.id.btn_main_speak);
		btn_main_speak.setOnClickListener(this);
		btn_main_speak.setOnLongClickListener(this);
		iv_game_back= (ImageView) findViewById(R.id.iv_game_back);
		iv_game_back.setOnClickListener(this);
		main_up = (Button) findViewById(R.id.main_up);
		main_down = (Button) findViewById(R.id.main_down);
		main_left = (Button) findViewById(R.id.main_left);
		main_right = (Button) findViewById(R.id.main_right);
		main_left.setOnTouchListener(this);
		main_right.setOnTouchListener(this);
		main_down.setOnTouchListener(this);
		main_up.setOnTouchListener(this);
		iv_main_robot = (ImageView) findViewById(R.id.iv_main_robot);
		iv_main_robot.setOnClickListener(this);
		
		anima_alpha = new AlphaAnimation(1,0);
		anima_alpha.setDuration(3000);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_main_speak:
				intent = new Intent(GameActivity.this, AddTextActivity.class);
				startActivity(intent);
			break;
		case R.id.iv_main_robot:
			finish();
			break;
			case R.id.iv_game_back:
				finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Returning true consumes the long press, so the short-click path to AddTextActivity does not
	 * also run. changeState runs while isRecording is still false, so the MSG_AUDIO_PREPARED
	 * handler later shows the dialog and sets the flag. The pad and robot image stay unclickable
	 * until the speak button is released.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_speak:
			voice_text.setText("");
			changeState(STATE_RECORDING);
			mHanlder.sendEmptyMessage(MSG_AUDIO_PREPARED);
			OrderSend.sendOrder("stop_recognize");
			startRecord();
			main_up.setClickable(false);
			main_down.setClickable(false);
			main_left.setClickable(false);
			main_right.setClickable(false);
			iv_main_robot.setClickable(false);
			break;

		default:
			break;
		}
		return true;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHanlder = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				dialogManager.showDialog();
				isRecording = true;
				// Each prepared message starts a new timing thread, which exits once isRecording
				// turns false.
				new Thread(getVolumeRunnable).start();
				break;
			case MSG_DIALOG_DISMISS:
				dialogManager.dismissDialog();
				break;
			default:
				break;
			}
		};
	};
	
	private Runnable getVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRecording) {
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					// mTime grows by 0.1 per 100 ms tick, so after more than 7 seconds, about 70
					// ticks, recording stops automatically. stopRecord clears isRecording, which
					// ends this loop.
					if (mTime > 7) {
						dialogManager.dismissDialog();
						stopRecord();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	private long start =0;
	private long stop = 0;
	
	/**
	 * Sends the 0|0 order after 500 ms. It is a Thread used as a Runnable: onTouch wraps it in a
	 * new Thread each time, because one Thread object can only be started once.
	 */
	private Thread runThread = new Thread(){
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				OrderSend.sendOrder("0|0");
				MyLog.i("call", "短按停止=====");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://按下
			// When Biantai.oneClick() returns true, the press is not handled and no order is sent.
			if(Biantai.oneClick()){
				return false;
			}
			// The press time is kept so the release can tell short taps from holds.
			start = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.main_right:
				MOVE_STATE = MOVE_STATE_RIGHT;
				OrderSend.sendOrder("4|360");
				MyLog.i("main", "=============长向右");
				break;
			case R.id.main_left:
				MOVE_STATE = MOVE_STATE_LEFT;
				OrderSend.sendOrder("3|360");
				MyLog.i("main", "=============长向左");
				break;
			case R.id.main_up:
				MOVE_STATE = MOVE_STATE_UP;
				OrderSend.sendOrder("1|255");
				MyLog.i("main", "=============长前进");
				break;
			case R.id.main_down:
				MOVE_STATE = MOVE_STATE_DOWN;
				OrderSend.sendOrder("2|255");
				MyLog.i("main", "=============长后退");
				break;

			default:
				break;
			}
			changeButton(MOVE_STATE);
			break;
			
		case MotionEvent.ACTION_UP://松开
			MOVE_STATE = 0;
			stop = System.currentTimeMillis();
			// A release within 300 ms, e.g. pressed at 1000 and released at 1200, delays the 0|0
			// order by 500 ms, so a tap still moves briefly; longer holds send it at once.
			if(stop - start < 300){
				new Thread(runThread).start();//短按时延迟发送
			}else{
				MyLog.i("call", "长按停止=====");
				OrderSend.sendOrder("0|0");
			}
			// All four backgrounds are reset because changeButton only highlighted the pressed
			// one.
			main_up.setBackgroundResource(R.drawable.game_up);
			main_down.setBackgroundResource(R.drawable.game_down);
			main_left.setBackgroundResource(R.drawable.game_left);
			main_right.setBackgroundResource(R.drawable.game_right);
			
			break;

		default:
			break;
		}
		return true;
	}
	
	private void changeButton(int state) {
		switch (state) {
		case MOVE_STATE_UP:
			main_up.setBackgroundResource(R.drawable.game_up_down);
			break;
		case MOVE_STATE_DOWN:
			main_down.setBackgroundResource(R.drawable.game_down_down);
			break;
		case MOVE_STATE_LEFT:
			main_left.setBackgroundResource(R.drawable.game_left_down);
			break;
		case MOVE_STATE_RIGHT:
			main_right.setBackgroundResource(R.drawable.game_right_down);
			break;

		default:
			break;
		}
	}

	private void onListener() {
		btn_main_speak.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View btn, MotionEvent event) {
				int action = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();
		
				switch (action) {
				// Release re-enables the controls disabled in the long click. With under one
				// second recorded, the dialog shows the too-short state and is dismissed 100 ms
				// later through the handler; a release in the cancel zone also cancels
				// recognition.
				case MotionEvent.ACTION_UP:
					main_up.setClickable(true);
					main_down.setClickable(true);
					main_left.setClickable(true);
					main_right.setClickable(true);
					iv_main_robot.setClickable(true);
					dialogManager.dismissDialog();
					if (mTime < 1.0f) {
						dialogManager.stateLengthShort();
						mHanlder.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 100);
					} else if (currentState == STATE_RECORDING) { // 正常录制结束
						dialogManager.dismissDialog();
					} else if (currentState == STATE_WANT_CANCEL) {
						dialogManager.dismissDialog();
						mSpeechUtil.cancelRecong();
					}
					// stopRecord and resetState run on every release, and resetState zeroes mTime
					// so the next recording is timed from the start.
					stopRecord();
					resetState();// 恢复标志位
					break;
				case MotionEvent.ACTION_MOVE:
					if (isRecording) {
						if (wantCancel(x, y)) {
							changeState(STATE_WANT_CANCEL);
							dialogManager.stateWantCancel();
						} else {
							changeState(STATE_RECORDING);
							dialogManager.stateRecording();
						}
					}
					break;
				}
				// Returning false lets the button still receive its own click and long-click
				// handling.
				return false;
			}
		});
	}
	
	public void startRecord() {
		mSpeechUtil.startRecong();
	}
	
	public void stopRecord() {
		mSpeechUtil.stopRecong();
		isRecording = false;
	}
	
	private int WIDTH;
	private int HEIGHT;
	int DISTANCE_CANCEL_Y = 150;
	/**
	 * Coordinates are relative to the button but are compared against the full screen size from
	 * onResume. Cancel is chosen when x is outside 0..WIDTH, or when y is more than 150 px above
	 * the top or beyond HEIGHT+150. For example, x=40, y=-200 cancels, while x=40, y=20 keeps
	 * recording.
	 */
	private boolean wantCancel(int x, int y) {
		boolean result = true;
		MyLog.i("touch", "x = "+x +"   /y = "+y);
		if (x < 0|| x > WIDTH) {
			result = true;
			MyLog.i("touch", "x ======================");
		}else{
			if (y < -DISTANCE_CANCEL_Y || y > (HEIGHT + DISTANCE_CANCEL_Y)) {
				result = true;
				MyLog.i("touch", "y========================");
			}else{
				result = false;
			}
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is refreshed on each resume, so wantCancel uses the current dimensions.
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}
	
	private void changeState(int state) {
		// An unchanged state does nothing, so repeated move events with the same result do not
		// reset the button background or dialog.
		if (currentState != state) {
			currentState = state;
			switch (state) {
			case STATE_NORMAL:
				btn_main_speak.setBackgroundResource(R.drawable.main_voice_voice);
				break;
			case STATE_RECORDING:
				btn_main_speak.setBackgroundResource(R.drawable.main_voice_down);
				// The dialog switches to recording only once isRecording is set, which happens
				// after the prepared message is handled.
				if (isRecording) {
					// 开始录音
					dialogManager.stateRecording();
				}
				break;
			case STATE_WANT_CANCEL:
				btn_main_speak.setBackgroundResource(R.drawable.main_voice_voice);
				dialogManager.stateWantCancel();
				break;
			default:
				break;
			}
		}
	}
	
	private void resetState() {
		isRecording = false;
		changeState(STATE_NORMAL);
		mTime = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends 0|0 whenever the screen leaves the foreground, so a direction held at that moment
		// is not left running.
		OrderSend.sendOrder("0|0");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSpeechUtil != null) {
			mSpeechUtil.onDestroy();
		}
		ActivityCollector.removeActivity(this);
	}

	@Override
	public void voiceNum(int voiceNum) {
		// Volume reported by SpeechUtil updates the level shown in the recording dialog.
		dialogManager.updateVolumeLevel(voiceNum);
	}

	@Override
	public void recognition(String desc) {
		String type = "voice";
		// Recognized text is handed to RobotDoBusiness with type voice, then shown and faded from
		// full to zero alpha over three seconds.
		RobotDoBusiness.runBusiness(desc, type);
		voice_text.setText(desc);
		voice_text.startAnimation(anima_alpha);
		// A listener is set on each result; when the fade ends, the text is cleared.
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

	@Override
	public void errorSpeech(String desc) {
		MyToastView.getInstance().Toast(GameActivity.this, desc);
	}
	
}
