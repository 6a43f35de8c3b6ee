/*
 * Runs the video-call screen of a multi-member room and lets the user drive a remote robot's body
 * or head with on-screen arrow buttons. onCreate takes the shared control object from the
 * application, registers a broadcast receiver and starts a timer. The receiver turns SDK progress
 * broadcasts into camera, view and member updates on that control object. A timer tick, posted to
 * the main-thread handler every second, keeps the camera on and finishes the activity once fewer
 * than two members are counted. Arrow presses, slider moves and stop events go out as text
 * commands through IMService, and leaving first switches the camera off and marks isExit before
 * finishing.
 */
package com.selradex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.service.IMService;
import com.drademex.util.AvalertDialog;
import com.drademex.util.Biantai;
import com.drademex.util.MyToastView;
import com.drademex.view.SlidingLayout;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.utils.PhoneStatusTools;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The suppression covers the anonymous Handler field below, which is an inner class holding a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class AvActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, AvalertDialog.MyOnClick {

    /**
     * Shared static state: ACTION_DOWN sets it to one of the MOVE_STATE_* values, ACTION_UP resets
     * it to 0, and changeButton reads it to pick the pressed image.
     */
    public static int MOVE_STATE = 0;// 0 停止 1 上 2 下 3 左 4 右
    /**
     * Last robot volume reported by the showCallVolume broadcast, starting at 1; it is copied into
     * the seek bar only when the volume button opens it.
     */
    private int seekBarProgress = 1;

    /**
     * Ids passed to showDialog; onCreateDialog builds a dialog only for the six *_FAILED ids and
     * returns null for the rest.
     */
    private static final int DIALOG_INIT = 0;
    private static final int DIALOG_AT_ON_CAMERA = 1;
    private static final int DIALOG_ON_CAMERA_FAILED = 2;
    private static final int DIALOG_AT_OFF_CAMERA = 3;
    private static final int DIALOG_OFF_CAMERA_FAILED = 4;
    private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = 5;
    private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = 6;
    private static final int DIALOG_AT_SWITCH_BACK_CAMERA = 7;
    private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = 8;
    private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE = 9;
    private static final int DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED = 10;
    private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE = 11;
    private static final int DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED = 12;

    private static final String TAG = "main";
    private static final int TV_VISI = 0;

    /**
     * Set in onPause and cleared in onResume; while true, a camera-enable completion does not
     * attach the local video view.
     */
    private boolean mIsPaused = false;// activity是否处于暂停状态

    /**
     * These result codes are kept so onPrepareDialog can append the current value to the error
     * message each time a failure dialog is shown.
     */
    private int mOnOffCameraErrorCode = 0;
    private int mSwitchCameraErrorCode = 0;
    private int mEnableExternalCaptureErrorCode = 0;
    /**
     * Filled from the starting intent's extras, then overwritten by every VIDEO_SHOW or
     * VIDEO_CLOSE broadcast, even one with an empty identifier.
     */
    private String mRecvIdentifier = "";
    /**
     * Used to attach the local video and to skip this device when MEMBER_ADD picks whose video to
     * show.
     */
    private String mSelfIdentifier = "";
    OrientationEventListener mOrientationEventListener = null;
    /**
     * Last quadrant chosen by the orientation listener: 0, 90, 180 or 270.
     */
    int mRotationAngle = 0; // 自动旋转角度

    /**
     * Started when an external-capture enable completes successfully; stopped by clearing its
     * canRun flag and dropping the reference, both on disable and in onDestroy.
     */
    private ExternalCaptureThread inputStreamThread;

    /**
     * Assigned in onCreate after the receiver is registered; broadcasts and handler messages run
     * on the main thread, so they first arrive after onCreate has set it.
     */
    private QavsdkControl mQavsdkControl;

    public static boolean isRun = false;

    private SlidingLayout slidingLayout;
    private Button menuButton;
    private Button robotVolumeC;
    private SeekBar seekBar;
    private Button gameUp;
    private Button gameDown;
    private Button gameLeft;
    /**
     * The four arrow buttons get both click and touch listeners, but onTouch handles them and
     * onClick has no case for their ids.
     */
    private Button gameRight;
    /**
     * 底部三个按钮
     */
    private Button qav_bottombar_mute;
    /**
     * Like handfree, its image is flipped on each click by a local flag rather than read back from
     * the control object.
     */
    private Button qav_bottombar_switchcamera;
    private Button qav_bottombar_handfree;

    private RelativeLayout real_touch;
    private RelativeLayout layout_control;
    private Button btn_control;

    /**
     * Created in gone() only while app.getAvFirst() is true; myClick dismisses it and clears that
     * flag so it is not shown again.
     */
    private AvalertDialog mAvalertDialog;// 第一次提示

    public static final int MOVE_STATE_UP = 1;
    public static final int MOVE_STATE_DOWN = 2;
    public static final int MOVE_STATE_LEFT = 3;
    public static final int MOVE_STATE_RIGHT = 4;

    /**
     * Times of press and release; a gap under 300 ms counts as a tap and gets a delayed stop
     * command instead of an immediate one.
     */
    private long start;
    private long stop;

    /**
     * 静音开关
     */
    private MyCheckable mMuteCheckable = new MyCheckable(true) {
        // Called with the new checked state: true turns the mic on with the av_mic image, false
        // turns it off with av_mic_down.
        @Override
        protected void onCheckedChanged(boolean isChecked) {
            // The audio control is fetched from the AV context on each change, so the context must
            // exist whenever the mute button is pressed.
            AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext().getAudioCtrl();
            if (isChecked) {
                qav_bottombar_mute.setBackgroundResource(R.drawable.av_mic);
                avAudioCtrl.enableMic(true);
            } else {
                qav_bottombar_mute.setBackgroundResource(R.drawable.av_mic_down);
                avAudioCtrl.enableMic(false);
            }
        }
    };

    /**
     * Message code for the timer tick, distinct from the 0 that gone() posts, which the handler
     * ignores.
     */
    private static final int NUM_NULL = 0x2343;

    /**
     * Receives the actions registered in intiReceiver and dispatches on the action string; it runs
     * on the main thread, so it never overlaps handler ticks.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.i("AVProgress", "action==" + action);

            if (action.equals("com.drademex.ACTION_SURFACE_CREATED")) {
                // 本地请求创建成功
                Log.i(TAG, "av==对方接听");

                // The surface is ready, so the camera is toggled here; the returned code is only
                // logged, and the final outcome arrives later as av_error_result in
                // ENABLE_CAMERA_COMPLETE.
                mOnOffCameraErrorCode = mQavsdkControl.toggleEnableCamera();
                Log.i(TAG, "==========================打开摄像头==" + mOnOffCameraErrorCode);
                refreshCameraUI();
            } else if (action.equals("com.drademex.ACTION_VIDEO_CLOSE")) {
                Log.i(TAG, "av  广播 = ACTION_VIDEO_CLOSE");
                // 对方关闭视频，通知关闭
                String identifier = intent.getStringExtra("identifier");
                // A missing videoSrcType defaults to 0, and a 0 type or empty identifier skips the
                // remote update while mRecvIdentifier is still replaced.
                int videoSrcType = intent.getIntExtra("videoSrcType", 0);
                mRecvIdentifier = identifier;
                if (!TextUtils.isEmpty(mRecvIdentifier) && videoSrcType != 0) {
                    mQavsdkControl.setRemoteHasVideo(false, mRecvIdentifier, videoSrcType);
                }
            } else if (action.equals("com.drademex.ACTION_VIDEO_SHOW")) {
                // sdk代表加载成功， 会回调这个方法修改为正常视屏

                Log.i(TAG, "av==界面显示完成，加载成功，正常视屏中");
                String identifier = intent.getStringExtra("identifier");
                int videoSrcType = intent.getIntExtra("videoSrcType", 0);
                mRecvIdentifier = identifier;
                if (!TextUtils.isEmpty(mRecvIdentifier) && videoSrcType != 0) {
                    mQavsdkControl.setRemoteHasVideo(true, mRecvIdentifier, videoSrcType);
                }
            } else if (action.equals("com.drademex.ACTION_ENABLE_CAMERA_COMPLETE")) {

                // 正常视屏流程走完
                Log.i(TAG, "正常视屏流程走完 ");
                refreshCameraUI();
                // Code 0 attaches or detaches the local view for the self id unless paused; a
                // nonzero code shows a dialog chosen by isEnable, e.g. isEnable true with code 3
                // shows DIALOG_ON_CAMERA_FAILED with the prefix and 3. The wait dialog closes on
                // either outcome.
                mOnOffCameraErrorCode = intent.getIntExtra("av_error_result", 0);
                boolean isEnable = intent.getBooleanExtra("isEnable", false);
                if (mOnOffCameraErrorCode == 0) {
                    if (!mIsPaused) {
                        mQavsdkControl.setSelfId(mSelfIdentifier);
                        mQavsdkControl.setLocalHasVideo(isEnable, mSelfIdentifier);
                    }
                } else {
                    showDialog(isEnable ? DIALOG_ON_CAMERA_FAILED : DIALOG_OFF_CAMERA_FAILED);
                }
                waitDialogUtil.dismiss();
            } else if (action.equals("com.drademex.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE")) {
                // 正常视屏流程走完
                Log.i(TAG, "正常视屏流程走完");

                refreshCameraUI();
                // The result is stored in the same field as the camera toggle. On success,
                // enabling starts a fresh capture thread on the application context and disabling
                // signals the running one to stop; a failure leaves the thread as it is.
                mOnOffCameraErrorCode = intent.getIntExtra("av_error_result", 0);
                boolean isEnable = intent.getBooleanExtra("isEnable", false);
                if (mOnOffCameraErrorCode == 0) {
                    if (isEnable) {
                        inputStreamThread = new ExternalCaptureThread(AvActivity.this.getApplicationContext());
                        inputStreamThread.start();
                    } else {
                        if (inputStreamThread != null) {
                            inputStreamThread.canRun = false;
                            inputStreamThread = null;
                        }
                    }
                }
            } else if (action.equals("com.drademex.ACTION_SWITCH_CAMERA_COMPLETE")) {
                // 摄像头切换回调完成
                Log.i(TAG, "av --齐纳后摄像头置换");
                refreshCameraUI();
                // The switch result is recorded so a switch-failure dialog could show it; the UI
                // flags were already read above.
                mSwitchCameraErrorCode = intent.getIntExtra("av_error_result", 0);
                intent.getBooleanExtra("isFront", false);
            } else if (action.equals("com.drademex.ACTION_MEMBER_CHANGE")) {
                Log.i(TAG, "当前人数变化 = " + current_oline_num);
                // Cached for the timer tick, which finishes the activity once this count is below
                // 2.
                current_oline_num = mQavsdkControl.getMemberList().size();
                mQavsdkControl.onMemberChange();
            } else if (action.equals("com.drademex.showCallVolume")) {
                // Robot volume pushed by the other side; a missing extra becomes 0, and the slider
                // shows it the next time it is opened.
                seekBarProgress = intent.getIntExtra("Volume", 0);
                System.out.println("zhangsan   收到robot当前电话音量   seekBarProgress: " + seekBarProgress);
            } else if (action.equals("com.drademex.ACTION_NO_MEMBERS")) {
                Log.i(TAG, "av =当前没有人了===");
                // When nobody is left, an enabled camera is first turned off, and only a call that
                // arrives with the camera already off finishes the activity. The same two-step
                // exit is used by exitAvActivity and the back key; isExit keeps the tick from
                // turning the camera back on.
                if (mQavsdkControl.getIsEnableCamera()) {
                    isExit = true;
                    mQavsdkControl.toggleEnableCamera();
                } else {
                    Log.i("AVProgress", "finish---211");
                    finish();
                }
            } else if (action.equals("com.drademex.ACTION_ONLINE_OTHER")) {
                // 已经建立其他链接，关闭当前界面
                finish();
            } else if (action.equals("com.drademex.ACTION_MEMBER_ADD")) {
                // Chooses whose video to force-show: the first member, or the second if the first
                // is this device. Camera video (type 1) wins over screen video (type 2), and a
                // member with neither is skipped. E.g. list [self, B with camera] gives B with
                // type 1.
                int count = mQavsdkControl.getMemberList().size();

                Log.i("AVProgress", "人数：===" + count);
                Log.i("AVProgress", "本机号码:" + mSelfIdentifier);
                // The concatenated id string is built only for the log line below.
                String allId = "";
                for (int i = 0; i < count; i++) {
                    allId += mQavsdkControl.getMemberList().get(i).identifier;
                    allId += " ";
                }
                Log.i("AVProgress", "成员列表==" + allId);
                Log.i(TAG, "av ==人数添加");

                if (count == 0) {
                    return;
                }
                MemberInfo memberInfo = mQavsdkControl.getMemberList().get(0);

                Log.i("AVProgress", "显示谁==" + memberInfo.identifier);

                // 第一个成员是自己时，改为显示第二个成员
                if (memberInfo.identifier.equals(mSelfIdentifier)) {
                    if (count == 1) {
                        return;
                    }
                    memberInfo = mQavsdkControl.getMemberList().get(1);
                }
                if (memberInfo.hasCameraVideo) {
                    mSelectedVideoSrcType = 1;
                } else if (memberInfo.hasScreenVideo) {
                    mSelectedVideoSrcType = 2;
                } else {
                    return;
                }

                Log.i("AVProgress", "设置当前显示setForceView:" + memberInfo.identifier);
                Log.i("AVProgress", "currentId:" + currentId);

                // currentId starts empty, so the first chosen member always triggers setForceView;
                // later broadcasts re-request only when the chosen member changes.
                if (!currentId.equals(memberInfo.identifier)) {

                    mQavsdkControl.setForceView(memberInfo.identifier, mSelectedVideoSrcType);
                    currentId = memberInfo.identifier;
                }

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Runs only while a network is available: the new network type is pushed to the
                // control, and a toast appears when Util.getNetWork returns -1.
                if (Util.isNetworkAvailable(AvActivity.this)) {
                    int netType = Util.getNetWorkType(AvActivity.this);
                    mQavsdkControl.setNetType(netType);
                    int netState = Util.getNetWork(AvActivity.this);
                    if (netState == -1) {
                        Log.i("call", "==当前网络断开");
                        MyToastView.getInstance().Toast(AvActivity.this, "网络已断开");
                    }
                }
            } else if (action.equals("NET_CHANGE_RECEIVER_UNCONNECTION")) {
                // This action finishes at once, without switching the camera off first.
                finish();
            }
        }
    };
    /**
     * Set at the end of onCreate, so getInstance returns the most recently created activity, or
     * null before any has been created.
     */
    private static AvActivity instance;

    public static AvActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a room as open; onDestroy sets it back to 0.
        RmApplication.hasCreateRoom = 1;
        setContentView(R.layout.av_activity_mul);

        initView();
        intiReceiver();
        // The control object is owned by the application and shared, so this activity only drives
        // its lifecycle calls.
        mQavsdkControl = RmApplication.getInstance().getMulQavsdkControl();
        int netType = Util.getNetWorkType(this);// 设置网络类型
        // A type of 0 leaves the control's network type unchanged; otherwise the type is queried
        // again and passed on.
        if (netType != 0) {
            mQavsdkControl.setNetType(Util.getNetWorkType(this));
        }
        // The starting intent must carry extras holding identifier and selfIdentifier, since
        // getExtras is used without a check.
        Bundle extras = getIntent().getExtras();
        mRecvIdentifier = extras.getString("identifier");// 通知发起识别号
        mSelfIdentifier = extras.getString("selfIdentifier");// 通知接听本地
                                                             // 识别号
        if (mQavsdkControl.getAVContext() != null) {
            // The control binds to the root content view. Without an AV context the activity
            // finishes at once, though the receiver and timer are already running and are stopped
            // in onDestroy.
            mQavsdkControl.onCreate(getApplication(), findViewById(android.R.id.content));
        } else {
            Log.i("AVProgress", "finish---336");
            finish();
        }
        // Set even when finish() was just called above.
        instance = this;
    }

    private void intiReceiver() {
        // Each action registered here matches a branch in the receiver; the registration is undone
        // in onDestroy.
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
        intentFilter.addAction("com.drademex.ACTION_ONLINE_OTHER");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("NET_CHANGE_RECEIVER_UNCONNECTION");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Public two-step exit: an enabled camera is switched off and isExit stops the tick from
     * re-enabling it; with the camera already off, the activity finishes. The hangup button is
     * disabled either way.
     */
    public void exitAvActivity() {
        if (mQavsdkControl.getIsEnableCamera()) {
            isExit = true;
            mQavsdkControl.toggleEnableCamera();
        } else {
            Log.i("AVProgress", "finish---292");
            finish();
        }
        findViewById(R.id.qav_bottombar_hangup).setEnabled(false);
    }

    /**
     * Callback from the first-time hint dialog: clears the first-run flag so gone() will not show
     * the hint again.
     */
    @Override
    public void myClick() {
        app.setAvFirst(false);
        mAvalertDialog.dismiss();
    }

    private void initView() {
        // Stays up until an ENABLE_CAMERA_COMPLETE broadcast dismisses it.
        waitDialogUtil.show("开启房间...");
        // First tick after 3.5 s, then every second. If no MEMBER_CHANGE has arrived by then,
        // current_oline_num is still 0 and the first tick finishes the activity.
        timer.schedule(numTask, 3500, 1000);// 3.5秒在开始被叫人数检测
        layout_control = (RelativeLayout) findViewById(R.id.layout_control);
        gameUp = (Button) findViewById(R.id.game_up);
        gameDown = (Button) findViewById(R.id.game_down);
        gameLeft = (Button) findViewById(R.id.game_left);
        gameRight = (Button) findViewById(R.id.game_right);
        gameUp.setOnClickListener(this);
        gameDown.setOnClickListener(this);
        gameLeft.setOnClickListener(this);
        gameRight.setOnClickListener(this);
        gameUp.setOnTouchListener(this);
        gameDown.setOnTouchListener(this);
        gameLeft.setOnTouchListener(this);
        gameRight.setOnTouchListener(this);

        slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
        menuButton = (Button) findViewById(R.id.menuButton);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        robotVolumeC = (Button) findViewById(R.id.robotVolumeControl);
        robotVolumeC.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        qav_bottom_bar = (RelativeLayout) findViewById(R.id.qav_bottom_bar);
        qav_bottombar_mute = (Button) findViewById(R.id.qav_bottombar_mute);
        qav_bottombar_mute.setOnClickListener(this);
        qav_bottombar_switchcamera = (Button) findViewById(R.id.qav_bottombar_switchcamera);
        qav_bottombar_switchcamera.setOnClickListener(this);
        qav_bottombar_handfree = (Button) findViewById(R.id.qav_bottombar_handfree);
        qav_bottombar_handfree.setOnClickListener(this);
        findViewById(R.id.qav_bottombar_hangup).setOnClickListener(this);
        real_touch = (RelativeLayout) findViewById(R.id.real_touch);
        real_touch.setOnClickListener(this);

        btn_control = (Button) findViewById(R.id.btn_control);
        btn_control.setOnClickListener(this);

    }

    /**
     * ACTION_DOWN sends a start command whose text depends on isBody and the button; ACTION_UP
     * sends the stop. Returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean returnValue = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When Biantai.oneClick() returns true, the press is ignored and false is
                // returned, so this view does not receive the rest of that gesture.
                if (Biantai.oneClick()) {
                    Log.i("coll", "亲，你点的太快了==========");
                    return returnValue;
                }
                // Body mode: if a head command left the head off center, a callback_back command
                // is sent first and isCenter reset before the move command.
                if (isBody) {
                    if (!isCenter) {
                        IMService.getInstance().sendMessage("callback_back");
                        isCenter = true;
                        Log.i("call", "头部不正===回位");
                    }
                    // The press time is recorded only in body mode; in head mode the previous
                    // value stays, which feeds the tap check on release.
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
                } else {
                    // Any head command marks the head as off center, so the next body command
                    // re-centers it first.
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
                // Highlights only the pressed arrow; ACTION_UP restores all four.
                changeButton(MOVE_STATE);
                break;

            case MotionEvent.ACTION_UP:
                MOVE_STATE = 0;
                stop = System.currentTimeMillis();
                // E.g. down at 1000 ms and up at 1200 ms gives 200 < 300, so a background thread
                // sends the stop after 500 ms; a longer press in body mode sends the stop at once,
                // and in head mode sends nothing.
                if ((stop - start) < 300) {
                    // runThread is used only as a Runnable wrapped in a new Thread, so every tap
                    // gets its own thread.
                    new Thread(runThread).start();
                } else {
                    if (isBody) {
                        IMService.getInstance().sendMessage("0|0");
                        Log.i("call", "=============长前进STOP");
                    }
                }
                gameUp.setBackgroundResource(R.drawable.video_up);
                gameDown.setBackgroundResource(R.drawable.video_down);
                gameLeft.setBackgroundResource(R.drawable.video_left_);
                gameRight.setBackgroundResource(R.drawable.video_right);
                break;
            default:
                break;
        }
        return true;
    }

    private void changeButton(int move_state) {
        switch (move_state) {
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

            default:
                break;
        }
    }

    /**
     * Sends the stop command whenever the screen leaves the foreground, so the robot does not keep
     * moving.
     */
    @Override
    protected void onStop() {
        super.onStop();
        IMService.getInstance().sendMessage("0|0");
    }

    @Override
    public void onResume() {
        // Clears the paused flag before resuming the control, so later camera completions attach
        // the local view again; the orientation listener is enabled only if it was created.
        super.onResume();
        app.settUpdate(0);
        mIsPaused = false;
        mQavsdkControl.onResume();
        refreshCameraUI();
        startOrientationListener();
    }

    @Override
    protected void onPause() {
        // Sets the paused flag before pausing the control; camera completions that arrive while
        // paused skip the local view.
        super.onPause();
        mIsPaused = true;
        mQavsdkControl.onPause();
        refreshCameraUI();
        stopOrientationListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer and task are cancelled first, so no tick reaches the handler after teardown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (numTask != null) {
            numTask.cancel();
            numTask = null;
        }

        mQavsdkControl.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        Log.e("memoryLeak", "memoryLeak avactivity onDestroy end");
        Log.d(TAG, "WL_DEBUG onDestroy");

        // The capture thread is told to stop through canRun rather than joined.
        if (inputStreamThread != null) {
            inputStreamThread.canRun = false;
            inputStreamThread = null;
        }
        RmApplication.hasCreateRoom = 0;
    }

    /**
     * True while the bottom bar is shown; gone() flips it between that mode and the robot-control
     * mode.
     */
    private boolean isView = true;
    /**
     * Drives only the switch-camera image; the real camera side is held by the control object.
     */
    private boolean isFrount = true;
    /**
     * Drives only the handfree image.
     */
    private boolean isVoice = true;
    private RelativeLayout qav_bottom_bar;
    /**
     * Chooses whether the arrows send body moves or head moves; btn_control flips it.
     */
    private boolean isBody = true;//身体或者头部

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.real_touch:
                gone();
                break;
            case R.id.robotVolumeControl:
                // The slider shows the last volume the robot reported, and a second tap hides it.
                if (seekBar.isShown()) {
                    seekBar.setVisibility(View.GONE);
                } else {
                    seekBar.setProgress(seekBarProgress);
                    seekBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.qav_bottombar_switchcamera:// 前后置
                // The image flips before the switch is attempted, so it changes even when the
                // switch fails.
                if (isFrount) {
                    qav_bottombar_switchcamera.setBackgroundResource(R.drawable.record_camera_switch_disable);
                    isFrount = false;
                } else {
                    qav_bottombar_switchcamera.setBackgroundResource(R.drawable.record_camera_switch_normal);
                    isFrount = true;
                }
                mQavsdkControl.getIsFrontCamera();
                mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
                refreshCameraUI();
                // A nonzero result clears the in-switch flag so the control is not left marked as
                // mid-switch.
                if (mSwitchCameraErrorCode != 0) {
                    mQavsdkControl.setIsInSwitchCamera(false);
                    refreshCameraUI();
                }
                break;

            case R.id.menuButton:
                // Toggles the side menu and swaps the menu button image between its open and
                // closed forms.
                if (slidingLayout.isLeftLayoutVisible()) {
                    slidingLayout.scrollToRightLayout();
                    menuButton.setBackgroundResource(R.drawable.video_out);
                } else {
                    slidingLayout.scrollToLeftLayout();
                    menuButton.setBackgroundResource(R.drawable.video_in);
                }
                break;

            case R.id.btn_control:// control
                if (isBody) {
                    btn_control.setBackgroundResource(R.drawable.control_head);
                    isBody = false;
                } else {
                    btn_control.setBackgroundResource(R.drawable.control_body);
                    isBody = true;
                }
                break;

            case R.id.qav_bottombar_mute:
                // 麦克风静音
                mMuteCheckable.toggle();
                break;

            case R.id.qav_bottombar_hangup:

                Log.i("AVProgress", "finish---706");

                // Hangup finishes at once, without the camera-off step that exitAvActivity and the
                // back key use.
                finish();

                break;

            case R.id.qav_bottombar_handfree:
                // All audio data callbacks are removed before the output mode is changed.
                AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext().getAudioCtrl();
                avAudioCtrl.unregistAudioDataCallbackAll();
                // 扬声器
                boolean bHandFree = mQavsdkControl.getHandfreeChecked();
                // The output mode is taken from the control's handfree state, the speaker when it
                // is set and the headset otherwise. The isVoice flag only drives the button image
                // and is not synced with that state.
                avAudioCtrl.setAudioOutputMode(bHandFree ? AVAudioCtrl.OUTPUT_MODE_SPEAKER : AVAudioCtrl.OUTPUT_MODE_HEADSET);

                if (isVoice) {
                    qav_bottombar_handfree.setBackgroundResource(R.drawable.av_sound_down);
                    isVoice = false;
                } else {
                    qav_bottombar_handfree.setBackgroundResource(R.drawable.av_sound);
                    isVoice = true;
                }
            default:
                break;
        }

    }

    /**
     * A tap on the video area switches between the normal mode with the bottom bar and the control
     * mode with the arrows. With the side menu open, isView is first set false, so the tap closes
     * the menu and lands in the branch that shows the bottom bar.
     */
    private void gone() {
        if (seekBar.isShown()) {
            seekBar.setVisibility(View.GONE);
        }
        if (slidingLayout.isLeftLayoutVisible()) {
            slidingLayout.scrollToRightLayout();
            menuButton.setBackgroundResource(R.drawable.video_out);

            isView = false;
        }
        if (isView) {
            qav_bottom_bar.setVisibility(View.GONE);
            layout_control.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
            // Posts message 0, which the handler's case 0 ignores.
            handler.sendEmptyMessage(0);

            // Hangup is disabled while the control layer is shown and re-enabled when the bottom
            // bar returns.
            findViewById(R.id.qav_bottombar_hangup).setEnabled(false);
            isView = false;
            // 第一次进入时显示提示
            boolean isShowDialog = app.getAvFirst();
            if (isShowDialog) {
                mAvalertDialog = new AvalertDialog();
                mAvalertDialog.show(AvActivity.this);
                mAvalertDialog.setClickLister(AvActivity.this);
            }

        } else {
            layout_control.setVisibility(View.GONE);
            qav_bottom_bar.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            findViewById(R.id.qav_bottombar_hangup).setEnabled(true);
            isView = true;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ON_CAMERA_FAILED:
                dialog = Util.newErrorDialog(AvActivity.this, R.string.on_camera_failed);
                break;
            case DIALOG_OFF_CAMERA_FAILED:
                dialog = Util.newErrorDialog(AvActivity.this, R.string.off_camera_failed);
                break;
            case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
                dialog = Util.newErrorDialog(AvActivity.this, R.string.switch_front_camera_failed);
                break;
            case DIALOG_SWITCH_BACK_CAMERA_FAILED:
                dialog = Util.newErrorDialog(AvActivity.this, R.string.switch_back_camera_failed);
                break;
            case DIALOG_AT_ON_EXTERNAL_CAPTURE_FAILED:
                dialog = Util.newErrorDialog(AvActivity.this, R.string.on_external_capture_failed);
                break;
            case DIALOG_AT_OFF_EXTERNAL_CAPTURE_FAILED:
                dialog = Util.newErrorDialog(AvActivity.this, R.string.off_external_capture_failed);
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

    // 读取摄像头状态，界面上没有对应的控件需要刷新
    private void refreshCameraUI() {
        mQavsdkControl.getIsEnableCamera();
        mQavsdkControl.getIsFrontCamera();
        mQavsdkControl.getIsInOnOffCamera();
        mQavsdkControl.getIsInSwitchCamera();
        mQavsdkControl.getIsInOnOffExternalCapture();
    }

    /**
     * Maps sensor angles to one of four rotations for the control object. Changes under 20 degrees
     * from the last accepted angle are ignored, and on tablets the angle is shifted back by 90
     * degrees.
     */
    class VideoOrientationEventListener extends OrientationEventListener {

        boolean mbIsTablet = false;

        /**
         * Starts negative so the first known reading is accepted without the 20-degree check.
         */
        int mLastOrientation = -25;

        public VideoOrientationEventListener(Context context, int rate) {
            super(context, rate);
            mbIsTablet = PhoneStatusTools.isTablet(context);
        }

        /*
         * 这里的 orientation 是角度值，范围是 0 到 359，未知时为 -1
         */
        @Override
        public void onOrientationChanged(int orientation) {
            // An unknown reading stores -1, so the next known angle is accepted unconditionally.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                mLastOrientation = orientation;
            else {
                // First reading after start or an unknown one: e.g. 100 is stored as is, with no
                // tablet shift, and maps to 90.
                if (mLastOrientation < 0)
                    mLastOrientation = 0;
                else {
                    // E.g. last 100 and new 110 differ by 10 and are ignored; a new 130 differs by
                    // 30 and is used.
                    if (orientation - mLastOrientation < 20 && orientation - mLastOrientation > -20)
                        return;
                    else if (mbIsTablet) {// 平板做矫正
                        // Tablet example: 30 becomes -60, then 300, which maps to 270.
                        orientation -= 90;
                        if (orientation < 0)
                            orientation += 360;
                    }
                }
                mLastOrientation = orientation;

                // Bands: above 314 or below 45 gives 0, 45 to 134 gives 90, 135 to 224 gives 180,
                // and 225 to 314 gives 270.
                if (orientation > 314 || orientation < 45) {
                    if (mQavsdkControl != null)
                        mQavsdkControl.setRotation(0);// 竖屏
                    mRotationAngle = 0;
                } else if (orientation > 44 && orientation < 135) {
                    if (mQavsdkControl != null)
                        mQavsdkControl.setRotation(90);
                    mRotationAngle = 90;
                } else if (orientation > 134 && orientation < 225) {
                    if (mQavsdkControl != null)
                        mQavsdkControl.setRotation(180);
                    mRotationAngle = 180;
                } else {
                    if (mQavsdkControl != null)
                        mQavsdkControl.setRotation(270);
                    mRotationAngle = 270;
                }
            }
        }
    }

    void registerOrientationListener() {
        // Created at most once, at UI sensor rate; the start and stop methods act only after it
        // exists.
        if (mOrientationEventListener == null)
            mOrientationEventListener = new VideoOrientationEventListener(super.getApplicationContext(),
                    SensorManager.SENSOR_DELAY_UI);
    }

    void startOrientationListener() {
        if (mOrientationEventListener != null)
            mOrientationEventListener.enable();
    }

    void stopOrientationListener() {
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
    }

    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // The first back press exits in two steps like exitAvActivity and is consumed;
                // repeated presses and other keys go to the default handling.
                if (event.getRepeatCount() == 0) {
                    if (mQavsdkControl.getIsEnableCamera()) {
                        isExit = true;
                        mQavsdkControl.toggleEnableCamera();
                    } else {
                        Log.i("AVProgress", "finish---974");

                        finish();
                    }
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "seekid:" + seekBar.getId() + ", progess" + progress);
        IMService.getInstance().sendMessage("volume:"+progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * False after a head command; the next body press sends callback_back and sets it true.
     */
    public boolean isCenter = true;// 头部是否中心
    private Thread runThread = new Thread() {
        // Waits 500 ms, then sends the stop command on this background thread, giving a short tap
        // a brief move.
        public void run() {
            try {
                Thread.sleep(500);
                IMService.getInstance().sendMessage("0|0");
                Log.i("call", "=============短前进STOP");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts at 0 and is updated by MEMBER_CHANGE; the tick finishes the activity while it is
     * below 2.
     */
    int current_oline_num;// 当前在房间的人数
    /**
     * Set only by the exit paths and never cleared, so once exiting, the tick no longer re-enables
     * the camera.
     */
    private boolean isExit = false;// 退出时已关闭摄像头
    /**
     * The timer thread only posts NUM_NULL, so camera changes and finish() run on the main thread.
     */
    Timer timer = new Timer();
    TimerTask numTask = new TimerTask() {
        @Override
        public void run() {
            Log.i("call", "每秒一次，监听当前在线人数");
            handler.sendEmptyMessage(NUM_NULL);
        }
    };

    /**
     * Created on the main thread as a field initializer, so its messages run there alongside the
     * receiver.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NUM_NULL:// 每秒检测当前的在线人数

                    // On every tick this turns the camera on if it is off, unless an exit path
                    // (back key, exitAvActivity, no members) switched it off.
                    if (!isExit && !mQavsdkControl.getIsEnableCamera()) {
                        mQavsdkControl.toggleEnableCamera();
                    }

                    // E.g. a count of 1 (this device only) cancels the task and finishes; the
                    // timer itself is cancelled in onDestroy.
                    if (current_oline_num < 2) {
                        Log.i("call", "当前在线人数小于2人，默认对方下线，关闭程序==" + current_oline_num);
                        if (numTask != null) {
                            numTask.cancel();
                            numTask = null;
                        }
                        Log.i("AVProgress", "finish---958");
                        finish();
                    }

                    break;
                case 0:

                    break;
            }
        }
    };

    /**
     * Source chosen in MEMBER_ADD: 1 for camera video, 2 for screen video.
     */
    private int mSelectedVideoSrcType = 0;

    /**
     * Identifier last passed to setForceView; it keeps repeated MEMBER_ADD broadcasts from
     * re-requesting the same view.
     */
    private String currentId = "";
}
