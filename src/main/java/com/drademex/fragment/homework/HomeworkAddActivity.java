/*
 * Dialog-style screen that uploads one homework entry. On creation it fills the edit box with the
 * clipboard text, if any. OK rejects empty input and a missing network, shows the wait dialog,
 * prefixes the text with `HomeworkActivity.type`, and posts it through `XUtil.addInfoPost`. The
 * post callback queues a result message on `handler` two seconds later. The handler dismisses the
 * wait dialog and finishes; on success it first notifies through `IMService`, and on failure it
 * shows a toast.
 */
package com.drademex.fragment.homework;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;

import java.util.Random;

public class HomeworkAddActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes read by `handler`: FINISH only closes, RET_FAILE closes and shows a toast,
	 * RET_SUCCESS sends the notification and then closes.
	 */
	private final static int HANDLER_FINISH = 0;
	private final static int HANDLER_RET_FAILE = 1;
	private final static int HANDLER_RET_SUCCESS = 2;

	private TextView tv_dialog_title;
	private EditText et_content_update;
	private Button btn_diglog_ok;
	private Button btn_diglog_clear;
	ClipboardManager clipboardManager;
	String content = null;
	String clipText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_add);

		// Touching outside the dialog does not close it, so only the buttons or `close` end this
		// screen.
		setFinishOnTouchOutside(false);
		initView();
		content = GetClipBoardContent();
		// A null result means no clipboard text was read. setSelection puts the cursor after the
		// prefilled text so typing appends to it.
		if (content != null) {
			et_content_update.setText(content);
			et_content_update.setSelection(et_content_update.getText().length());
		}

	}

	private void initView() {
		tv_dialog_title = (TextView) findViewById(R.id.text_error_dialog_title);
		et_content_update = (EditText) findViewById(R.id.et_content_update);
		btn_diglog_ok = (Button) findViewById(R.id.btn_diglog_ok);
		btn_diglog_clear = (Button) findViewById(R.id.btn_diglog_clear);
		btn_diglog_ok.setOnClickListener(this);
		btn_diglog_clear.setOnClickListener(this);
		tv_dialog_title.setText("添加" + HomeworkActivity.title);
	}

	/**
	 * The Runnable runs immediately only when called on the UI thread; otherwise clipText may still
	 * hold its earlier value when returned.
	 */
	public String GetClipBoardContent() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboardManager == null)
					Log.i("cp", "clipboardManager==null");
				if (clipboardManager.getText() != null) {
					clipText = clipboardManager.getText().toString();
				}
			}
		});
		return clipText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_diglog_ok:
			// This local shadows the `content` field and holds what the user may have edited, not
			// the clipboard text.
			final String content = et_content_update.getText().toString();
			// For empty input, show a toast and return with the dialog still open; nothing is
			// sent.
			if (TextUtils.isEmpty(content) || content.length() < 1) {
				MyToastView.getInstance().Toast(this, "请输入");
				return;
			}
			if (!Util.isNetworkAvailable(this)) {
				MyToastView.getInstance().Toast(this, "当前网络不可用");
				return;
			}
			waitDialogUtil.show("数据添加中...");

			Random r = new Random();
			int createtime = r.nextInt(89) + 10; // [10,98] 的随机数
			// String concatenation, not addition: millis "1000" with a random 42 gives "100042",
			// so two calls in the same millisecond usually differ in their last two digits.
			String worktime = String.valueOf(System.currentTimeMillis())
					+ createtime;

			String action = "addCmcatlg";
			String text = HomeworkActivity.type + content;
			String photoNum = RmApplication.getInstance().getUserName();
			String type = "0";

			String deal = "0";
			String deviceId = RmApplication.getInstance().getDeviceId_2();

			// The callback treats code 0 as success and any other code as failure.
			XUtil.addInfoPost(action, photoNum, type, deal, text, worktime,
					deviceId, new XUtil.PostListener() {

						@Override
						public void code(int code, String str) {
							if (code == 0) {
								// 发送消息
								Message msg = new Message();
								msg.what = HANDLER_RET_SUCCESS;
								// The 2000 ms delay keeps the wait dialog on screen two more
								// seconds after the server answers, before the screen closes.
								handler.sendMessageDelayed(msg, 2000);
							} else {
								Message msg = new Message();
								msg.what = HANDLER_RET_FAILE;
								handler.sendMessageDelayed(msg, 2000);
							}
						}
					});

			break;
		case R.id.btn_diglog_clear:
			et_content_update.setText("");
			break;
		default:
			break;
		}
	}

	public void close(View v) {
		finish();
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this activity, the main
	 * thread, so its dialog and finish() calls run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_FINISH:			
				waitDialogUtil.dismiss();
				finish();
				break;
			case HANDLER_RET_FAILE:
				waitDialogUtil.dismiss();
				finish();
				// The toast is shown after finish(), so it stays visible after this screen is
				// gone.
				MyToastView.getInstance().Toast(HomeworkAddActivity.this, "网络不给力，请检查");
				break;
			case HANDLER_RET_SUCCESS:
				//通知Robot有新的作业到来
				IMService.getInstance().sendMessage(HomeworkActivity.type+"notifition_robot");
				waitDialogUtil.dismiss();
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from `ActivityCollector` when it is destroyed.
		ActivityCollector.removeActivity(this);
	}
}
