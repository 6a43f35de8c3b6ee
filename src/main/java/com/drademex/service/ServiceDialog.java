/*
 * Blocking prompt that clears the stored password as soon as it opens and cannot be closed by
 * touching outside it. Login logs out of TIM, stops the AV context, broadcasts FORCE_LOGOUT and
 * opens LoginPasswordActivity in a new task. Cancel removes the user data and finishes every
 * activity held by ActivityCollector.
 */
package com.drademex.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.action.login.LoginPasswordActivity;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.tencent.TIMManager;

public class ServiceDialog extends BaseActivity {


	private Button login, cancel;

	public static final String FORCE_LOGOUT = "com.jc.force_logout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_disline);
		this.setFinishOnTouchOutside(false);
		initView();
	}

	private void initView() {
		// The password is cleared when the view is built, whichever button is pressed later.
		RmApplication.getInstance().setPassword("");
		login = (Button) findViewById(R.id.btn_diglog_ser);
		cancel = (Button) findViewById(R.id.btn_diglog_no);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no current activity recorded, the click does nothing and the prompt stays
				// open.
				if(RmApplication.getInstance().getCurrActivity()!=null){
					MyLog.i("login", "===从service界面进入login");
					TIMManager.getInstance().logout();
					RmApplication.getInstance().getMulQavsdkControl().stopContext();
					sendBroadcast(new Intent(
							ServiceDialog.FORCE_LOGOUT));
					Intent intent = new Intent(ServiceDialog.this,
							LoginPasswordActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					ServiceDialog.this.finish();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RmApplication.getInstance().removeUserData();
				ActivityCollector.finishAll();
			}
		});
	}

	/**
	 * Every key press is reported as unhandled, and the superclass handler is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

}
