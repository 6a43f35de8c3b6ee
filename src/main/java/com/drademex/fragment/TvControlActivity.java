/*
 * A TV remote screen that turns button presses and speech into text codes sent through IMService.
 * Taps map to one-shot codes via onClick, while arrow and volume buttons repeat their code once a
 * second on a Timer for as long as they are held. Every code goes through sendCode, whose shared
 * preTime throttles taps and timer repeats alike. Long-pressing the mic posts MSG_AUDIO_PREPARED
 * to show the recording dialog and start a timing thread. The mic touch listener then tracks
 * drag-to-cancel and finishes or cancels recognition on release, and results arrive through the
 * SpeechUtil.MySpeechListener callbacks.
 */
package com.drademex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.business.RobotDoBusiness;
import com.drademex.recognition.SpeechUtil;
import com.drademex.service.IMService;
import com.drademex.util.MyToastView;
import com.drademex.util.OrderSend;
import com.drademex.util.media.PlayerUtil;
import com.drademex.view.AudioRecordDialog;
import com.drademex.view.RippleTextView;
import com.drademex.view.TvControlView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TvControlActivity extends BaseActivity implements SpeechUtil.MySpeechListener, View.OnLongClickListener,View.OnClickListener,View.OnTouchListener{
    private ImageButton btn_tv_mic;
    private ImageView iv_back;
    private Button btn_tv_back,btn_tv_menu,btn_voice_add,btn_voice_requ;
    private CheckBox btn_voice_close;
    Button btn_tv_up,btn_tv_left,btn_tv_down,btn_tv_right,btn_ok,btn_tv_on;
    MyTask task;
    Timer timer;
    /**
     * Container restyled together with the pressed button; it is set on ACTION_DOWN and kept so
     * the matching ACTION_UP restores the same container.
     */
    View parent = null;
    int mm = 0;
    String TAG=TvControlActivity.class.getName();
    PlayerUtil playerUtil;
    private RippleTextView ripp_home;
    private AudioRecordDialog dialogManager;
    private RelativeLayout rela_control_bg;
    private LinearLayout lin_vol_bg;
    // 录音时长（秒）
    private float mTime;

    /**
     * Minimum gap between sent codes, in seconds; sendCode multiplies it by 1000 to compare with
     * millisecond timestamps.
     */
    private float interval=0.9f;
    /**
     * Repeat period of a held button, in seconds, turned into milliseconds when the timer is
     * scheduled.
     */
    private long taskPeriod=1;
    TextView tv_content_under;
    boolean isTrue;
    SpeechUtil mSpeechUtil;
    //控制滑动y轴的距离
    private static final int DISTANCE_CANCEL_Y = 150;
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int CLOSE_VIDEO=151;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvcontroll);
        initView();
        addMicListener();
    }
    /**
     * Builds the speech helper, sound player and recording dialog before wiring views. Plain
     * buttons use the click handler, arrow and volume buttons use the touch handler so they can
     * repeat, and the mic gets both click and long-click here plus a touch listener in
     * addMicListener.
     */
    private void  initView(){
        mSpeechUtil = new SpeechUtil(this);
        mSpeechUtil.setOnRegListener(this);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        playerUtil=new PlayerUtil(this,"");
        dialogManager = new AudioRecordDialog(this);
        tv_content_under = (TextView) findViewById(R.id.tv_content_under);
        btn_voice_close=(CheckBox)findViewById(R.id.btn_voice_close);
        btn_voice_requ=(Button)findViewById(R.id.btn_voice_requ);
        btn_voice_add=(Button)findViewById(R.id.btn_voice_add);
        btn_tv_on=(Button)findViewById(R.id.btn_onoff);
        btn_tv_up=(Button)findViewById(R.id.btn_tv_up);
        btn_tv_down=(Button)findViewById(R.id.btn_tv_down);
        btn_tv_left=(Button)findViewById(R.id.btn_tv_left);
        btn_tv_right=(Button)findViewById(R.id.btn_tv_right);
        btn_ok=(Button)findViewById(R.id.btn_ok);
        btn_tv_back=(Button)findViewById(R.id.btn_tv_back);
        btn_tv_menu=(Button)findViewById(R.id.btn_tv_menu);
        rela_control_bg=(RelativeLayout)findViewById(R.id.rela3);
        lin_vol_bg=(LinearLayout)findViewById(R.id.lin_vol_bg);
        btn_tv_mic=(ImageButton)findViewById(R.id.btn_tv_mic);
        btn_tv_mic.setOnClickListener(this);
        btn_tv_mic.setOnLongClickListener(this);
        btn_tv_on.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_tv_back.setOnClickListener(this);
        btn_voice_close.setOnClickListener(this);
        btn_tv_menu.setOnClickListener(this);
        btn_voice_add.setOnTouchListener(this);
        btn_voice_requ.setOnTouchListener(this);
        btn_tv_up.setOnTouchListener(this);
        btn_tv_down.setOnTouchListener(this);
        btn_tv_left.setOnTouchListener(this);
        btn_tv_right.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // Plays the feedback sound before the id is checked, so every clicked view, including the
        // back icon, gets it.
        playerUtil.playNotification();
        String msg="";
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_onoff:
                msg="tv_onoff";
                break;
            case R.id.btn_voice_close:
                msg="tv_volclose";
                break;
            case R.id.btn_ok:
                msg="tv_playpause";
                break;
            case R.id.btn_tv_back:
                msg="tv_back";
                break;
            case R.id.btn_tv_menu:
                msg="tv_menu";
                break;
            default:
                break;
        }
        // An id with no case leaves msg empty, and that empty string is still passed to sendCode.
        sendCode(msg);
    }
    private void addMicListener(){
        // Returns false so the button still receives its click and long-click, and it is the
        // long-click that starts recording.
        btn_tv_mic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Drag checks run only after the handler has set isRecording, so moves
                        // made before the dialog appears change nothing.
                        if (isRecording) {
                            //根据x,y的坐标，判断是否想要取消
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
                    case MotionEvent.ACTION_UP: {
                        dialogManager.dismissDialog();// 关闭dialog
                        // mTime counts in 0.1 s steps from the volume thread; a recording under 1
                        // s (or a release before it starts) is treated as too short, and the dialog
                        // closes 100 ms later.
                        if (mTime < 1.0f) {
                            dialogManager.stateLengthShort();
                            mHanlder.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 100);
                        } else if (currentState == STATE_RECORDING) {// 正常录制结束
                            dialogManager.dismissDialog();
                        } else if (currentState == STATE_WANT_CANCEL) {
                            dialogManager.dismissDialog();
                            // Cancels recognition only when the finger was released in the cancel
                            // zone; the stopRecord call below runs in every case.
                            mSpeechUtil.cancelRecong();
                        }
                        stopRecord();//停止录音
                        resetState();// 恢复按钮状态
                        break;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Coordinates are relative to the mic button. Any x outside 0 to screen width means cancel;
     * inside that range, y must pass the 150 px margin. For example, y = -200 cancels and y = -100
     * does not.
     */
    private boolean wantCancel(int x, int y) {
        boolean flag=false;
        int WIDTH= app.getWidthPixels();
        int HEIGHT=app.getHeiPixels();
        Log.i("touch", "x = " + x + "   /y = " + y+ "//WIDTH = "+WIDTH+"//"+HEIGHT);
        if(x >= 0 && x <= WIDTH){
            if(y < -DISTANCE_CANCEL_Y || y > HEIGHT +DISTANCE_CANCEL_Y){
                Log.i("touch", "y====================");
                flag=true;
            }
            else{
                flag=false;
            }
        }else{
            Log.i("touch", "x ======================");
            flag=true;
        }
        return flag;
    }
    // 恢复标志位
    private void resetState() {
        // Clears mTime as well, so the next recording's short-length check starts from zero.
        isRecording = false;
        changeState(STATE_NORMAL);
        mTime = 0;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action=event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Any earlier repeat timer is stopped first, so pressing a second button never
                // leaves two timers sending codes.
                if(timer!=null) {
                    timer.cancel();
                }
                if(task!=null){
                    task.cancel();
                }
                String code_info="";
                switch (v.getId()){
                    case R.id.btn_voice_requ:
                        parent = lin_vol_bg;
                        code_info="tv_volreduce";
                        break;
                    case R.id.btn_voice_add:
                        code_info="tv_voladd";
                        parent = lin_vol_bg;
                        break;
                    case R.id.btn_tv_up:
                        parent = rela_control_bg;
                        code_info="tv_pointup";
                        break;
                    case R.id.btn_tv_left:
                        parent = rela_control_bg;
                        code_info="tv_pointleft";
                        break;
                    case R.id.btn_tv_right:
                        parent = rela_control_bg;
                        code_info="tv_pointright";
                        break;
                    case R.id.btn_tv_down:
                        parent = rela_control_bg;
                        code_info="tv_pointdown";
                        break;
                    default:
                        break;
                }
                // A view with no case keeps the previous parent and an empty code, which is then
                // repeated like any other.
                TvControlView.ChangeStyle(parent, v, true);
                // A daemon timer with a zero delay sends the code at once and then every
                // taskPeriod seconds until ACTION_UP.
                timer=new Timer(true);
                task =new MyTask(code_info);
                timer.schedule(task,0,taskPeriod*1000);
                break;
            case MotionEvent.ACTION_UP:
                TvControlView.ChangeStyle(parent, v, false);
                if(timer!=null) {
                    timer.cancel();
                }
                if(task!=null){
                    task.cancel();
                }
                break;
        }
        // Returning true consumes the gesture, so these buttons never fire onClick; held
        // repetition is their only input.
        return true;
    }

    private long preTime=0;
    /**
     * Throttles outgoing codes to one per interval*1000 ms (0.9 s). The first call sends and
     * stamps preTime; a later call within 0.9 s shows a toast instead of sending.
     */
    public void sendCode(String code){
        if (preTime==0){
            // Timestamps come from the wall clock in milliseconds.
            preTime=(new Date()).getTime();
            IMService.getInstance().sendMessage(code);
        }else{
            long curTime=(new Date()).getTime();
            long delTime=curTime-preTime;
            if (delTime<interval*1000){
                // sendCode is also called from MyTask on the timer thread, so the toast is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastView.getInstance().Toast(TvControlActivity.this,"频率不要太快噢，亲");
                    }
                });
            }else {
                IMService.getInstance().sendMessage(code);
                preTime=0;
            }
            // preTime is restamped on every call, sent or not, so the gap is measured from the
            // last attempt. Calls at 0, 500 and 1300 ms send once at 0, then toast twice (500 and
            // 800 ms gaps), because each blocked call pushes the window on.
            preTime=curTime;
        }

    }
    /**
     * Runs on the Timer's background thread: each tick plays the sound and passes its fixed code
     * through the throttle. A 1 s period against a 0.9 s interval lets a steady hold send on every
     * tick.
     */
    class MyTask extends TimerTask {
      String sendCode;
        public MyTask(String sendCode) {
            this.sendCode=sendCode;
        }
        @Override
        public void run() {
            playerUtil.playNotification();
            sendCode(sendCode);
        }
    }
    /**
     * Clearing isRecording also ends the loop in getVolumeRunnable.
     */
    public void stopRecord(){
        mSpeechUtil.stopRecong();
        isRecording = false;
    }
    public void startRecord(){
        mSpeechUtil.startRecong();
    }
    //   声音录音
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_CANCEL = 3;
    private static final int MSG_DIALOG_DISMISS = 0x111;
    private boolean isRecording=false;
    private int currentState = STATE_NORMAL;
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            case R.id.btn_tv_mic:
                // isRecording is still false here, so changeState only records the state; the
                // dialog is updated once the handler has shown it.
                changeState(STATE_RECORDING);
                mHanlder.sendEmptyMessage(MSG_AUDIO_PREPARED);
                // Sends a stop_recognize order through OrderSend before local recognition starts.
                OrderSend.sendOrder("stop_recognize");
                startRecord();
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Runs on the thread that created the activity, so the dialog is shown and hidden there while
     * the timing loop runs on its own thread.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    dialogManager.showDialog();
                    isRecording = true;
                    // A new timing thread starts on each prepared message and runs until
                    // isRecording turns false.
                    new Thread(getVolumeRunnable).start();
                    break;
                case MSG_DIALOG_DISMISS:
                    dialogManager.dismissDialog();
                    break;
            }
        }
    };
//    录音计时，超过7秒自动停止
    private Runnable getVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass adds 0.1 to mTime after a 100 ms sleep, so mTime goes past 7 after about 7
            // s; the dialog is then closed and recording stopped, which also ends this loop.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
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

    //根据当前状态改变界面转语音输入的时候界面显示
    private void changeState(int state) {
        // Repeated calls with the same state do nothing, so ACTION_MOVE events do not keep
        // redrawing the dialog through this method.
        if (currentState != state) {
            currentState = state;
            switch (state) {
                case STATE_NORMAL:
                    break;
                case STATE_RECORDING:
                    if (isRecording) {
                        dialogManager.stateRecording();
                    }
                    break;
                case STATE_WANT_CANCEL:
                    dialogManager.stateWantCancel();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void recognition(String mesg) {
        String actionName="distinguish";
        // A result containing 关机 returns early and shows no toast; a result with both 我 and 看 runs
        // under the distinguish action, and any other result under tv_mic.
        if(mesg.contains("关机")){
            return;
        }
        else if(mesg.contains("我")&&mesg.contains("看")){
            RobotDoBusiness.runBusiness(mesg, actionName);
        }
        else{
            RobotDoBusiness.runBusiness(mesg, "tv_mic");
        }
        MyToastView.getInstance().Toast(this,mesg);

    }

    @Override
    public void errorSpeech(String result) {
        MyToastView.getInstance().Toast(this,result);
    }

    @Override
    public void voiceNum(int voiceNum) {
        // Passes the recognizer's volume reading to the dialog's level display while recording.
        dialogManager.updateVolumeLevel(voiceNum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech helper; it can be null only if the activity is destroyed before
        // initView runs.
        if (mSpeechUtil!=null)
            mSpeechUtil.onDestroy();
    }
}
