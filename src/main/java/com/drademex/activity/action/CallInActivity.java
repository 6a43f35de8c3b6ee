/*
 * Runs the incoming video call screen: it wakes and unlocks the device, plays a looping ringtone
 * and closes itself after WAITTIME unless the call is answered or hung up first. Answering sets
 * RmApplication.hasCreateRoom to -2 and calls enterRoom. The room-created broadcast or the first
 * member-change broadcast then opens AvActivity, and mayStartAv makes sure that happens only once.
 * hasCreateRoom is shared with the broadcast handlers: -2 while entering the room, -1 once it
 * exists, 1 while AvActivity is open, -3 when the caller cancels during answering, and 0 after
 * onDestroy or when the call ends. onDestroy cancels the timer, stops the player, releases the
 * wake lock and unregisters the receiver.
 */
package com.drademex.activity.action;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selradex.AvActivity;
import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.util.ActivityCollector;
import com.drademex.util.CanamaUtil;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.media.PlayerUtil;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CallInActivity extends BaseActivity implements View.OnClickListener {

    private Button video_main_weijitong_guaduan, btn_video_accept;
    /**
     * 15 * 1000 = 15000 ms, the delay after which closeTask ends an unanswered call.
     */
    public static final int WAITTIME = 15 * 1000;
    /**
     * Static, so code outside this activity can read it; it is true only between onResume and
     * onPause.
     */
    public static boolean isFront = false;
    private Timer mTimer;
    /**
     * Stays 0 until enterRoom derives it from the user's own name; the room-created handler starts
     * the call only when it is nonzero.
     */
    private int relationId;
    private ImageView video_robot_tou;
    Animation right;


    /**
     * The caller's identifier from the "identifier" extra, used for refuse and accept.
     */
    private String mReceiveIdentifier = "";
    /**
     * Filled only after a successful room creation and passed on to AvActivity.
     */
    private String mSelfIdentifier = "";

    PlayerUtil player;
    private PowerManager.WakeLock wakeLock = null;


    /**
     * 15秒后自动关闭此界面
     */
    private TimerTask closeTask = new TimerTask() {
        // Runs on the Timer's own thread, not the UI thread, and only if no path has cancelled it
        // first; every hang-up, cancel and accept path cancels and nulls closeTask so it cannot
        // fire later.
        @Override
        public void run() {
            closeRoom();
            finish();
        }
    };

    /**
     * 广播接收接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.i("AVProgress", "callin--action:" + action);
            if (action.equals("com.drademex.ACTION_ROOM_CREATE_COMPLETE")) {//进房间成功的通知

                // -3 means the caller cancelled while this side was entering the room, so the new
                // room is closed instead of starting the call, and mayStartAv is cleared so a
                // member change cannot open AvActivity.
                if (RmApplication.hasCreateRoom == -3) {
                    mayStartAv = false;
                    closeRoom();
                } else {
                    // -1 records that the room exists but the call screen is not open, so a later
                    // cancel only closes the room.
                    RmApplication.hasCreateRoom = -1;
                    // A missing extra reads as 0 and counts as success.
                    int mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                    if (mCreateRoomErrorCode == 0) {
                        player.stop();
                        if (relationId != 0) {
                            mSelfIdentifier = RmApplication.getInstance().getUserName();
                            // Cleared before starting so a following member-change broadcast does
                            // not open a second AvActivity.
                            mayStartAv = false;
                            startAVActivity();
                            mQavsdkControl.accept(mReceiveIdentifier, relationId);

                        }
                    } else {

                        finish();
                    }

                }

            } else if (action.equals("com.drademex.ACTION_CLOSE_ROOM_COMPLETE")) {
                MyLog.i("AVProgress", "==挂断电话时候调用");
                finish();

            } else if (action.equals("com.drademex.ACTION_ANSWER_FAIL")) {
                MyLog.i("AVProgress", "==ACTION_ANSWER_FAIL");
                closeRoom();
            } else if (action.equals("com.drademex.ACTION_INVITE_CANCELED")) {
                // The reaction to the caller hanging up depends on how far answering got. For
                // example, with hasCreateRoom == -2 (accepted, room not yet created) only -3 is
                // recorded, and the room-created branch then closes the room.
                MyLog.i("AVProgress", "==发起方自己挂断");
                mQavsdkControl.refuse(mReceiveIdentifier);
                if (closeTask != null) {
                    closeTask.cancel();
                    closeTask = null;
                }
                if (RmApplication.hasCreateRoom == 1) {

                    closeRoom();
                    AvActivity.getInstance().exitAvActivity();

                } else if (RmApplication.hasCreateRoom == -1) {

                    closeRoom();

                } else if (RmApplication.hasCreateRoom == 0) {

                    finish();

                } else if (RmApplication.hasCreateRoom == -2) {
                    //接听状态下呼叫者自己挂断

                    RmApplication.hasCreateRoom = -3;

                }
            } else if (action.equals("NET_CHANGE_RECEIVER_UNCONNECTION")) { // 断网后接收到的广播
                Toast.makeText(CallInActivity.this, "您已掉线", Toast.LENGTH_SHORT).show();
                finish();

            }
        }
    };
    /**
     * Guards startAVActivity so the created room and repeated member-change broadcasts open the
     * call screen only once, and not at all once a cancelled call's room is closed.
     */
    private boolean mayStartAv = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //锁屏时也显示并解除键盘锁
        Window win = getWindow();
        // Lets the call screen appear over the lock screen, turn the screen on and keep it on
        // while ringing.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //点亮屏幕并保持常亮
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Checked before the layout loads; the result decides whether the ringtone and timeout
        // start or the permission dialog is shown.
        boolean isOpen = CanamaUtil.isCameraPermission();


        setContentView(R.layout.activity_callin);
        MyLog.i("AVProgress", "=======进入接听界面");
        acquireWakeLock();
        initReceiver();
        initView();

        // Without camera permission no ringtone or timeout is started, so player and mTimer stay
        // null on this path; the caller is still known, for answering or hanging up later.
        if (!isOpen) {
            mReceiveIdentifier = getIntent().getExtras().getString("identifier");
            showErrorDialog();
        } else {
            mReceiveIdentifier = getIntent().getExtras().getString("identifier");
            Log.i("AVProgress", ">>>" + mReceiveIdentifier);
            // If the caller's identifier is a key among the stored settings, "osversion" is set to
            // "0"; onDestroy sets it back to "".
            Map<String, ?> map = RmApplication.getAllString();
            if (map != null) {
                if (map.containsKey(mReceiveIdentifier)) {
                    RmApplication.setSettingString("osversion", "0");
                }
            }
            player = new PlayerUtil(this);
            player.playAssetsFile("incoming.ogg", true);
            mTimer = new Timer();
            // The single scheduled closeTask; mTimer is cancelled in onDestroy.
            mTimer.schedule(closeTask, WAITTIME);//定时的关闭来电界面
        }

    }

    /**
     * The dialog spans the full screen width and a quarter of its height, e.g. 1080x1920 pixels
     * gives 1080x480. It cannot be dismissed by touch or back, so the user must pick one of its
     * buttons.
     */
    private void showErrorDialog() {
        int width = RmApplication.getInstance().getWidthPixels();
        int height = RmApplication.getInstance().getHeiPixels();
        final Dialog alert = new Dialog(this, R.style.MyDialog);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height / 4);
        View v = View.inflate(this,R.layout.reward_del_dialog, null);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(v, params); //setContentView方法中，入参可为布局文件的ID，也可为View实例。
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
        Button btn_rec_dialog_yes = (Button) v.findViewById(R.id.btn_diglog_ok);
        btn_rec_dialog_yes.setText("前往");
        Button btn_rec_dialog_no = (Button) v.findViewById(R.id.btn_diglog_cancel);
        TextView tv_title = (TextView) v.findViewById(R.id.text_error_dialog_title);
        tv_title.setText("权限警告");
        TextView tv_content_error = (TextView) v.findViewById(R.id.text_error_dialog_message);
        tv_content_error.setText("相机权限未打开,请检查相机权限是否打开");
        btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳到应用权限页面
                Intent intent = new Intent();
                // Opens this app's details page in system settings; the dialog closes but this
                // activity stays open.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                alert.dismiss();
            }
        });
        btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining the permission prompt refuses the call and ends the screen.
                mQavsdkControl.refuse(mReceiveIdentifier);
                if (closeTask != null) {
                    closeTask.cancel();
                    closeTask = null;
                }
                alert.dismiss();
                finish();
            }
        });
    }

    /**
     * Registered once for the activity's whole life and unregistered in onDestroy.
     */
    private void initReceiver() {
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_INVITE_CANCELED");
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_MEMBER_CHANGE");
        //关闭房间完成的广播
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_CLOSE_ROOM_COMPLETE");
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_ANSWER_FAIL");
        //创建房间的广播
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_ROOM_CREATE_COMPLETE");
        registerBroadCast(mBroadcastReceiver, "NET_CHANGE_RECEIVER_UNCONNECTION");

    }

    private void initView() {

        video_robot_tou = (ImageView) findViewById(R.id.video_robot_tou);
        //绑定动画

        right = AnimationUtils.loadAnimation(this, R.anim.yaobait);
        //启动动画
        video_robot_tou.startAnimation(right);
        video_main_weijitong_guaduan = (Button) this.findViewById(R.id.btn_video_jietong_guaduan);

        video_main_weijitong_guaduan.setOnClickListener(this);
        btn_video_accept = (Button) this.findViewById(R.id.btn_video_accept);
        btn_video_accept.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any button stops the ringtone; player is null on the no-permission path.
        if (player != null) {
            player.stop();
        }
        switch (v.getId()) {
            case R.id.btn_video_accept://接通
                acceptCall();
                break;

            case R.id.btn_video_jietong_guaduan://挂断
                mQavsdkControl.refuse(mReceiveIdentifier);
                if (closeTask != null) {
                    closeTask.cancel();
                    closeTask = null;
                }
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 接听电话需要处理的逻辑
     */
    private void acceptCall() {
        if (closeTask != null) {
            closeTask.cancel();
            closeTask = null;
        }

        // The caller's cancel has already arrived, so no room is entered.
        if (RmApplication.hasCreateRoom == -3) {
            finish();
        } else {

            MyLog.i("call", "电话接通 ======== " + RmApplication.hasCreateRoom);
            // -2 means answering has started but no room exists yet; a cancel arriving now is
            // recorded as -3 rather than closing a room.
            RmApplication.hasCreateRoom = -2;
            // 隐藏接听界面

            findViewById(R.id.rela_video_jietong).setVisibility(View.GONE);
            enterRoom();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // The member-change receiver is active only while in the foreground, so member changes
        // while paused never start the call screen.
        registerBroadCast(receiver, "com.drademex.ACTION_MEMBER_CHANGE");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        // Resets the shared state so the next incoming call starts from 0.
        RmApplication.hasCreateRoom = 0;
        if (closeTask != null) {
            closeTask.cancel();
            closeTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (player != null) {
            player.stop();
        }
        releaseWakeLock();
        unregisterReceiver(mBroadcastReceiver);
        RmApplication.setSettingString("osversion", "");
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; it has no timeout
            // and is held until releaseWakeLock in onDestroy.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // The isHeld check avoids the runtime exception Android throws when an unheld
        // reference-counted wake lock is released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 进入房间
     */
    public void enterRoom() {
        String relationIdStr = app.getUserName();//登陆身份名
        // The room number comes from this user's own login name; the same value is later passed to
        // accept and AvActivity.
        relationId = Util.changeNum(relationIdStr);
        mQavsdkControl = RmApplication.getInstance().getMulQavsdkControl();
        int iRet = mQavsdkControl.enterRoom(this, relationId, relationIdStr);
        // A nonzero return means entering failed; the screen closes and the room is exited.
        if (iRet != 0) {
            MyToastView.getInstance().Toast(this, "进入房间失败");
            MyLog.i("call", "====进入房间失败");
            closeRoom();
            finish();
        }
    }

    private void startAVActivity() {
        // 1 tells the cancel handler to also exit AvActivity.
        RmApplication.hasCreateRoom = 1;
        Intent intent = new Intent(this, AvActivity.class);
        intent.putExtra("relationId", relationId);
        intent.putExtra("selfIdentifier", mSelfIdentifier);
        intent.putExtra("toavtype", "in");
        // Request code 0; whatever AvActivity returns, onActivityResult closes the room.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.i("call", "呼入回掉，是视屏结束，关闭房间");
        // Any request or result code is treated as the call having ended.
        RmApplication.hasCreateRoom = 0;
        closeRoom();
    }

    /**
     * 关闭房间
     */
    private void closeRoom() {
        // mQavsdkControl can still be null when closing happens before enterRoom set it, such as
        // on timeout.
        if (mQavsdkControl == null) {
            mQavsdkControl = app.getMulQavsdkControl();
        }
        int iRet = mQavsdkControl.exitRoom();
        MyLog.i("call", "返回值 = " + iRet);

        // If exiting the room fails, the caller's identifier is refused instead. Either way the
        // activity finishes.
        if (iRet != 0) {
            mQavsdkControl.refuse(mReceiveIdentifier);
            MyLog.i("room", "异常关闭房间==========");
        } else {
            MyLog.i("room", "正常关闭房间==========");
        }
        finish();
    }


    /**
     * 成员变化广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.drademex.ACTION_MEMBER_CHANGE")) {
                MyLog.i("AVProgress", "接通成功= ACTION_MEMBER_CHANGE人数：" + mQavsdkControl.getMemberList().size());

                // The first broadcast reporting at least one member starts the call screen;
                // mayStartAv blocks any later ones.
                if (mQavsdkControl.getMemberList().size() > 0) {
                    if (mayStartAv) {
                        mayStartAv = false;
                        startAVActivity();
                    }
                }


            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the screen ends only through its buttons, the dialog, the timeout
        // or the broadcasts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
