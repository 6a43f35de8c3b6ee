/*
 * Shows saved phrases from the local ContentHello table in a list and sends any tapped phrase
 * through OrderSend with the "reemances_" prefix. The add, modify, delete and clear actions write
 * to the table, and each successful write calls populateDataFromDB to reload the list. A long
 * press on the speak button starts speech recognition. Touch moves then switch between recording
 * and want-cancel states, and releasing stops it. A timer thread counts mTime in 0.1 s steps while
 * isRecording holds and stops recording after about 7 s. SpeechUtil reports volume, recognized
 * text and errors back through the listener methods at the end of the class.
 */
package com.drademex.activity.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.More_MainActivity;
import com.drademex.adapter.ContentAdapter;
import com.drademex.entity.ContentHello;
import com.drademex.recognition.SpeechUtil;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.OrderSend;
import com.drademex.view.AudioRecordDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class AddTextActivity extends BaseActivity implements View.OnClickListener,SpeechUtil.MySpeechListener{

    private Button btn_speak;
    private EditText editText;
    private Dialog mDialog;
    private String content;
    private TextView mTextAdd,mTextMore,voice_text;
    private ImageView mTextBack;
    private ListView mListView;
    private List<ContentHello> datas;
    private ContentAdapter adapter;
    /**
     * Row index captured when the context menu opens; onContextItemSelected reads it to pick the
     * row to delete or modify.
     */
    private int currentPosition;
    SpeechUtil speechUtil;
    private int WIDTH, HEIGHT;
    private AudioRecordDialog dialogManager;
    private Animation anima_alpha;
    /**
     * Seconds of recording so far, advanced by the timer thread and zeroed only in resetState.
     */
    private float mTime;
    /**
     * Set true only when MSG_AUDIO_PREPARED is handled; the timer loop runs while it stays true.
     */
    private boolean isRecording = false;// 是否正在录音
    /**
     * Extra margin in pixels allowed above and below the vertical range in wantCancel before a
     * drag counts as a cancel.
     */
    private static final int DISTANCE_CANCEL_Y = 150;
    private static final int STATE_NORMAL = 1;// 正常状态
    private static final int STATE_RECORDING = 2;// 录音状态
    private static final int STATE_WANT_CANCEL = 3;// 取消状态
    private static final int MSG_AUDIO_PREPARED = 272;
    private final int MSG_DIALOG_DISMISS=273;
    private static final int ADAPTER_UPDATE=0;
    /**
     * One of the three STATE_ values; changeState keeps the button background in step with it.
     */
    private int currentState = STATE_NORMAL;// 当前状态，默认正常

    /**
     * Seeded into the table on first entry with type "DEL_TYPE", so the clear action removes them
     * along with user-added rows.
     */
    private String[] hellos={
            "我是萌萌的小曼，你叫设么名字呢？",
            "认识你很高兴，你愿意和我做朋友吗？",
            "你真帅，我认识的人中就属你最帅",
            "1=1,2=2,3=3,请问5=多少？",
            "今天天气真好，我们出去约会吧，我一定会打扮的漂漂亮亮的"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        // onDestroy sets this flag to false, so later creations skip seeding while the flag stays
        // false.
        boolean isFirstEntry = RmApplication.getInstance().getLoginFirst();
        if (isFirstEntry) {
            for (int i = 0; i < hellos.length; i++) {
                ContentHello contenthello = new ContentHello();
                contenthello.setContent(hellos[i]);
                contenthello.setType("DEL_TYPE");
                boolean isSave = contenthello.save();
                System.out.println("====添加数据库成功 = " + isSave);
            }
        }
        // initView must run first because addListener attaches listeners to btn_speak, which
        // initView looks up.
        initView();
        addListener();
    }

    /**
     * 获取屏幕的高度
     */
    @Override
    protected void onResume() {
        super.onResume();
        // HEIGHT is the screen height and bounds the vertical cancel check in wantCancel; it is
        // refreshed on every resume.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;

    }

    private void initView() {
        speechUtil = new SpeechUtil(this);
        // This activity receives the voiceNum, recognition and errorSpeech callbacks.
        speechUtil.setOnRegListener(this);
        dialogManager =new AudioRecordDialog(this);
        // Fade from fully visible to invisible over 3 s, played on voice_text after each
        // recognition result.
        anima_alpha = new AlphaAnimation(1.0f,0.0f);
        anima_alpha.setDuration(3000);

        voice_text = (TextView) findViewById(R.id.voice_text);
        btn_speak = (Button) findViewById(R.id.btn_speak);
        mListView = (ListView) findViewById(R.id.list_all_content);
        mTextAdd = (TextView) findViewById(R.id.text_content_add);
        mTextBack = (ImageView) findViewById(R.id.guide_backup_img);
        mTextMore = (TextView) findViewById(R.id.more_guide);
        // Lets a long press on a list row open the menu built in onCreateContextMenu.
        registerForContextMenu(mListView);
        mTextAdd.setOnClickListener(this);
        mTextBack.setOnClickListener(this);
        mTextMore.setOnClickListener(this);
        datas = new ArrayList<>();
        adapter = new ContentAdapter(datas, this);
        mListView.setAdapter(adapter);

        // The load is asynchronous, so the list stays empty until the worker thread posts its
        // rows.
        populateDataFromDB();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // datas is the same list the adapter shows, so the tapped position maps directly
                // to its row.
                String sendText = datas.get(position).getContent();
                OrderSend.sendOrder("reemances_"+sendText);
            }
        });
    }

    private void addListener() {

        btn_speak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN://按下时，停止识别
                        // Any recognition still running is halted before a new press can begin
                        // recording.
                        OrderSend.sendOrder("stop_recognize");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves before the long press has started recording leave the state
                        // unchanged.
                        if(isRecording){
                            if (wantCancel(x, y)) {
                                changeState(STATE_WANT_CANCEL);
                                dialogManager.stateWantCancel();
                            } else {
                                changeState(STATE_RECORDING);
                                dialogManager.stateRecording();
                            }
                            break;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        dialogManager.dismissDialog();
                        // A release before recording starts (mTime still 0), or with under one
                        // second recorded, shows the "too short" state and then hides it 100 ms
                        // later via MSG_DIALOG_DISMISS.
                        if (mTime < 1) {
                            dialogManager.stateLengthShort();
                            mHanlder.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS,100);
                        } else if (currentState == STATE_RECORDING) {
                            dialogManager.dismissDialog();//取消录音的动画

                        } else if (currentState == STATE_WANT_CANCEL) {
                            dialogManager.dismissDialog();//取消语音的动画
                            speechUtil.cancelRecong();
                        }
                        // stopRecord ends recognition and clears isRecording, so the timer thread
                        // exits within one 100 ms tick.
                        stopRecord();
                        // resetState puts the button back to normal and zeroes mTime so the next
                        // press measures from zero.
                        resetState();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's long-click
                // detection still runs and can fire onLongClick.
                return false;
            }
        });

        btn_speak.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("===========");
                voice_text.setText("");
                // isRecording is still false at this point, so changeState only swaps the
                // background; the handler then shows the dialog and starts the timer.
                changeState(STATE_RECORDING);
                mHanlder.sendEmptyMessage(MSG_AUDIO_PREPARED);
                speechUtil.startRecong();
                // Consuming the long click keeps a normal click from also firing on release.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_content_add:
                initDialog();
                break;
            case R.id.guide_backup_img:
                finish();
                break;
            case R.id.more_guide:
                startActivity(new Intent(this, More_MainActivity.class));
                break;

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.conent_menu,menu);
        // The position comes from the AdapterContextMenuInfo of the pressed row.
        currentPosition=((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_delete:
                // Deletes every row whose content matches the selected text, so duplicates go
                // together; with zero deleted the list is not reloaded.
                int n = DataSupport.deleteAll(ContentHello.class,"content=?",datas.get(currentPosition).getContent());
                if(n!=0){
                    populateDataFromDB();
                }
                break;
            case R.id.action_modify:
                String modify = datas.get(currentPosition).getContent();
                initModifyDialog(modify);
                break;

            case R.id.action_clear:
                // Removes only rows of type "DEL_TYPE", which covers the seeded phrases and those
                // added through initDialog.
                int cleared = DataSupport.deleteAll(ContentHello.class, "type = ?", "DEL_TYPE");
                if(cleared!=0){
                    populateDataFromDB();
                }
                MyLog.i("sql","cleared="+cleared);
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * 从本地数据库获取数据提供给ListView加载
     */
    public void populateDataFromDB(){
        // Read on a worker thread; the shown list is refilled and the adapter told on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are collected in a local list, so datas is touched only on the UI thread.
                final List<ContentHello> rows = new ArrayList<>();
                Cursor cursor =null;
                try {
                    // 查询 ContentHello 表里面所有的数据。
                    cursor = Connector.getDatabase().rawQuery("select * from ContentHello order by id", null);
                    if(cursor.moveToFirst()){
                        do{
                            ContentHello contenthello = new ContentHello();
                            String content = cursor.getString(cursor.getColumnIndex("content"));
                            contenthello.setContent(content);
                            rows.add(contenthello);
                        }while(cursor.moveToNext());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(cursor!=null){
                        cursor.close();
                    }
                    // Posted from finally, so after a query failure the list is still replaced
                    // with whatever rows were read, possibly none.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            datas.addAll(rows);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 修改添加的文本内容
     * @param word_content  修改之前的文本内容作为修改的条件
     */
    private void initModifyDialog(final String word_content) {
        mDialog = new Dialog(this,R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_add,null,false);
        mDialog.setContentView(view);
        editText = view.findViewById(R.id.edit_text_add_content);
        // The old text fills the field and also serves as the match condition for the update.
        editText.setText(word_content);

        Button mBtnSure = view.findViewById(R.id.btn_dialog_add_sure);
        Button mBtnCancel = view.findViewById(R.id.btn_dialog_add_cancle);

        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = editText.getText().toString();
                // Input that is blank after trimming is rejected with a toast, and the dialog
                // stays open; accepted text is stored untrimmed.
                if(content.trim()!=null&&!content.trim().equals("")){
                    ContentHello contenthello = new ContentHello();
                    contenthello.setContent(content);
                    // 返回受影响的行数
                    int updated = contenthello.updateAll("content=?",word_content);
                    if(updated!=0){
                        populateDataFromDB();
                    }
                    MyLog.i("sql","升级返回值 = "+updated);
                    mDialog.dismiss();
                }else{
                    MyToastView.getInstance().Toast(AddTextActivity.this,"添加失败，内容不能为空");
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    private void initDialog() {
        mDialog = new Dialog(this,R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_add,null,false);
        editText = view.findViewById(R.id.edit_text_add_content);
        mDialog.setContentView(view);

        Button mBtnSure = view.findViewById(R.id.btn_dialog_add_sure);
        Button mBtnCancel = view.findViewById(R.id.btn_dialog_add_cancle);

        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = editText.getText().toString();
                if(content.trim()!=null&&!content.trim().equals("")){
                    ContentHello contenthello = new ContentHello();
                    contenthello.setContent(content);
                    contenthello.setType("DEL_TYPE");
                    // Saves only if no row with the same content exists. A duplicate returns false
                    // and the dialog closes without a reload.
                    boolean isSave = contenthello.saveIfNotExist("content=?",content);
                    if(isSave){
                        populateDataFromDB();
                    }
                    mDialog.dismiss();
                }else{
                    MyToastView.getInstance().Toast(AddTextActivity.this,"添加失败，内容不能为空");
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }


    /**
     * 更改状态
     */
    private void changeState(int state) {
        // Repeated calls with the current state do nothing, so the many MOVE events don't keep
        // resetting backgrounds or dialog states.
        if (currentState != state) {
            currentState = state;
            switch (state) {
                case STATE_NORMAL:
                    btn_speak.setBackgroundResource(R.drawable.btn_text_speak_up);
                    break;
                case STATE_RECORDING:
                    btn_speak.setBackgroundResource(R.drawable.btn_text_speak_down);
                    // This branch reaches the dialog only on a drag back from want-cancel; at
                    // long-press time isRecording is still false.
                    if (isRecording) {
                        dialogManager.stateRecording();
                    }
                    break;
                case STATE_WANT_CANCEL:
                    btn_speak.setBackgroundResource(R.drawable.btn_text_speak_up);
                    dialogManager.stateWantCancel();
                    break;

            }
        }
    }

    /**
     * Built during field initialization on the activity's thread, so its messages run on the UI
     * thread.
     */
    private Handler mHanlder = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_AUDIO_PREPARED:
                    // Recording is marked active here, and the timer thread is started only after
                    // that, so its loop condition holds when it begins.
                    dialogManager.showDialog();
                    isRecording = true;
                    new Thread(getVolumeRunnable).start();
                    break;
                case ADAPTER_UPDATE:
                    System.out.println("=====3333======"+datas.size());
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_DIALOG_DISMISS:
                    dialogManager.dismissDialog();
                    break;
            }
        }
    };

    //录音计时线程，超过7秒自动停止录音
    private Runnable getVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    // About 70 ticks of 0.1 s reach 7.0; on the next tick mTime exceeds 7.0, and
                    // stopRecord clears isRecording so the loop ends. mTime keeps its value until
                    // resetState runs on release.
                    mTime+=0.1f;
                    if(mTime>7.0f){
                        dialogManager.dismissDialog();
                        stopRecord();
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 停止录音
     */
    public void stopRecord() {
        speechUtil.stopRecong();
        isRecording = false;
    }

    public void updateTex(String txt){
        //更新语音转换的文字
        voice_text.setText(txt);
    }

    /**
     * 判断是否取消状态
     */
    private boolean wantCancel(int x, int y) {
        // getX and getY are relative to the button. With HEIGHT 1920, x=350 cancels, x=50 with
        // y=-200 cancels, and x=50 with y=20 keeps recording.
        boolean isCancel = true;
        MyLog.i("touch","===x = "+x+" // y = "+y);
        if (x < -100 || x > 300) {
            MyLog.i("touch","x==========================================");
        } else if (y < -DISTANCE_CANCEL_Y || y > HEIGHT+DISTANCE_CANCEL_Y) {
            MyLog.i("touch","y==========================================");
        } else {
            isCancel = false;
        }
        return isCancel;
    }

    private void resetState() {
        // isRecording is cleared here as well as in stopRecord, so the timer loop ends even if
        // stopRecord was skipped.
        isRecording = false;
        changeState(STATE_NORMAL);
        mTime = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(speechUtil!=null){
            speechUtil.onDestroy();
        }
        // Clears the first-entry flag so the sample phrases are not seeded again while it stays
        // false.
        RmApplication.getInstance().setLoginFirst(false);
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void voiceNum(int voiceNum) {
        // The recognizer's volume level is shown in the record dialog.
        dialogManager.updateVolumeLevel(voiceNum);
    }

    @Override
    public void recognition(String desc) {
        voice_text.setText(desc);
        // A recognized phrase is sent with the same prefix as a tapped list row.
        OrderSend.sendOrder("reemances_"+desc);
        voice_text.startAnimation(anima_alpha);
        anima_alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the faded text once the 3 s animation ends, ready for the next result.
                voice_text.setText("");
            }
        });
    }

    @Override
    public void errorSpeech(String desc) {
        // Recognition errors only raise a toast; the recording state is left to the touch and
        // timer logic.
        MyToastView.getInstance().Toast(this,desc);
    }
}
