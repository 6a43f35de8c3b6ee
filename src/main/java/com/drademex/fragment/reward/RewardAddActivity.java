/*
 * Runs a dialog-style screen for adding reward tasks, either by toggling preset picture entries in
 * a grid or by typing one into an editor. A background thread decodes the four preset bitmaps into
 * adds, which the grid adapter shows, and item clicks flip each entry's type between 0 and 1 to
 * mark it selected. The OK button checks the network, then, according to sendMode, rejects text
 * already in RewardActivity.repeats and posts either the typed text or each selected entry through
 * XUtil.addInfoPost. Post results reach the main thread as messages to handler, which dismisses
 * the wait dialog and closes the screen.
 */
package com.drademex.fragment.reward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selradex.Util;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.adapter.RewardAddAdapter;
import com.drademex.entity.RewardAdd;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.view.GirdViewForScrollView;

import java.util.ArrayList;
import java.util.Random;

public class RewardAddActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private EditText et_content_update;
	private Button btn_diglog_ok;
	private GirdViewForScrollView gv_reward;
	private Button btn_close_adddialog;

	private ImageView iv_qita;

	private Button tv_myself;
	Bitmap bitmap;
	/**
	 * Static, so it outlives this instance; onDestroy resets it to grid mode so a later instance
	 * starts on the grid send path.
	 */
	private static int sendMode = 1;
	private static final int SEND_REWARD_GRIDVIEW = 1;
	private static final int SEND_REWARD_MYSELF = 2;
	private String[] lists = { "整理玩具", "叠被子", "自己洗澡", "打扫卫生" };

	RewardAddAdapter adapter = null;
	private ArrayList<RewardAdd> adds = new ArrayList<RewardAdd>();

	/** 数据 **/
	private int[] images = new int[] { R.drawable.game_reward,
			R.drawable.bed_reward, R.drawable.wach_reward,
			R.drawable.work_reward };

	private static final int HANDLER_FINISH = 0;
	private static final int HANDLER_RET_FAILE = 1;
	private static final int HANDLER_RET_SUCCESS = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_add_dialog);
		setFinishOnTouchOutside(false);
		initView();
	}

	/**
	 * Builds the entries off the main thread, then hands them to adds on the main thread and
	 * refreshes the grid, whose adapter is built on adds right after start.
	 */
	Thread myThread = new Thread() {

		public void run() {

			// lists and images must stay the same length and order, since index i pairs text with
			// picture.
			final ArrayList<RewardAdd> entries = new ArrayList<RewardAdd>();
			for (int i = 0; i < lists.length; i++) {
				// bitmap is a shared field reassigned on each pass, but each entry keeps its own
				// reference to the Bitmap decoded for it.
				bitmap = BitmapFactory.decodeResource(getResources(), images[i]);
				RewardAdd mRewardAdd = new RewardAdd();
				// Type 0 means unselected; onItemClick flips it to 1 when the entry is tapped.
				mRewardAdd.setType(0);
				mRewardAdd.setBitmap(bitmap);
				mRewardAdd.setWord(lists[i]);
				entries.add(mRewardAdd);
			}
			// The posted runnable cannot run before initView returns on the main thread, so
			// adapter is already set when notifyDataSetChanged is called.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clears first so a rerun does not duplicate entries.
					adds.clear();
					adds.addAll(entries);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
	private void initView() {
		// myThread serves as the Runnable of a new Thread, so its run executes on that thread and
		// not on the main thread.
		new Thread(myThread).start();
		btn_close_adddialog = (Button) findViewById(R.id.btn_close_adddialog);
		gv_reward = (GirdViewForScrollView) findViewById(R.id.gv_reward);
		adapter = new RewardAddAdapter(RewardAddActivity.this, adds);
		gv_reward.setAdapter(adapter);
		gv_reward.setOnItemClickListener(this);
		btn_diglog_ok = (Button) findViewById(R.id.btn_diglog_ok);
		btn_diglog_ok.setOnClickListener(this);
		tv_myself = (Button) findViewById(R.id.tv_myself);
		tv_myself.setOnClickListener(this);
		iv_qita = (ImageView) findViewById(R.id.iv_qita);
		

		et_content_update = (EditText) findViewById(R.id.et_content_update);

	}

	/**
	 * In grid mode (flag 0) this closes the screen; in editor mode (flag 1) it goes back to the
	 * grid instead, so the close button acts as a back button there.
	 */
	public void close(View v) {
		if (flag == 0) {
			finish();
		} else {
			showGrid();
		}

	}

	boolean isClick = true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		RewardAdd reward = adds.get(position);

		int type = reward.getType();
		// Only types 0 and 1 toggle; any other type is left as it is, though the grid is still
		// refreshed.
		switch (type) {
		case 0:
			reward.setType(1);// 添加到信息
			break;

		case 1:
			reward.setType(0);
			break;
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 0 while the grid shows and 1 while the editor shows; set by showGrid and showEditor and read
	 * by close.
	 */
	int flag = 0;

	boolean isEdit = true;

	/**
	 * Switches to grid mode; must stay in step with showEditor(), as flag, sendMode and the visible
	 * views together decide what close and OK do.
	 */
	public void showGrid() {
		flag = 0;
		tv_myself.setVisibility(View.VISIBLE);
		btn_close_adddialog.setBackgroundResource(R.drawable.dialog_close_cha);
		sendMode = SEND_REWARD_GRIDVIEW;
		gv_reward.setVisibility(View.VISIBLE);
		et_content_update.setVisibility(View.GONE);
		iv_qita.setVisibility(View.GONE);
		isEdit = true;
	}

	/**
	 * Editor mode hides the grid and the tv_myself button, shows the text field and iv_qita, and
	 * swaps the close button's background to the back image.
	 */
	public void showEditor() {
		flag = 1;
		tv_myself.setVisibility(View.GONE);
		btn_close_adddialog.setBackgroundResource(R.drawable.dialog_back_cha);
		sendMode = SEND_REWARD_MYSELF;
		et_content_update.setVisibility(View.VISIBLE);
		iv_qita.setVisibility(View.VISIBLE);
		gv_reward.setVisibility(View.GONE);
		isEdit = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_diglog_ok:
			// The network check comes first, so nothing is validated or sent while offline.
			if (!Util.isNetworkAvailable(RewardAddActivity.this)) {
				MyToastView.getInstance().Toast(this, "当前网络不可用");
			} else {
				// Each path shows the wait dialog only after its duplicate check passes; handler
				// dismisses it later.
				if (sendMode == SEND_REWARD_MYSELF) {
					if (JujleText()) {
						waitDialogUtil.show("数据添加中...");
						updateInfo();
					}
				} else if (sendMode == SEND_REWARD_GRIDVIEW) {
					if (jujleIsCurrent()) {
						waitDialogUtil.show("数据添加中...");
						postSelected();
					}
				}
			}
			break;
		case R.id.tv_myself:
			showEditor();
			break;
		}

	}

	/**
	 * Returns false, with a toast, at the first entry of RewardActivity.repeats whose toString
	 * equals the typed text exactly; with no entries or no match it returns true. Example: repeats
	 * holding "abc" and typed "abc" gives false, while typed "abcd" gives true.
	 */
	private boolean JujleText() {
		boolean b = true;
		for (int j = 0; j < RewardActivity.repeats.size(); j++) {
			String history = RewardActivity.repeats.get(j).toString();

			String content = et_content_update.getText().toString();
			if (history.equals(content)) {
				MyToastView.getInstance().Toast(RewardAddActivity.this,
						"您已添加:  " + RewardActivity.repeats.get(j).toString());
				b = false;
				return b;
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Checks only selected entries (type 1): an entry fails if its toString contains any repeats
	 * entry as a substring, so the match here is partial, unlike the exact match in JujleText.
	 * Returns true when no selected entry matches.
	 */
	private boolean jujleIsCurrent() {
		for (int i = 0; i < adds.size(); i++) {
			int type = adds.get(i).getType();
			if (type == 1) {
				for (int j = 0; j < RewardActivity.repeats.size(); j++) {
					String current = adds.get(i).toString();
					String history = RewardActivity.repeats.get(j).toString();
					if (current.contains(history)) {
						MyToastView.getInstance().Toast(RewardAddActivity.this,
								"您已添加:  " + adds.get(i).getWord());
						return false;
					}
				}
			}
		}

		return true;
	}

	private void updateInfo() {
		Random rand = new Random();
		// nextInt(89) yields 0 to 88, so createtime is 10 to 98 and always two digits; worktime is
		// the current milliseconds followed by it, e.g. millis 1234 and a draw of 5 give
		// createtime 15 and worktime "123415".
		int createtime = rand.nextInt(89) + 10;
		String worktime = String.valueOf(System.currentTimeMillis())
				+ createtime;
		String action = "addCmcatlg";
		String content = et_content_update.getText().toString();

		// Empty text is caught only here, after onClick has shown the wait dialog, so this branch
		// dismisses it itself.
		if (TextUtils.isEmpty(content)) {
			waitDialogUtil.dismiss();
			MyToastView.getInstance().Toast(RewardAddActivity.this, "请输入文本");
		} else {
			String photoNum = RmApplication.getInstance().getUserName();
			String type = "0";
			String deal = "0";
			String deviceId = RmApplication.getInstance().getDeviceId_2();
			XUtil.addInfoPost(action, photoNum, type, deal, content, worktime,
					deviceId, new XUtil.PostListener() {

						@Override
						public void code(int code, String desc) {
							// Code 0 means success and closes the screen at once; any other code
							// shows the failure toast and closes.
							if (code == 0) {
								handler.sendEmptyMessage(HANDLER_FINISH);
							} else {
								handler.sendEmptyMessage(HANDLER_RET_FAILE);
							}
						}
					});

		}

	}

	/**
	 * Posts each selected entry as its own request from a background thread, each with its own
	 * worktime. Per-request success only logs, so the screen closes on the first failure reply or
	 * when the delayed FINISH arrives.
	 */
	private void postSelected() {

		Thread thread = new Thread() {
			public void run() {

				for (int i = 0; i < adds.size(); i++) {

					if (adds.get(i).getType() == 1) {
						String content = adds.get(i).getWord();

						Random rand = new Random();
						int createtime = rand.nextInt(89) + 10;
						String worktime = String.valueOf(System
								.currentTimeMillis()) + createtime;
						String userName = RmApplication.getInstance()
								.getUserName();
						String action = "addCmcatlg";
						String deviceId = RmApplication.getInstance()
								.getDeviceId_2();
						Log.i("reward", "===添加的数据 = " + content);
						XUtil.addInfoPost(action, userName, "0", "0", content,
								worktime, deviceId, new XUtil.PostListener() {

									@Override
									public void code(int code, String desc) {
										if (code == 0) {
											handler.sendEmptyMessage(HANDLER_RET_SUCCESS);
										} else {
											handler.sendEmptyMessage(HANDLER_RET_FAILE);
										}

									}
								});

					}
					// At the last index, FINISH is scheduled 3000 ms later whether or not the
					// replies have arrived; with adds empty the loop never reaches this and no
					// FINISH is sent.
					if (i == adds.size() - 1) {
						Message msg = new Message();
						msg.what = HANDLER_FINISH;
						handler.sendMessageDelayed(msg, 3000);
					}

				}
			}

		};
		thread.start();
	}

	/**
	 * Runs on the main thread, where the XUtil callbacks and postSelected deliver their results;
	 * RET_SUCCESS only logs, leaving closing to FINISH or RET_FAILE.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_FINISH:
				waitDialogUtil.dismiss();
				IMService.getInstance().sendMessage("notifition_robot");
				Log.i("main", "传输完成==============");
				RewardAddActivity.this.finish();
				break;
			case HANDLER_RET_FAILE:
				waitDialogUtil.dismiss();
				Log.i("main", "传输失败==============");
				MyToastView.getInstance().Toast(RewardAddActivity.this, "网络不给力，请检查");
				RewardAddActivity.this.finish();
				break;
			case HANDLER_RET_SUCCESS:
				Log.i("main", "传输成功==============");
				break;
			}
		};
	};

	/**
	 * Sends the delete request through XUtil.delInfo each time the screen comes to the foreground,
	 * including right after onCreate.
	 */
	protected void onResume() {
		super.onResume();
		String url = "http://api.example:88/delData.php?action=DelCmcat";
		XUtil.delInfo(url);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendMode = SEND_REWARD_GRIDVIEW;
		ActivityCollector.removeActivity(RewardAddActivity.this);
	}

}
