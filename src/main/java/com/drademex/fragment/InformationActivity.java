/*
 * Shows and edits the account's child profile. On create, the fields are filled from values cached
 * in RmApplication. A tap on the ripple button validates the age and then sends all fields to the
 * server on a background thread. The result comes back to a main-thread Handler as 0 or 1: on 0
 * the cached profile is updated, and either way the screen closes.
 */
package com.drademex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.http.HttpProcessor;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.view.RippleTextView;
import com.drademex.view.SwipeBackActivity;
import com.yixia.camera.util.Log;

public class InformationActivity extends SwipeBackActivity {

	private TextView nickName;
	private TextView member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		initView();
		addLisener();
		getInformation();
	}

	private EditText childName, childAge;
	private RadioGroup childGender;
	/**
	 * Fires setInformation through its change listener instead of a plain click listener.
	 */
	private RippleTextView button;

	private void initView() {
		nickName = (TextView) findViewById(R.id.nickname);
		member = (TextView) findViewById(R.id.member);

		childName = (EditText) findViewById(R.id.child_name);
		childAge = (EditText) findViewById(R.id.child_age);
		childGender = (RadioGroup) findViewById(R.id.child_gender);
		button = (RippleTextView) findViewById(R.id.set_info);
	}

	private void getInformation() {
		nickName.setText(RmApplication.getInstance().getNickname());
		member.setText(RmApplication.getInstance().getUserrole());

		childName.setText(RmApplication.getInstance().getChildname());
		childAge.setText(RmApplication.getInstance().getChildAge());
		String childSex = RmApplication.getInstance().getChildSex();

		// A value other than these two leaves both radio buttons unchecked.
		if (childSex.equals("男")) {
			childGender.check(R.id.radioMale);
		} else if (childSex.equals("女")) {
			childGender.check(R.id.radioFemale);
		}
	}

	/**
	 * Kept as fields rather than locals so the Handler can write the submitted values back to
	 * RmApplication after a successful reply.
	 */
	private String userrole;
	private String child_nickname;
	private String child_yearold;
	private String child_sex;

	private void setInformation() {
		String username = RmApplication.getInstance().getUserName();
		String deviceid = RmApplication.getInstance().getDeviceId_2();
		String nickname = RmApplication.getInstance().getNickname().trim();
		userrole = member.getText().toString().trim();
		child_nickname = childName.getText().toString().trim();
		child_yearold = childAge.getText().toString().trim();
		// With neither button checked, child_sex keeps whatever it held before, which is null on
		// the first submit.
		if (childGender.getCheckedRadioButtonId() == R.id.radioMale) {
			child_sex = "男";
		} else if (childGender.getCheckedRadioButtonId() == R.id.radioFemale) {
			child_sex = "女";
		}
		// age must be one or two digits and greater than zero
		String reg = "^[0-9]{1,2}$";
		if (!child_yearold.matches(reg)) {
			Toast.makeText(getBaseContext(), "请填入2位以内大于零的数字", Toast.LENGTH_LONG).show();
		} else if (Integer.parseInt(child_yearold) == 0) {
			Toast.makeText(getBaseContext(), "请填入2位以内大于零的数字", Toast.LENGTH_LONG).show();
		} else {
			waitDialogUtil.show("数据提交中...");
			// The HTTP call runs off the main thread, and its result reaches the UI only through
			// handler messages.
			new Thread() {
				@Override
				public void run() {
					int ret = HttpProcessor.modifyUserInfo(username, deviceid, nickname, userrole, child_nickname,
							child_sex, child_yearold);
					if (ret == 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
					Log.i("main", "修改的返回值===" + ret);

				}
			}.start();
		}
	}

	private void addLisener() {
		button.setOnChangeListener(new RippleTextView.OnChangeListener() {

			@Override
			public void onChange() {
				setInformation();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				waitDialogUtil.dismiss();
				MyToastView.getInstance().Toast(InformationActivity.this, "提交成功");
				// The cache is updated only on success, so after a failure the next visit still
				// shows the old profile.
				RmApplication.getInstance().setChildname(child_nickname);
				RmApplication.getInstance().setChildSex(child_sex);
				RmApplication.getInstance().setChildAge(child_yearold);
				finish();
				break;
			case 1:
				waitDialogUtil.dismiss();
				MyToastView.getInstance().Toast(InformationActivity.this, "提交失败，请检查网络");
				finish();
				break;

			default:
				break;
			}
		}
	};

	public void fini(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
