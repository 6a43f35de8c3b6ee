/*
 * Runs a dialog for adding a homework entry: the OK button takes the typed text, rejects it if it
 * matches a saved homework entry in RewardActivity.repeats, then, when the network is up, posts it
 * with the "作业 :" prefix through XUtil.addInfoPost. The post result reaches handler after 2000 ms,
 * and handler dismisses the wait dialog and closes the screen, notifying IMService on success.
 */
package com.drademex.fragment.reward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;

import java.util.Random;

public class StudyAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content_update;

	private Button btn_diglog_ok;

	private static final int HANDLER_FINISH = 0;
	private static final int HANDLER_RET_FAILE = 1;
	private static final int HANDLER_RET_SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.study_add_dialog);
		setFinishOnTouchOutside(false);

		initView();

	}

	private void initView() {

		et_content_update = (EditText) findViewById(R.id.et_content_update);

		btn_diglog_ok = (Button) findViewById(R.id.btn_diglog_ok);
		btn_diglog_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_diglog_ok: {

			String content = et_content_update.getText().toString();

			if (TextUtils.isEmpty(content) || content.length() < 1) {
				MyToastView.getInstance().Toast(this, "请输入");
			} else {

				/** 判断是否重复 **/
				for (int j = 0; j < RewardActivity.repeats.size(); j++) {
					String history = RewardActivity.repeats.get(j).toString();
					// Only entries containing the prefix count; everything up to and including the
					// first colon is stripped before an exact comparison, e.g. "作业 :abc" becomes
					// "abc" and matches typed "abc".
					if (history.contains("作业 :")) {
						history = history.substring(history.indexOf(":") + 1,
								history.length());
						Log.i("reward", "====取出历史保存的记录 = " + history
								+ "///当前输入的===" + content);
						if (history.equals(content)) {
							MyToastView.getInstance().Toast(
									this,
									"您已添加: "
											+ RewardActivity.repeats.get(j)
													.toString());
							return;
						}
					}
				}

				// The duplicate check runs before the network check, so duplicates are rejected
				// even while offline.
				if (!Util.isNetworkAvailable(StudyAddActivity.this)) {
					MyToastView.getInstance().Toast(this, "当前网络不可用");
				} else {
					waitDialogUtil.show("数据添加中...");

					Random rand = new Random();
					int createtime = rand.nextInt(89) + 10;
					String worktime = String.valueOf(System
							.currentTimeMillis())
							+ createtime;
					String action = "addCmcatlg";
					// The prefix is added only after the duplicate check, so saved entries carry
					// the prefix that the check strips off.
					content = "作业 :" + content;
					String photoNum = RmApplication.getInstance()
							.getUserName();
					String type = "0";
					String deal = "0";
					String deviceId = RmApplication.getInstance()
							.getDeviceId_2();
					XUtil.addInfoPost(action, photoNum, type, deal, content,
							worktime, deviceId, new XUtil.PostListener() {

								@Override
								public void code(int code, String desc) {
									// Both outcomes are delayed by 2000 ms, so the wait dialog
									// stays up at least that long before the screen closes.
									if (code == 0) {
										Message msg = new Message();
										msg.what = HANDLER_RET_SUCCESS;
										handler.sendMessageDelayed(msg, 2000);

									} else {

										Message msg = new Message();
										msg.what = HANDLER_RET_FAILE;
										handler.sendMessageDelayed(msg, 2000);

									}

								}
							});
				}
			}
		}
			break;
		}
	}

	public void close(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(StudyAddActivity.this);
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_FINISH:
				waitDialogUtil.dismiss();
				StudyAddActivity.this.finish();
				break;
			// The failure toast is shown after finish(), using this activity as its context.
			case HANDLER_RET_FAILE:
				waitDialogUtil.dismiss();
				StudyAddActivity.this.finish();
				MyToastView.getInstance()
						.Toast(StudyAddActivity.this, "网络不给力，请检查");
				break;
			case HANDLER_RET_SUCCESS:

				/** 通知机器人 **/
				IMService.getInstance().sendMessage("notifition_robot");

				waitDialogUtil.dismiss();
				StudyAddActivity.this.finish();
				break;
			}
		};
	};



}
