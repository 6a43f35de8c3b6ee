/*
 * Runs an outgoing call screen. About 2 s after creation the handler invites the device under the
 * fixed group "friend", and only then does it create the player and loop the ringback. A broadcast
 * receiver handles acceptance, refusal, room creation and disconnection. Once the room exists it
 * opens SubstituteActivity when RmApplication.IsMonitor is set and AvActivity otherwise, and any
 * result from that screen closes the room. A 7 s timer cancels the invite and plays a busy prompt;
 * its completion, reported through playOver to onCompletion, finishes the screen.
 */
package com.drademex.activity.action;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selradex.AvActivity;
import com.selradex.SubstituteActivity;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.media.PlayerUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主动邀请用户通话对话框
 * 
 */
public class CallOutMoniActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener,PlayerUtil.PlayerListener {

	private Button video_main_weijitong_guaduan;
	private ImageView video_robot_tou;
	/**
	 * Milliseconds: the timeout fires 7 s after onCreate unless room creation or onPause disarms
	 * it.
	 */
	private static final int MAX_SENCONDS = 7000;

	private int relationId;
	private String mSelfIdentifier = ""; // 当前用户的 Identifier
	/**
	 * Always unregistered in onDestroy; this screen never sets hasCreateRoom itself and only reads
	 * it on refusal.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.drademex.ACTION_CLOSE_ROOM_COMPLETE")) {
					System.out.println("ACTION_CLOSE_ROOM_COMPLETE");
					// Here a room-closed broadcast finishes the screen directly.
					finish();
			} else if (action.equals("com.drademex.ACTION_INVITE_ACCEPTED")) {
				System.out.println("ACTION_INVITE_ACCEPTED");
				relationId = Integer.valueOf(intent.getExtras().getString("relationId"));
				// With relationId 0 the screen closes without entering a room.
				if (relationId == 0) {
					finish();
					return;
				}
				// The string form of the id goes along with the int; a return of 1003 leaves
				// through closeRoom.
				int enterRoomRet = mQavsdkControl.enterRoom(CallOutMoniActivity.this, relationId,intent.getExtras().getString("relationId"));
				if (enterRoomRet == 1003) {
					closeRoom();
				}
			} else if (action.equals("com.drademex.ACTION_ANSWER_FAIL")) {
				System.out.println("ACTION_ANSWER_FAIL");
				finish();
			} else if (action.equals("com.drademex.ACTION_INVITE_REFUSED")) {
				System.out.println("ACTION_INVITE_REFUSED");
				// -1 exits the room, 1 and 2 hand the exit to AvActivity and SubstituteActivity
				// respectively, and any other value, 0 included, just finishes.
				if (RmApplication.hasCreateRoom == -1) {
					closeRoom();
				} else if (RmApplication.hasCreateRoom == 1) {
					AvActivity.getInstance().exitAvActivity();
				} else if (RmApplication.hasCreateRoom == 2) {
					SubstituteActivity.getInstance().exitAvActivity();
				} else {
					finish();
				}
			} else if (action.equals("com.drademex.ACTION_ROOM_CREATE_COMPLETE")) {
				System.out.println("ACTION_ROOM_CREATE_COMPLETE");
				int mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mCreateRoomErrorCode != 0) {
					MyToastView.getInstance().Toast(CallOutMoniActivity.this, "暂时无法创建房间！");
					finish();
				} else {
					player.stop();
					// Disarms the 7 s timeout so it cannot cancel the invite once the room exists.
					if(timer !=null && task !=null){
						timer.cancel();
						task.cancel();
						timer = null;
						task = null;
					}
					startAVActivity();
				}
			}else if(action.equals("com.drademex.ACTION_INVITE_ARRIVE")){
				// Message 2 disables the hang-up button once the invite has arrived.
				syncHandler.sendEmptyMessage(2);
			}else if(action.equals("NET_CHANGE_RECEIVER_UNCONNECTION")){
				Toast.makeText(CallOutMoniActivity.this, "您已掉线", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callout2);
		initBroadcast();
		initAnima();
		initView();
		// timer and task are field initialisers, so they exist before onCreate schedules the
		// single run.
		timer.schedule(task, MAX_SENCONDS);
		syncHandler = new SyncHandler();
		syncThread = new SyncThread();
		// The handler is created before the thread, because the thread posts message 0 to it.
		syncHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncThread.start();
			}
		}, 1000);
	}

	private void initBroadcast() {
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_ARRIVE");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_ANSWER_FAIL");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_ROOM_CREATE_COMPLETE");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_ACCEPTED");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_REFUSED");
		registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_CLOSE_ROOM_COMPLETE");
		registerBroadCast(mBroadcastReceiver, "NET_CHANGE_RECEIVER_UNCONNECTION");
	}

	private void initAnima() {
		video_robot_tou = (ImageView) findViewById(R.id.video_robot_tou);
		right = AnimationUtils.loadAnimation(this, R.anim.yaobait);
		video_robot_tou.startAnimation(right); // 开始动画
	}

	private void initView() {
		video_main_weijitong_guaduan = (Button) findViewById(R.id.video_main_weijitong_guaduan);
		video_main_weijitong_guaduan.setOnClickListener(this);
	}

	Animation right;


	@SuppressLint("HandlerLeak")
	private class SyncHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A screen already finishing (hung up, offline) sends no invite.
			if (msg.what == 0 && !isFinishing()) {
				if (mQavsdkControl.getAVContext() != null) {
					mSelfIdentifier = RmApplication.getInstance().getUserName();
					invite();
				} else {
					// When no context exists it tries to start one and invites at once if
					// startContext returns 0; any other code finishes with a retry toast.
					if (null != mQavsdkControl) {
						int loginRet = mQavsdkControl.startContext(null, RmApplication.getInstance().getUserName(),
								RmApplication.getInstance().getUserSig());
						if (loginRet == 0) {
							mSelfIdentifier = RmApplication.getInstance().getUserName();
							invite();
						} else {
							MyToastView.getInstance().Toast(CallOutMoniActivity.this, "系统繁忙，请重新操作");
							finish();
						}
					}
				}
			}else if(msg.what == 2){
				// Message 2 makes the hang-up button inert, so onClick can no longer run cancel.
				video_main_weijitong_guaduan.setEnabled(false);
			}
		}
	}
	private SyncThread syncThread ;
	private SyncHandler syncHandler ;
	/**
	 * Sleeps 1000 ms, then posts message 0; with the 1000 ms delayed start, the invite goes out
	 * about 2 s after onCreate.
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
	 * 发起呼叫请求
	 */
	private void invite() {
		System.out.println("invite.....");
		// Without a usable context it restarts one with the device id and finishes instead of
		// inviting.
		if ((mQavsdkControl == null) || (!mQavsdkControl.hasAVContext())) {
			mQavsdkControl = RmApplication.getInstance().getMulQavsdkControl();
			MyToastView.getInstance().Toast(CallOutMoniActivity.this, "目前掉线，已重新登陆！");
			mQavsdkControl.startContext(null, RmApplication.getInstance().getDeviceId_2(),
					RmApplication.getInstance().getUserSig());
			finish();
		} else {
			mQavsdkControl.invite(app.getDeviceId_2(),"friend");
			// The player is created only here, so it stays null until a successful invite; onPause
			// and onClick check for that.
			player = new PlayerUtil(this);
			player.setPlayerListener(this);
			player.playAssetsFile("outgoing.ogg", true);
		}
	}
	PlayerUtil player;


	/**
	 * 关闭房间
	 */
	private void closeRoom() {
		// The exitRoom result is ignored, and the screen finishes either way.
		mQavsdkControl = app.getMulQavsdkControl();
		mQavsdkControl.exitRoom();
		finish();
	}


	private void cancel() {
		// Cancels the pending invite for the device id, then finishes.
		mQavsdkControl.cancel(app.getDeviceId_2());
		finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A paused screen never times out; the Timer cannot be rescheduled after cancel, so
		// returning to the screen does not rearm it.
		if (timer != null && task != null) {
			task.cancel();
			timer.cancel();
			task = null;
			timer = null;
		}
		if(player !=null){
			player.stop();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
		RmApplication.IsMonitor = false;
		unregisterReceiver(mBroadcastReceiver);
		// the delayed start of syncThread must not run once it is gone
		syncHandler.removeCallbacksAndMessages(null);
		syncThread = null;
        RmApplication.setSettingString("osversion", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_main_weijitong_guaduan:
			// 呼叫发起前播放器尚未创建
			if (player != null) {
				player.stop();
			}
			cancel();
			break;

		default:
			break;
		}
	}


	private void startAVActivity() {
		System.out.println("CallOutActivity打开：：：：relationId  relationId:: " + relationId);
		// IsMonitor, which this screen only clears, picks the target screen; both targets get the
		// same extras and request code 0.
		if (RmApplication.IsMonitor) { // 如果是监控
			startActivityForResult(new Intent(this, SubstituteActivity.class).putExtra("relationId", relationId).putExtra("selfIdentifier", mSelfIdentifier).putExtra("toavtype", "out"), 0);
		} else { // 正常通话
			startActivityForResult(new Intent(this, AvActivity.class).putExtra("relationId", relationId).putExtra("selfIdentifier", mSelfIdentifier).putExtra("toavtype", "out"), 0);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return clears IsMonitor and closes the room, which also finishes this screen.
		RmApplication.IsMonitor = false;
		closeRoom();
	}
	Timer timer = new Timer();
	/**
	 * Runs on the Timer thread: it cancels the invite, then plays man_mang.mp3 once, and that
	 * playback's completion ends the screen through playOver.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {

			mQavsdkControl.cancel(app.getDeviceId_2());
			player.playAssetsFile("man_mang.mp3",false);
		}
	};
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back is consumed, so the screen closes only through hang-up, the timeout or the
		 // broadcast flows.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void playOver() {
		// Routes player completion into the same finish path as MediaPlayer completion.
		onCompletion(null);
	}
}
