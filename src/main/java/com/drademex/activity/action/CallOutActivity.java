/*
 * Shows an outgoing video-call screen. About two seconds after creation the handler sends the
 * invite and loops a ringback tone: the worker thread starts after a 1000 ms delay and then sleeps
 * another 1000 ms. One broadcast receiver then carries the call through acceptance, room entry,
 * room creation and the launch of AvActivity. The static RmApplication.hasCreateRoom flag is
 * shared with other screens and decides how refusal and acceptance are handled; this screen sets
 * it to -1 on room creation, -2 on hang-up and 0 on destroy. A 20 s timer plays one of two
 * prompts, and playOver cancels the invite and finishes when playback reports completion.
 */
package com.drademex.activity.action;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selradex.AvActivity;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.media.PlayerUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主动邀请用户通话对话框
 * 
 */
public class CallOutActivity extends BaseActivity implements View.OnClickListener, PlayerUtil.PlayerListener {


	/**
	 * Milliseconds, not seconds: the timeout task fires 20000 ms (20 s) after onCreate unless room
	 * creation disarms it first.
	 */
	private static final int MAX_SENCONDS = 20000;
	/**
	 * 拨号中
	 */
	private RelativeLayout rela_video_weijietong;
	public static final String TAG = CallOutActivity.class.getName();
	private int relationId;
	private Button video_main_weijitong_guaduan;
	private ImageView video_robot_tou;
	private String mSelfIdentifier = ""; // 当前用户的 Identifier
	/**
	 * Unregistered either in cancel_phone or in onDestroy, never both, because onDestroy skips the
	 * call when hasCreateRoom is -2.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.drademex.ACTION_CLOSE_ROOM_COMPLETE")) {
				MyLog.i(TAG, "==挂断电话时候调用");
			} else if (action.equals("com.drademex.ACTION_INVITE_ACCEPTED")) {
				MyLog.i(TAG, "====接通时候调用");
                // Message 2 hides the dialing layout before the room is entered.
                syncHandler.sendEmptyMessage(2);
				MyLog.i("AVProgress", "邀请接受hasCreateRoom：" + RmApplication.hasCreateRoom);
				// The extra must be a decimal string, since Integer.valueOf throws on anything
				// else; a value of 0 ends the screen without entering a room.
				relationId = Integer.valueOf(intent.getExtras().getString("relationId"));
				if (relationId == 0 ) {
					finish();
				} else if (RmApplication.hasCreateRoom == -2) {
					// 用户已点击挂断，直接结束
					finish();
				} else {
					// The same id goes in both as int and as string; a return of 1003 leaves
					// through closeRoom, which also finishes this screen.
					int enterRoomRet = mQavsdkControl.enterRoom(CallOutActivity.this, relationId,
							intent.getExtras().getString("relationId"));
					if (enterRoomRet == 1003) {
						closeRoom();
					}

				}
			} else if (action.equals("com.drademex.ACTION_ANSWER_FAIL")) {
				MyLog.i(TAG, "电弧为接通，电话挂断===");
				finish();
			} else if (action.equals("com.drademex.ACTION_INVITE_REFUSED")) {
				MyLog.i(TAG, "==用户点击挂断按钮====");
				// The branch follows how far setup got: 0 just finishes, -1 (room created here)
				// exits the room, and 1 hands the exit to the running AvActivity; -2 and any other
				// value do nothing.
				if (RmApplication.hasCreateRoom == 0) {
					finish();
				} else if (RmApplication.hasCreateRoom == -1) {
					closeRoom();
				} else if (RmApplication.hasCreateRoom == 1) {
					AvActivity.getInstance().exitAvActivity();
				}
			} else if (action.equals("com.drademex.ACTION_ROOM_CREATE_COMPLETE")) {
				MyLog.i(TAG, "======进入画面-接通电话");
				// Set before the error code is checked, so even a failed creation leaves the flag
				// at -1 until onDestroy resets it to 0.
				RmApplication.hasCreateRoom = -1;
				int mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mCreateRoomErrorCode != 0) {
					MyToastView.getInstance().Toast(CallOutActivity.this, "暂时无法创建房间！");
					finish();
				} else {
					// Stops the ringback and disarms the 20 s timeout so that no prompt sounds
					// during the call.
					player.stop();
					if (timer != null && task != null) {
						timer.cancel();
						task.cancel();
						timer = null;
						task = null;
					}
					startAVActivity();
				}
			} else if(action.equals("com.drademex.activity.ui.MainActivity.ROBOT_ONLINE")){
				MyLog.i(TAG, "====机器人反馈，表示机器人在线");
				// Read and cleared by the timeout task to choose between the two prompts.
				robotOnline = true;
			}else if(action.equals("NET_CHANGE_RECEIVER_UNCONNECTION")){
				Toast.makeText(CallOutActivity.this, "您已掉线", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	PlayerUtil player;
	private SyncThread syncThread;
	private SyncHandler syncHandler;
	private boolean robotOnline = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callout);
		initBroadcast();
		initView();
		// Schedules a single run; timer and task are field initialisers, so they already exist
		// when onCreate runs.
		timer.schedule(task, MAX_SENCONDS);
		syncHandler = new SyncHandler();
		syncThread = new SyncThread();
		// The handler must exist before the thread starts, because the thread posts message 0 to
		// it.
		syncHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncThread.start();
			}
		}, 1000);
		// Created synchronously in onCreate, so it exists before the delayed invite and before any
		// broadcast can reach the receiver.
		player = new PlayerUtil(this);
		player.setPlayerListener(this);
	}

	private void initBroadcast() {
		// ACTION_INVITE_ARRIVE is registered but has no branch in onReceive, so it is ignored
		// here.
		registerBroadCast(mBroadcastReceiver, "com.drademex.activity.ui.MainActivity.ROBOT_ONLINE");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_ARRIVE");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_ANSWER_FAIL");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_ROOM_CREATE_COMPLETE");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_ACCEPTED");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_REFUSED");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_CLOSE_ROOM_COMPLETE");
		registerBroadCast(mBroadcastReceiver, "NET_CHANGE_RECEIVER_UNCONNECTION");
	}

 
	private void initView() {
		rela_video_weijietong = (RelativeLayout) findViewById(R.id.rela_video_weijietong);
		video_robot_tou = (ImageView) findViewById(R.id.video_robot_tou);
		right = AnimationUtils.loadAnimation(this, R.anim.yaobait);
		video_robot_tou.startAnimation(right);
		video_main_weijitong_guaduan = (Button) findViewById(R.id.video_main_weijitong_guaduan);
		video_main_weijitong_guaduan.setOnClickListener(this);
		// The hang-up button stays hidden until the invite has been sent.
		video_main_weijitong_guaduan.setVisibility(View.INVISIBLE);
	}

	Animation right;


	@SuppressLint("HandlerLeak")
	private class SyncHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A screen already finishing (hung up, offline, answer failed) sends no invite.
			if (msg.what == 0 && !isFinishing()) {
				// Without an AV context it starts one for a later attempt but still finishes this
				// screen after the busy toast.
				if (mQavsdkControl.getAVContext() != null) {
					mSelfIdentifier = RmApplication.getInstance().getUserName();
					invite();
					rela_video_weijietong.setVisibility(View.VISIBLE);
					video_main_weijitong_guaduan.setVisibility(View.VISIBLE);
				} else {
					if (null != mQavsdkControl) {
						mQavsdkControl.startContext(null, RmApplication.getInstance().getUserName(),
								RmApplication.getInstance().getUserSig());
					}
					MyToastView.getInstance().Toast(CallOutActivity.this, "系统繁忙，请稍后再试");
					finish();
				}
			} else if (msg.what == 2) {
				rela_video_weijietong.setVisibility(View.GONE);
			}
		}
	}



	/**
	 * Sleeps 1000 ms off the main thread, then posts message 0; together with the 1000 ms delayed
	 * start, the invite goes out about 2 s after onCreate.
	 */
	private class SyncThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			syncHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Without a usable context it reloads the control from the application, restarts the context
	 * with the device id, not the user name used in SyncHandler, and finishes. Otherwise it
	 * invites the device id under the user role, falling back to "others" when the role is null or
	 * empty, and loops outgoing.ogg.
	 */
	private void invite() {
		if ((mQavsdkControl == null) || (!mQavsdkControl.hasAVContext())) {
			mQavsdkControl = RmApplication.getInstance().getMulQavsdkControl();
			MyToastView.getInstance().Toast(CallOutActivity.this, "目前掉线，已重新登陆！");
			mQavsdkControl.startContext(null, RmApplication.getInstance().getDeviceId_2(),
					RmApplication.getInstance().getUserSig());
			finish();
		} else {
			String group;
			if (app.getUserrole() != null && !(app.getUserrole().equals(""))) {
				group = app.getUserrole();
			} else {
				group = "others";
			}
			MyLog.i("AVProgress", "app:" + group + " ,deviceid: " + app.getDeviceId_2());
			mQavsdkControl.invite(app.getDeviceId_2(),group);
			player.playAssetsFile("outgoing.ogg", true);
		}
	}


	/**
	 * Takes the control fresh from the application before exiting; a nonzero exitRoom result is
	 * only logged, and the screen finishes either way.
	 */
	public void closeRoom() {
		mQavsdkControl = app.getMulQavsdkControl();
		int ret = mQavsdkControl.exitRoom();
		if (ret != 0) {
			MyLog.i("room", "异常关闭房间==========");
		} else {
			MyLog.i("room", "正常关闭房间==========");
		}
		finish();
	}


	/**
	 * Setting -2 first makes a later acceptance finish without entering a room, and it keeps
	 * onDestroy from unregistering the receiver a second time.
	 */
	private void cancel_phone() {
		// 点击挂断的时候，把hasCreateRoom设置为-2
		RmApplication.hasCreateRoom = -2;
		unregisterReceiver(mBroadcastReceiver);
		mQavsdkControl.cancel(app.getDeviceId_2());
		finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Sends robot_online_message on each resume; robotOnline itself is set only by the
		// ROBOT_ONLINE broadcast.
		IMService.getInstance().sendMessage("robot_online_message");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (right != null) {
			right.cancel();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (right != null) {
			right.cancel();
		}
		RmApplication.IsMonitor = false;
		if (RmApplication.hasCreateRoom != -2) { // 挂断时已注销过广播，这里避免重复注销
			unregisterReceiver(mBroadcastReceiver);
		}
		if (timer != null && task != null) {
			task.cancel();
			timer.cancel();
			task = null;
			timer = null;
		}
		player.stop();
		// the delayed start of syncThread must not run once it is gone
		syncHandler.removeCallbacksAndMessages(null);
		syncThread = null;
		// Reset last, so the next call screen starts with the flag at 0.
		RmApplication.hasCreateRoom = 0;
		ActivityCollector.removeActivity(this);
        RmApplication.setSettingString("osversion", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_main_weijitong_guaduan:
			// finish only schedules destruction, so player.stop still runs after cancel_phone
			// returns.
			cancel_phone();
			player.stop();
			break;

		default:
			break;
		}
	}


	private void startAVActivity() {
		Intent intent = null;
		MyLog.i("AVProgress", "startAVActivity");
		intent = new Intent(this, AvActivity.class);
		intent.putExtra("relationId", relationId);
		intent.putExtra("selfIdentifier", mSelfIdentifier);
		intent.putExtra("toavtype", "out");
		// Uses request code 0; whatever result comes back, onActivityResult closes the room.
		startActivityForResult(intent, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from AvActivity, whatever its request or result code, clears IsMonitor and
		// leaves the room, which also finishes this screen.
		rela_video_weijietong.setVisibility(View.GONE);
		RmApplication.IsMonitor = false;
		closeRoom();
	}
	Timer timer = new Timer();
	/**
	 * Runs on the Timer thread, not the main thread. It plays man_mang.mp3 when the robot-online
	 * broadcast set the flag and man_nonet.mp3 otherwise, and it clears the flag in both cases.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if(robotOnline){
				player.playAssetsFile("man_mang.mp3", false);
				robotOnline = false;
				MyLog.i(TAG, "===计时结束,机器人在线33333333333.");
			}else{
				player.playAssetsFile("man_nonet.mp3", false);
				MyLog.i(TAG, "===计时结束,机器人不在线.");
				robotOnline = false;
			}
		}
	};
	@Override
	public void playOver() {
		MyLog.i(TAG, "音频播放完毕");
		mQavsdkControl.cancel(app.getDeviceId_2());
		finish();
	}
}
