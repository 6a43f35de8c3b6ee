/*
 * Runs the phone-number and password login screen, prefilled from the credentials stored on app,
 * with an avatar that loads whenever the name field holds 11 characters. A login click validates
 * input, stores the credentials, arms a 10-second Timer and starts a worker thread that MD5-hashes
 * the password and calls HttpProcessor.doLoginTest. The result returns to the main thread through
 * handler, which on code 0 starts the audio/video context via mQavsdkControl. The broadcast
 * receiver then cancels the timeout and, after two seconds, opens BindInfoDialog or QueryActivity
 * depending on the stored device id. A timeout or failed start shows a dialog offering to dismiss
 * or restart the app.
 */
package com.drademex.activity.action;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selradex.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.register.activity.RegisterNewActivity;
import com.drademex.http.HttpProcessor;
import com.drademex.util.ActivityCollector;
import com.drademex.util.LogApp;
import com.drademex.util.MD5;
import com.drademex.util.MobileNum;
import com.drademex.util.MyToastView;
import com.drademex.util.WaitDialogUtil;
import com.drademex.view.Circleimageview;
import com.tencent.tls.customview.EditTextWithClearButton;

import java.util.Timer;
import java.util.TimerTask;

public class LoginPasswordActivity extends BaseActivity implements OnClickListener {

    Button btn_login;
    private TextView rela_register, rela_forget;
    String loginName, loginPassword;
    EditTextWithClearButton et_password_login, et_username_login;
    private Circleimageview iv_login_person;
    Timer logintimer;
    LoginTask loginTask;
    private DisplayImageOptions options;
    /**
     * Message codes for the two cases handler distinguishes; the values only need to differ from
     * each other.
     */
    private final static int LOGIN_ERROR_DIALOG = 3565;
    private final static int LOGIN_RESULT = 3564;
    Dialog loginerr;
    /**
     * Holds the av_error_result extra from the last start-complete broadcast; 0 means the context
     * started.
     */
    private int mLoginErrorCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login_password);
        initEditText();
        onInit();

        // Both loading and failure show the default avatar; RGB_565 stores 2 bytes per pixel
        // instead of 4 for ARGB_8888, halving memory for cached avatars.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.person_moren);
        builder.showImageOnFail(R.drawable.person_moren);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();

    }

    private void initEditText() {
        // 从app中获取账号密码
        loginName = app.getUserName();
        loginPassword = app.getPassword();
        Log.i("login", "app获取的账号 = " + loginName);

        iv_login_person = (Circleimageview) findViewById(R.id.iv_login_person);
        et_username_login = (EditTextWithClearButton) findViewById(R.id.et_username_login);
        et_username_login.setText(loginName);

        et_password_login = (EditTextWithClearButton) findViewById(R.id.et_password_login);
        et_password_login.setText(loginPassword);

        // Called once here for the prefilled name, because the watcher below is attached after
        // setText and so did not see that change.
        loadImage();
        // 加载头像,加载账号
        et_username_login.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-runs loadImage, which also keeps loginName in step with the field.
                loadImage();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * 加载头像
     */
    public void loadImage() {
        loginName = et_username_login.getText().toString();
        // Only a trimmed length of 11, e.g. an 11-digit mobile number, triggers a load; the URL is
        // built from the untrimmed text plus a .jpg suffix.
        if (loginName.trim().length() == 11) {
            String url_pic = "http://app.example:88/upload/usericon/" + loginName + ".jpg";
            ImageLoader.getInstance().displayImage(url_pic, iv_login_person, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    // On failure the view's background is set to a second drawable, while
                    // showImageOnFail already replaced the image itself.
                    iv_login_person.setBackgroundResource(R.drawable.person_qita);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });
        }
        // Uses the untrimmed length, so any name not exactly 11 characters clears both the
        // password field and the password stored on app; a name with a trailing space can load an
        // avatar above and still clear the password.
        if (loginName.length() != 11) {
            et_password_login.setText("");
            app.setPassword("");
        }
    }

    // 初始化控件
    public void onInit() {
        // 获取到各控件的句柄
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        rela_register = (TextView) findViewById(R.id.tv_register);
        rela_forget = (TextView) findViewById(R.id.tv_forget);

        // 监听各控件
        rela_register.setOnClickListener(this);
        rela_forget.setOnClickListener(this);
    }

    // 监听事件实现
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            // The network check comes first, so offline the network toast shows even when the
            // input is also invalid.
            if (Util.isNetworkAvailable(this)) {
                loginName = et_username_login.getText().toString();
                loginPassword = et_password_login.getText().toString();

                // Phone format is checked before the password; the first failing check toasts and
                // returns without touching the stored credentials.
                if (!MobileNum.isMobileNum(loginName)) {
                    MyToastView.getInstance().Toast(this, "请输入正确的手机号码");
                    return;
                } else if (TextUtils.isEmpty(loginPassword)) {
                    MyToastView.getInstance().Toast(this, "请输入密码");
                    return;
                } else {
                    // The entered password, not its hash, is what gets stored on app.
                    app.setUserName(loginName);
                    app.setPassword(loginPassword);
                    loginToApp();
                }
            } else {
                MyToastView.getInstance().Toast(this, "当前网络不可用");
            }
            break;
        case R.id.tv_forget:
            Intent forgetIntent = new Intent();
            forgetIntent.setClass(this, FindwordActivity.class);
            startActivity(forgetIntent);
            break;
        case R.id.tv_register:
            Intent intent = new Intent();
            intent.setClass(this, RegisterNewActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    public void loginToApp() {
        // 设置超时，10秒登陆
        if (logintimer != null || loginTask != null) {
            logintimer.cancel();
            loginTask.cancel();
        }
        logintimer = new Timer();
        loginTask = new LoginTask();
        // 10 * 1000 = 10000 ms; unless the broadcast receiver or onDestroy cancels it first,
        // LoginTask then shows the error dialog.
        logintimer.schedule(loginTask, 10 * 1000);

        WaitDialogUtil.waitDialog(this, "登录中...");
        // The HTTP call runs off the main thread; its result is posted to handler so the UI is
        // touched only on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                loginPassword = et_password_login.getText().toString();
                // loginPassword is overwritten with its MD5 digest, so only the hash is sent to
                // doLoginTest.
                loginPassword = MD5.MD5(loginPassword);
                int iRet = HttpProcessor.doLoginTest(loginName, loginPassword);

                Message msg = new Message();
                msg.what = LOGIN_RESULT;
                // The int result is boxed to an Integer here and unboxed again in handleMessage.
                msg.obj = iRet;
                LoginPasswordActivity.this.handler.sendMessage(msg);
            }
        }).start();
    }

    // ========================== 登录 ============================
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LOGIN_RESULT) {
                int iret = (Integer) msg.obj;
                Log.i("login", "iret = " + iret);
                // 0 is success, -1 is treated as a connection timeout, and every other code as a
                // wrong name or password.
                if (iret == 0) {
                    // 开启前,如果Context已经开启,先停止
                    if (LoginPasswordActivity.this.mQavsdkControl.hasAVContext()) {
                        LoginPasswordActivity.this.mQavsdkControl.stopContext();
                    }
                    String sig_num = app.getUserSig();
                    Log.i("login", "登录成功，请求腾讯服务器 = ");
                    // The wait dialog stays open here; it is dismissed only once the broadcast
                    // receiver handles the start result.
                    LoginPasswordActivity.this.mQavsdkControl.startContext(LoginPasswordActivity.this, loginName, sig_num);
                }
                // 登陆超时
                else if (iret == -1) {
                    WaitDialogUtil.dismiss();
                    MyToastView.getInstance().Toast(LoginPasswordActivity.this, "连接超时,请重试");
                }
                // 登录失败
                else {
                    WaitDialogUtil.dismiss();
                    MyToastView.getInstance().Toast(LoginPasswordActivity.this, "登录失败,请检查用户名或者密码");
                }
            } else if (msg.what == LOGIN_ERROR_DIALOG) {

                // A new dialog is built for each message, so a timeout and a failed context start
                // each show their own dialog.
                final Dialog loginerr = new Dialog(LoginPasswordActivity.this, R.style.MyDialog);
                View dialog_err = View.inflate(LoginPasswordActivity.this, R.layout.dialog_login_error, null);
                loginerr.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loginerr.setContentView(dialog_err);
                loginerr.show();

                Button btn_restart = (Button) dialog_err.findViewById(R.id.btn_restart);
                Button btn_login_again = (Button) dialog_err.findViewById(R.id.btn_login_again);

                btn_login_again.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginerr.dismiss();
                    }
                });
                btn_restart.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Builds the package's own launch intent, finishes every activity tracked
                        // by ActivityCollector, then starts it with FLAG_ACTIVITY_CLEAR_TOP to
                        // restart the app from its entry screen.
                        Intent restart = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                                getBaseContext().getPackageName());
                        ActivityCollector.finishAll();
                        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(restart);
                    }
                });
            }
        }
    };

    /**
     * 接收音视频上下文启动/关闭完成的广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // 取消timer
            if (logintimer != null) {
                logintimer.cancel();
            }
            if (loginTask != null) {
                loginTask.cancel();
            }
            if (action.equals("com.drademex.ACTION_START_CONTEXT_COMPLETE")) {
                // A missing extra defaults to 0 and therefore counts as success.
                mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
                // 腾讯登陆成功
                if (mLoginErrorCode == 0) {
                    // 登陆成功，延迟两秒显示
                    Log.i("login", "====登陆成功，等待状态！！！1");
                    // 延迟两秒消失
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            String deviceId = app.getDeviceId_2();
                            // 查看deviceid,进入到绑定或查询界面
                            if (TextUtils.isEmpty(deviceId) || deviceId.length() < 5) { // 进入绑定界面
                                Log.i("sql", "=====进入绑定界面");
                                Intent bindIntent = new Intent();
                                bindIntent.setClass(LoginPasswordActivity.this, BindInfoDialog.class);
                                startActivity(bindIntent);
                                WaitDialogUtil.dismiss();
                                finish();
                            } else if (deviceId.length() > 4) {// 进入查询界面
                                Log.i("sql", "=====查询界面");
                                Intent queryIntent = new Intent();
                                queryIntent.setClass(LoginPasswordActivity.this, QueryActivity.class);
                                Log.i("login", "====LoginActivity进入查询界面");
                                startActivity(queryIntent);
                                WaitDialogUtil.dismiss();
                                finish();
                            }
                        }
                    }, 2000);

                } else {
                    // Queuing LOGIN_ERROR_DIALOG lets handler build the same error dialog a
                    // timeout produces.
                    WaitDialogUtil.dismiss();
                    // 登陆腾讯失败
                    handler.sendEmptyMessage(LOGIN_ERROR_DIALOG);
                }
            } else if (action.equals("com.drademex.ACTION_CLOSE_CONTEXT_COMPLETE")) {
                WaitDialogUtil.dismiss();
                LogApp.logI("login", "===Util.ACTION_CLOSE_CONTEXT_COMPLETE");
            }
            LogApp.logI("login", "action = " + action);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts sent while the screen
        // is paused are not received; only the start-complete action is passed here.
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_START_CONTEXT_COMPLETE");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Takes a View so it can serve as a click handler; it simply closes the screen.
     */
    public void fini(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, including Back after finishing, so the event is reported as
        // not handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending LoginTask from posting a dialog after the activity is
        // gone.
        if (logintimer != null) {
            logintimer.cancel();
            logintimer = null;
        }
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
        ActivityCollector.removeActivity(LoginPasswordActivity.this);
    }

    /**
     * Runs on the Timer's thread after 10 seconds; it hands LOGIN_ERROR_DIALOG to handler so the
     * dialog is built on the main thread.
     */
    class LoginTask extends TimerTask {
        @Override
        public void run() { // 登陆超时，显示登录错误对话框

            WaitDialogUtil.dismiss();
            handler.sendEmptyMessage(LOGIN_ERROR_DIALOG);
        }
    }
}
