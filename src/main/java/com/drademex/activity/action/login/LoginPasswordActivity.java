/*
 * Login screen that checks a phone number and password, sends a login request with the MD5 of the
 * password, and then, if the request succeeds, starts a video context and waits for a broadcast
 * saying whether it came up. The request callback, the 5-second timeout task and the presenter
 * callbacks all run off the UI path, so they post what-codes to one Handler that shows toasts and
 * dialogs or opens the next screen. When the context starts with error 0, the IM service is
 * started and QueryParsenter looks up the user's devices. Its QueryView callbacks then pick the
 * query screen, the bind screen or the main screen.
 */
package com.drademex.activity.action.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.BindInfoDialog;
import com.drademex.activity.action.FindwordActivity;
import com.drademex.activity.action.QueryActivity;
import com.drademex.activity.action.login.parsenter.QueryParsenter;
import com.drademex.activity.action.login.view.QueryView;
import com.drademex.activity.action.register.activity.RegisterNewActivity;
import com.drademex.activity.ui.MainActivity;
import com.drademex.entity.DeviceInfo;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.LogApp;
import com.drademex.util.MD5;
import com.drademex.util.MobileNum;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.image.ImageUtil;
import com.drademex.view.Circleimageview;
import com.tencent.tls.customview.EditTextWithClearButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginPasswordActivity extends BaseActivity implements OnClickListener, QueryView {
    /**
     * Timer that fires loginTask if no start-context broadcast arrives within 5000 ms. The
     * broadcast receiver, the handler and onDestroy all cancel it.
     */
    Timer logintimer;
    /**
     * Hex 0xb is 11. loadImage keeps the password only while the trimmed user name has exactly
     * this many characters.
     */
    public final static int PHOTO_NUM = 0xb;
    private Circleimageview iv_login_person;
    EditTextWithClearButton et_username_login, et_password_login;
    Button btn_login;
    private TextView rela_register, rela_forget;
    private static final String TAG = "login";
    /**
     * Distinct Message.what codes. The handler switches on them to decide what runs on the UI
     * thread.
     */
    private static final int LOGIN_RESULT = 0xDEC;
    private static final int LOGIN_ERROR_DIALOG = 0xDED;
    private static final int ACTIVITY_QUERY = 0xDEE;
    private static final int ACTIVITY_BIND = 0xDEF;
    private static final int ACTIVITY_MAIN = 0xDF0;

    /**
     * Presenter that was given this activity as its QueryView. It reports back through queryMore,
     * queryNull, queryOne and showToast.
     */
    QueryParsenter parsenter;
    Dialog loginerr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login_password);
        // The presenter is created before any view is touched, because the broadcast receiver can
        // call parsenter.queryMembers later.
        parsenter = new QueryParsenter(this);
        initEditText();
        onInit();
        // Runs on every creation, so a login always starts with the IM service stopped.
        stopIMService();
    }

    private void stopIMService() {
        Intent ser = new Intent(this, IMService.class);
        stopService(ser);
        // Broadcasts an intent with a fixed action string so that any receiver registered for it,
        // such as a running main screen, can react to a fresh login.
        sendBroadcast(new Intent("com.drademex.finish.mainactivity"));
    }

    /**
     * Restores the saved user name and password from the application object into the two fields.
     * The text watcher is attached only after setText, so the prefill does not fire it.
     */
    private void initEditText() {
        loginName = app.getUserName();
        loginPassword = app.getPassword();
        MyLog.i(TAG, "app获取的账号密码 = " + loginName + "//***");
        iv_login_person = (Circleimageview) findViewById(R.id.iv_login_person);
        et_username_login = (EditTextWithClearButton) findViewById(R.id.et_username_login);
        et_username_login.setText(loginName);
        et_password_login = (EditTextWithClearButton) findViewById(R.id.et_password_login);
        et_password_login.setText(loginPassword);
        // Called by hand after both fields are filled. If the saved name is not 11 characters
        // long, the password just restored is cleared again.
        loadImage();

        et_username_login.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit of the user name. For example, deleting one digit from an
                // 11-digit name wipes the password field and the stored password.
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
     * Reads the current user name, clears the password when its trimmed length differs from
     * PHOTO_NUM, and shows the avatar for that name with person_moren as the fallback image.
     */
    public void loadImage() {
        loginName = et_username_login.getText().toString();
        if (loginName.trim().length() != PHOTO_NUM) {
            et_password_login.setText("");
            app.setPassword("");
        }
        ImageUtil.showImage(loginName, iv_login_person, R.drawable.person_moren);
    }

    public void onInit() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        rela_register = (TextView) findViewById(R.id.tv_register);
        rela_forget = (TextView) findViewById(R.id.tv_forget);
        rela_register.setOnClickListener(this);
        rela_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks happen in this order: network, then phone-number format, then a non-empty
                // password. The first check that fails shows its toast and stops the login.
                if (!Util.isNetworkAvailable(this)) {
                    MyToastView.getInstance().Toast(this, "当前网络不可用");
                    return;
                }
                loginName = et_username_login.getText().toString();
                loginPassword = et_password_login.getText().toString();
                if (!MobileNum.isMobileNum(loginName)) {
                    MyToastView.getInstance().Toast(this, "请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(loginPassword)) {
                    MyToastView.getInstance().Toast(this, "请输入密码");
                    return;
                }
                // The plain values are saved to the application object before the request, so
                // initEditText can prefill them next time.
                app.setUserName(loginName);
                app.setPassword(loginPassword);
                loginToApp();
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
        }
    }

    /**
     * Shows the wait dialog, which stays up until the handler, the receiver, the timeout task or a
     * presenter callback dismisses it.
     */
    public void loginToApp() {
        waitDialogUtil.show("登录中...");
        // Hashes the field text again rather than reusing loginPassword. After this line,
        // loginPassword holds the hash, not the typed text.
        loginPassword = MD5.MD5(et_password_login.getText().toString());
        XUtil.doRequestLogin(loginName, loginPassword, new XUtil.PostListener() {

            @Override
            public void code(int code, String desc) {
                Message msg = new Message();
                msg.what = LOGIN_RESULT;
                msg.obj = code;
                handler.sendMessage(msg);
            }
        });
    }

    String loginName;
    String loginPassword;
    /**
     * Value of the av_error_result extra from the last start-context broadcast, or 0 when the
     * extra is missing.
     */
    private int mLoginErrorCode = 0;
    /**
     * Any broadcast it receives ends the 5-second timeout first, so LoginTask cannot show the
     * error dialog after a reply has arrived.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (logintimer != null) {
                logintimer.cancel();
            }
            if (loginTask != null) {
                loginTask.cancel();
            }

            if (action.equals("com.drademex.ACTION_START_CONTEXT_COMPLETE")) {
                mLoginErrorCode = intent.getIntExtra(
                        "av_error_result", 0);
                // Error 0 starts the IM service and the device query. Any other value closes the
                // wait dialog and shows the login-error dialog.
                if (mLoginErrorCode == 0) {
                    MyLog.i(TAG, "====登陆成功，等待状态！！！1");
                    startService(new Intent(LoginPasswordActivity.this, IMService.class));
                    parsenter.queryMembers();
                } else {
                    waitDialogUtil.dismiss();
                    handler.sendEmptyMessage(LOGIN_ERROR_DIALOG);
                }
            } else if (action.equals("com.drademex.ACTION_CLOSE_CONTEXT_COMPLETE")) {
                waitDialogUtil.dismiss();
                LogApp.logI(TAG, "===Util.ACTION_CLOSE_CONTEXT_COMPLETE");
            }
            LogApp.logI(TAG, "action = " + action);
        }
    };

    /**
     * Built as a field with the default constructor, so it is bound to the looper of the thread
     * that creates the activity. Messages from the network callback, the Timer thread and the
     * presenter are therefore handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_RESULT:
                    int retNum = (Integer) msg.obj;
                    MyLog.i(TAG, "iret = " + retNum);
                    // Code 0 means the login request succeeded. Code -1 gets the timeout toast,
                    // and every other code gets the wrong-credentials toast.
                    if (retNum == 0) {
                        // Any video context already running is stopped before a new one is started
                        // for this user.
                        if (mQavsdkControl.hasAVContext()) {
                            mQavsdkControl.stopContext();
                        }
                        String sig_num = app.getUserSig();
                        MyLog.i(TAG, "登录成功，请求腾讯服务器 = ");
                        boolean isOnline = RmApplication.getInstance()
                                .getMulQavsdkControl().hasAVContext();
                        // The timer and the context start happen only when the shared control
                        // reports no context. Otherwise nothing more runs here and the wait dialog
                        // stays open.
                        if (!isOnline) {// 没有上线，进行登录视频
                            // Cancels any earlier timer and task, then replaces them, so only the
                            // newest 5-second timeout stays armed.
                            if (logintimer == null && loginTask == null) {
                            } else {
                                logintimer.cancel();
                                loginTask.cancel();
                            }
                            logintimer = new Timer();
                            loginTask = new LoginTask();
                            logintimer.schedule(loginTask, 5000);
                            // The outcome arrives later as the start-context broadcast. The return
                            // value is only logged.
                            int lonState = mQavsdkControl.startContext(
                                    LoginPasswordActivity.this, loginName,
                                    sig_num);
                            MyLog.i(TAG, "请求腾讯服务器 =返回值 = " + lonState);
                        }
                    } else if (retNum == -1) {
                        waitDialogUtil.dismiss();
                        MyToastView.getInstance().Toast(
                                LoginPasswordActivity.this, "连接超时,请重试");
                    } else {
                        waitDialogUtil.dismiss();
                        MyToastView.getInstance().Toast(
                                LoginPasswordActivity.this,
                                "登录失败,请检查用户名或者密码");
                    }
                    break;
                case LOGIN_ERROR_DIALOG:
                    // Local dialog that shadows the loginerr field. The "login again" button only
                    // dismisses it.
                    final Dialog loginerr = new Dialog(LoginPasswordActivity.this,
                            R.style.MyDialog);
                    View dialog_err = View.inflate(LoginPasswordActivity.this,
                            R.layout.dialog_login_error, null);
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
                            // Restarts the app: it takes the package's launch intent, finishes
                            // every activity that ActivityCollector tracks, and starts that intent
                            // with FLAG_ACTIVITY_CLEAR_TOP.
                            Intent restart = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(
                                            getBaseContext().getPackageName());
                            ActivityCollector.finishAll();
                            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(restart);
                        }
                    });

                    break;
                // The three navigation cases each open their screen, close the wait dialog and
                // finish the login screen, so Back does not return here.
                case ACTIVITY_QUERY:
                    Intent queryIntent = new Intent();
                    queryIntent.setClass(LoginPasswordActivity.this, QueryActivity.class);
                    startActivity(queryIntent);
                    waitDialogUtil.dismiss();
                    LoginPasswordActivity.this.finish();
                    break;
                case ACTIVITY_BIND:
                    Intent bindIntent = new Intent();
                    bindIntent.setClass(LoginPasswordActivity.this, BindInfoDialog.class);
                    startActivity(bindIntent);
                    waitDialogUtil.dismiss();
                    LoginPasswordActivity.this.finish();
                    break;

                case ACTIVITY_MAIN:
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(LoginPasswordActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    waitDialogUtil.dismiss();
                    LoginPasswordActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on each pause, so login broadcasts are
        // handled only while this screen is in the foreground.
        registerBroadCast(mBroadcastReceiver, "com.drademex.ACTION_START_CONTEXT_COMPLETE");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }

    public void fini(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logintimer != null) {
            logintimer.cancel();
            logintimer = null;
        }
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
        ActivityCollector.removeActivity(this);
    }

    /**
     * Pending timeout task. It is replaced whenever logintimer is replaced and cancelled together
     * with it.
     */
    LoginTask loginTask;

    // Fires when the video context did not report back in time
    class LoginTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so the error dialog is requested through the handler
            // rather than built here.
            waitDialogUtil.dismiss();
            handler.sendEmptyMessage(LOGIN_ERROR_DIALOG);
        }
    }

    @Override
    public void queryMore() {
        Message msg = new Message();
        msg.what = ACTIVITY_QUERY;
        handler.sendMessage(msg);
    }

    @Override
    public void queryNull() {
        Message msg = new Message();
        msg.what = ACTIVITY_BIND;
        handler.sendMessage(msg);
    }

    @Override
    public String getUsername() {
        return app.getUserName();
    }

    @Override
    public void showToast(final String desc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitDialogUtil.dismiss();
                MyToastView.getInstance().Toast(LoginPasswordActivity.this, desc);
            }
        });
    }

    @Override
    public void queryOne(ArrayList<DeviceInfo> infos) {
        DeviceInfo dev = infos.get(0);
        MyLog.i(TAG, dev.toString());
        // Stores the device and child details on the application object before the main screen is
        // opened.
        app.setDeviceId(dev.getDeviceId());
        app.setAdmin(dev.getIsAdmin());
        app.setNickname(dev.getNickName());
        app.setUserrole(dev.getUserrole());
        app.setUsericon(dev.getUsericon());
        app.setChildname(dev.getChildName());
        app.setChildAge(dev.getChildAge());
        app.setChildSex(dev.getChildSex());
        Message msg = new Message();
        msg.what = ACTIVITY_MAIN;
        handler.sendMessage(msg);
    }
}
