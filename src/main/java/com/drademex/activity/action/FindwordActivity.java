/*
 * Resets an account password in two steps: the user requests an SMS verification code for a +86
 * mobile number, then enters that code with a new password. SMSSDK callbacks arrive on
 * eventHandler and are passed as messages to handler on the main thread. Only a completed code
 * submission starts finaPassword, which sends the MD5-hashed password through HttpProcessor on a
 * worker thread and reports back through the same handler. A separate countdown thread drives the
 * resend button with messages -9 and -8, sharing countdownSeconds with handler.
 */
package com.drademex.activity.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.http.HttpProcessor;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MD5;
import com.drademex.util.MobileNum;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.tencent.tls.customview.EditTextWithClearButton;

/**
 * 忘记密码
 */
public class FindwordActivity extends BaseActivity implements
        View.OnClickListener {
	/**
	 * Set from the form in onClick, then replaced by its MD5 hash inside finaPassword's worker
	 * thread.
	 */
	String password;
	/**
	 * Phone number read from et_userName; it is read again before each SMS call and before the
	 * reset request.
	 */
	String num;
	private EditText et_twocode;
	Button btn_twocode, btn_modify;
	private static final int MODIFY_SUCCESS = 0;
	private static final int MODIFY_FAIL = 1;
	private static final int SMSSSDK_HANDLER=2 ;
	private EditTextWithClearButton et_password, et_password_again;
	private EditTextWithClearButton et_userName;
	/**
	 * Created once in initView and passed to every ModifyPassword call to receive its return
	 * message.
	 */
	private StringBuilder retMsg;
	/**
	 * Seconds left before a code can be requested again. The countdown thread decrements it, and
	 * handler shows it and resets it to 60.
	 */
	int countdownSeconds = 60;
	/**
	 * Repackages each SMSSDK callback as an SMSSSDK_HANDLER message, so the view work in handler
	 * runs on the main thread where handler was created.
	 */
	EventHandler eventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.what = SMSSSDK_HANDLER;
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	};
	private String smsId="YOUR_SMS_APP_KEY";
	private String smsSec="YOUR_SMS_APP_SECRET";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case SMSSSDK_HANDLER: {

					int event=msg.arg1;
					int result=msg.arg2;
					Object data=msg.obj;
					MyLog.i("login",
							"========result= case=SMSSDK.RESULT_COMPLETE==-1\n ========event= case=SMSSDK.RESULT_COMPLETE==3\n========SMSSDK.EVENT_GET_VERIFICATION_CODE = 2");
					MyLog.i("login", "result==" + result + "  /// event==="+ event);

					// Only RESULT_COMPLETE is acted on; any other result is just logged above.
					if (result == SMSSDK.RESULT_COMPLETE) {

						if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							MyLog.i("login", "==============提交验证码成功");
							// A verified code is what triggers the actual password change request.
							finaPassword();
						} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
							MyLog.i("login", "==============验证码已经发送");
							Toast.makeText(getApplicationContext(),"验证码已经发送", Toast.LENGTH_SHORT).show();

						} else {
							MyLog.i("login", "==============验证码异常");
							((Throwable) data).printStackTrace();

						}
					}

					break;
				}
				// Countdown tick from the worker thread: puts the seconds left on the resend
				// button.
				case -9:
					btn_twocode.setText("重新发送(" + countdownSeconds + ")");
					break;
				// Countdown finished: re-enables the button and restores countdownSeconds to 60
				// for the next request.
				case -8:
					btn_twocode.setText("获取验证码");
					btn_twocode.setClickable(true);
					countdownSeconds = 60;
					break;
				// Closes the wait dialog opened in finaPassword, then leaves the screen.
				case MODIFY_SUCCESS:
					waitDialogUtil.dismiss();
					MyToastView.getInstance().Toast(FindwordActivity.this, "密码修改成功");
					finish();
					break;
				case MODIFY_FAIL:
					waitDialogUtil.dismiss();
					MyToastView.getInstance().Toast(FindwordActivity.this, "密码修改失败");
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_find);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		retMsg = new StringBuilder();
		// The SDK is initialised and the handler registered before any button can request a code;
		// onDestroy removes the handler again.
		SMSSDK.initSDK(this, smsId, smsSec);
		SMSSDK.registerEventHandler(eventHandler);
		et_twocode = (EditText) findViewById(R.id.et_twocode);
		String userna = RmApplication.getInstance().getUserName();
		et_userName = (EditTextWithClearButton) findViewById(R.id.et_username_login);
		// Prefills the phone field with the stored user name when one exists.
		if (userna != null) {
			et_userName.setText(userna);
		}
		et_password = (EditTextWithClearButton) findViewById(R.id.et_password_login);
		et_password_again = (EditTextWithClearButton) findViewById(R.id.et_password_again);
		btn_twocode = (Button) findViewById(R.id.btn_twocode);
		btn_twocode.setOnClickListener(this);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(this);
	}

	@Override
	public void onClick(View V) {

		switch (V.getId()) {
			case R.id.btn_twocode:

				boolean network = Util.isNetworkAvailable(this);
				if (!network) {
					MyToastView.getInstance().Toast(FindwordActivity.this, "当前网络不可用");
					return;
				} else {
					num = et_userName.getText().toString();
					if (!MobileNum.isMobileNum(num)) {
						MyToastView.getInstance().Toast(FindwordActivity.this,
								"请输入正确的手机号码");
						return;
					}
					try {
						SMSSDK.getVerificationCode("86", num);
					} catch (Exception e1) {
						MyToastView.getInstance().Toast(FindwordActivity.this,
								"获取验证码出错，请稍后再试");
					}
					// The button is disabled and the countdown started even if the request above
					// threw, so a retry must wait out the count.
					btn_twocode.setClickable(false);
					btn_twocode.setText("发送 " + countdownSeconds);
					// Trace from 60: the thread posts -9 showing 60, sleeps one second and drops
					// to 59, down to showing 1. When the count reaches 0 the loop ends and -8
					// re-enables the button, about 60 seconds later.
					new Thread(new Runnable() {
						public void run() {
							while (countdownSeconds > 0) {
								handler.sendEmptyMessage(-9);
								if (countdownSeconds <= 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								countdownSeconds--;
							}
							handler.sendEmptyMessage(-8);
						}
					}).start();

				}

				break;
			case R.id.btn_modify:

				num = et_userName.getText().toString();
				password = et_password.getText().toString();
				String againpassword = et_password_again.getText().toString();
				String testCode = et_twocode.getText().toString();

				if (!MobileNum.isMobileNum(num)) {
					MyToastView.getInstance().Toast(FindwordActivity.this,
							"请输入正确的手机号码");

					return;
				}
				// Checked before emptiness, so two empty fields pass this test and are stopped by
				// the next one.
				if (!againpassword.equals(password)) {
					MyToastView.getInstance().Toast(FindwordActivity.this, "两次密码输入不一致");
					return;
				}
				if (TextUtils.isEmpty(password)
						|| TextUtils.isEmpty(againpassword)) {
					MyToastView.getInstance().Toast(FindwordActivity.this, "密码不能为空");

					return;
				}
				// Six characters is the minimum: a length of 5 is rejected and 6 passes.
				if (password.length() < 6 || againpassword.length() < 6) {
					MyToastView.getInstance().Toast(FindwordActivity.this, "密码需大于6位数");
					return;

				}
				if(testCode.isEmpty()){
					MyToastView.getInstance().Toast(FindwordActivity.this, "验证码不能为空");
					return;
				}
				try{
				// Only submits the code. The result returns through eventHandler, and the password
				// changes only once EVENT_SUBMIT_VERIFICATION_CODE completes.
				SMSSDK.submitVerificationCode("86", num, testCode);
				}catch(Exception e){
					MyToastView.getInstance().Toast(FindwordActivity.this, "验证出错，请稍后再试");
				}


				break;

			default:
				break;
		}

	}

	/**
	 * 修改密码联网
	 */
	public void finaPassword() {
		waitDialogUtil.show("联网中...");
		new Thread() {
			@Override
			public void run() {
				String action = "newPwd";
				// The hash overwrites the shared password field, so the plain input is read back
				// from et_password when it is stored below.
				password = MD5.MD5(password);
				num = et_userName.getText().toString();
				int code = HttpProcessor.ModifyPassword(action, num, password,
						retMsg);
				// A return code of 0 means success. On any other code the user name is still
				// stored but the saved password is cleared.
				if (code == 0) {
					app.setUserName(num);
					app.setPassword(et_password.getText().toString());
					handler.sendEmptyMessage(MODIFY_SUCCESS);
				} else {
					app.setUserName(num);
					app.setPassword("");
					handler.sendEmptyMessage(MODIFY_FAIL);

				}
			}
		}.start();

	}

	public void fini(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the handler registered in initView, so SDK callbacks no longer reach this closed
		// screen.
		SMSSDK.unregisterAllEventHandler();
		ActivityCollector.removeActivity(this);
	}

}
