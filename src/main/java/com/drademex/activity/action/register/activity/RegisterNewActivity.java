/*
 * Registration runs the SMS SDK's callbacks and the registration request's reply through one
 * Handler, as SMSSDK_HANDLER or REGISTER_RESULT messages. The Handler updates the toasts and the
 * dialog on the thread that built the activity. Asking for a code starts a 60 s countdown that
 * keeps the code button unclickable. Submitting the form first has the SDK check the code, and
 * only a completed check calls register. register sends the trimmed number and the MD5 of the
 * password. The wait dialog shown on submit is dismissed on every branch except a successful code
 * check.
 */
package com.drademex.activity.action.register.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.register.view.RegisterView;
import com.drademex.http.XUtil;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MD5;
import com.drademex.util.MobileNum;
import com.drademex.util.MyToastView;
import com.selradex.Util;
import com.tencent.tls.customview.EditTextWithClearButton;

import org.json.JSONObject;

/**
 * 注册: a mobile number confirmed by an SMS code, and a password (usRegist); then back to login.
 */
public class RegisterNewActivity extends BaseActivity implements RegisterView, View.OnClickListener {
	/**
	 * Values of Message.what that tell the SDK's events apart from the server's reply.
	 */
	private static final int SMSSDK_HANDLER = 1;
	private static final int REGISTER_RESULT = 2;
	private EditTextWithClearButton et_phone, et_password, et_password_again;
	private EditText et_code;
	private Button btn_code;
	private String smsId = "YOUR_SMS_APP_KEY";
	private String smsSec = "YOUR_SMS_APP_SECRET";

	EventHandler eventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			// The SDK event type goes into arg1 and its result into arg2; the data object is
			// dropped.
			handler.obtainMessage(SMSSDK_HANDLER, event, result).sendToTarget();
		}
	};

	/**
	 * Created while the activity is built, so it is bound to that thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SMSSDK_HANDLER && msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				showToast(msg.arg2 == SMSSDK.RESULT_COMPLETE ? "验证码已经发送" : "获取验证码出错，请稍后再试");
			} else if (msg.what == SMSSDK_HANDLER && msg.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
					// The wait dialog stays up through the request; REGISTER_RESULT dismisses it.
					register();
				} else {
					waitDialogUtil.dismiss();
					showToast("验证码错误");
				}
			} else if (msg.what == REGISTER_RESULT) {
				waitDialogUtil.dismiss();
				// 0 means success and -1 is shown as a timeout. Any other code shows the server's
				// statusMsg from the reply carried in obj.
				if (msg.arg1 == 0) {
					registerSuccess();
				} else if (msg.arg1 == -1) {
					showToast("连接超时,请重试");
				} else {
					showToast("注册失败:" + statusMsg((String) msg.obj));
				}
			}
		}
	};

	/** The 60 s before another code may be asked for. */
	private CountDownTimer countdown = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division: 59400 ms left shows "重新发送(59)".
			btn_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			btn_code.setText("获取验证码");
			// Only the end of the countdown makes the button clickable again.
			btn_code.setClickable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_tls_ui_activity_host_register);
		// The SDK is set up and the handler registered before any button is wired, so no request
		// can run without a listener.
		SMSSDK.initSDK(this, smsId, smsSec);
		SMSSDK.registerEventHandler(eventHandler);
		et_phone = (EditTextWithClearButton) findViewById(R.id.phoneNumber_hostRegister);
		et_code = (EditText) findViewById(R.id.checkCode_hostRegister);
		et_password = (EditTextWithClearButton) findViewById(R.id.password_hostRegister);
		et_password_again = (EditTextWithClearButton) findViewById(R.id.password_again);
		btn_code = (Button) findViewById(R.id.btn_requireCheckCode_hostRegister);
		btn_code.setOnClickListener(this);
		findViewById(R.id.btn_hostRegister).setOnClickListener(this);
		findViewById(R.id.iv_register_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_requireCheckCode_hostRegister:
				if (!Util.isNetworkAvailable(this)) {
					showToast("当前网络不可用");
				} else if (!MobileNum.isMobileNum(getUsername())) {
					showToast("请输入正确的手机号码");
				} else {
					// Always asks with the country code "86".
					SMSSDK.getVerificationCode("86", getUsername());
					btn_code.setClickable(false);
					countdown.start();
				}
				break;
			case R.id.btn_hostRegister:
				// The checks run in order and only the first failing one is shown. The code field
				// is checked last.
				if (!MobileNum.isMobileNum(getUsername())) {
					showToast("请输入正确的手机号码");
				} else if (getPassword().length() < 6) {
					showToast("密码需大于6位数");
				} else if (!getPassword().equals(et_password_again.getText().toString())) {
					showToast("两次密码输入不一致");
				} else if (TextUtils.isEmpty(et_code.getText())) {
					showToast("验证码不能为空");
				} else {
					waitDialogUtil.show("注册中...");
					SMSSDK.submitVerificationCode("86", getUsername(), et_code.getText().toString());
				}
				break;
			case R.id.iv_register_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void register() {
		// Sends the trimmed number and the MD5 of the untrimmed password.
		XUtil.doRequestRegister("usRegist", getUsername(), MD5.MD5(getPassword()), new XUtil.PostListener() {
			@Override
			public void code(int statusCode, String data) {
				// Passes the status and the raw reply to the Handler, which compares the status
				// with 0 and -1.
				handler.obtainMessage(REGISTER_RESULT, statusCode, 0, data).sendToTarget();
			}
		});
	}

	/**
	 * Returns "" when the reply is not JSON or lacks statusMsg, so the toast reads just "注册失败:".
	 */
	private static String statusMsg(String reply) {
		try {
			return new JSONObject(reply).getString("statusMsg");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String getUsername() {
		// Trimmed, so spaces around the number pass the mobile check and are not sent.
		return et_phone.getText().toString().trim();
	}

	@Override
	public String getPassword() {
		// Not trimmed, so spaces count toward the 6-character minimum and go into the hash.
		return et_password.getText().toString();
	}

	/** Keeps the new account for the login screen, which this returns to. */
	@Override
	public void registerSuccess() {
		app.setUserName(getUsername());
		app.setPassword(getPassword());
		showToast("注册成功");
		finish();
	}

	@Override
	public void showToast(String msg) {
		MyToastView.getInstance().Toast(this, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that onTick and onFinish cannot touch the button after the screen
		// is gone.
		countdown.cancel();
		// Removes every SDK handler, not just this screen's.
		SMSSDK.unregisterAllEventHandler();
		ActivityCollector.removeActivity(this);
	}
}
