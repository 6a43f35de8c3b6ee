/*
 * Shows a full-screen reward prompt for one task, even over the lock screen, built from the
 * "content" and "type_num" extras of its starting intent. The task name picks the image. The
 * confirm button opens RewardActivity in a new task and closes this screen, while cancel or the
 * back key only closes it. On destroy the screen removes itself from ActivityCollector.
 */
package com.drademex.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.fragment.reward.RewardActivity;
import com.drademex.util.ActivityCollector;

public class RewardDialogActivity extends BaseActivity {

    private TextView tv_work_name;
    private TextView tv_shengyu;
    private Button login, cancel;
    private ImageView iv_reward_recevier;

    public static final String FORCE_LOGOUT = "com.jc.force_logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags make the window dismiss the keyguard, show over the lock screen, turn the
        // screen on and keep it on while it is shown.
        this.getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dialog_service);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // If either extra is missing, string concatenation prints it as "null", so the text would
        // read, for example, "剩余 : null个任务".
        String content = intent.getStringExtra("content");
        String type_num = intent.getStringExtra("type_num");

        iv_reward_recevier = (ImageView) findViewById(R.id.iv_reward_recevier);
        tv_work_name = (TextView) findViewById(R.id.tv_work_name);
        tv_shengyu = (TextView) findViewById(R.id.tv_shengyu);
        tv_work_name.setText("任务 : " + content);
        tv_shengyu.setText("剩余 : " + type_num + "个任务");
        // This must come after iv_reward_recevier is found, because change sets that view's
        // background.
        change(content);
        login = (Button) findViewById(R.id.btn_diglog_ser);
        cancel = (Button) findViewById(R.id.btn_diglog_no);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardDialogActivity.this,
                        RewardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                RewardDialogActivity.this.finish();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDialogActivity.this.finish();
            }
        });

    }

    /**
     * Maps the task name to a reward image, and any name other than the four listed gets
     * qita_reward. A null name throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    private void change(String content_type) {
        switch (content_type) {
            case "整理玩具":
                iv_reward_recevier
                        .setBackgroundResource(R.drawable.game_reward);
                break;
            case "叠被子":
                iv_reward_recevier.setBackgroundResource(R.drawable.bed_reward);

                break;
            case "自己洗澡":
                iv_reward_recevier.setBackgroundResource(R.drawable.wach_reward);

                break;
            case "打扫卫生":
                iv_reward_recevier.setBackgroundResource(R.drawable.work_reward);

                break;
            default:
                iv_reward_recevier.setBackgroundResource(R.drawable.qita_reward);
                break;
        }
    }

    /**
     * Returns true for every key. Only back has an effect, closing the screen, and all other keys
     * are consumed and ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
