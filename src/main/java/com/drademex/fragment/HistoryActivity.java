/*
 * Lists today's robot state history for the current device, fetched from the server and rebuilt on
 * every refresh. A refresh happens on create, on the update button, on the update(View) handler
 * and whenever the state broadcast arrives; each one shows the wait dialog and calls XUtil. The
 * server reply is parsed into lists, and the outcome is passed as one of three message codes to a
 * main-thread Handler that updates the empty view, the dialog and the adapter. Each onResume also
 * fires a separate web request whose reply is only logged.
 */
package com.drademex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.adapter.RunnAdapter;
import com.drademex.entity.SateteInfo;
import com.drademex.http.XUtil;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.SimpleDateUtil;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HistoryActivity extends SwipeBackActivity {

	private ListView lv_info;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so a robot-state broadcast triggers a
	 * refresh only while the activity exists.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drademex.ACTION_STATE_ROBOT")) {
				updateInfo();
			}
		}
	};
	private LinearLayout lin_list_null;
	private ArrayList<SateteInfo> lists = new ArrayList<SateteInfo>();
	RunnAdapter adapter;
	private TextView iv_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
		initReceiver();
		updateInfo();

	}

	private void initView() {
		lin_list_null = (LinearLayout) findViewById(R.id.lin_list_null);
		iv_update = (TextView) findViewById(R.id.iv_update);
		// The device id is read once here and reused by every later refresh.
		deviceid = RmApplication.getInstance().getDeviceId_2();
		lv_info = (ListView) findViewById(R.id.lv_info);

		adapter = new RunnAdapter(HistoryActivity.this, lists);
		lv_info.setAdapter(adapter);
		iv_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfo();
			}
		});

	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drademex.ACTION_STATE_ROBOT");
		registerReceiver(receiver, filter);
	}

	private void updateInfo() {

		waitDialogUtil.show("数据加载中...");
		XUtil.updateInfo(deviceid, new XUtil.PostListener() {
			@Override
			public void code(int code, String desc) {
				// A non-zero code skips parsing and goes straight to the failure message.
				if (code == 0) {
					parserJson(desc);

				} else {
					handler.sendEmptyMessage(MSG_FAIL);
				}
			}
		});
	}

	/**
	 * Parsing only produces a message code and never touches views, so the Handler does all UI
	 * work. A null reply maps to RET_NULL, a non-zero statusCode or any exception to MSG_FAIL, an
	 * empty result for today to RET_NULL, and otherwise MSG_RET.
	 */
	public void parserJson(String word) {
		int today = SimpleDateUtil.formatLong(System.currentTimeMillis());
		if (word == null) {
			handler.sendEmptyMessage(RET_NULL);
			return;
		}
		try {
			// Reset before each parse so the first entry kept for today gets an end time of 0. For
			// example, starts 900 then 800 give the pairs (900, 0) and (800, 900).
			time_end = 0;
			// Cleared up front, so a failed parse leaves the list empty and the next
			// notifyDataSetChanged shows nothing.
			lists.clear();
			JSONTokener jsonParser = new JSONTokener(word);
			JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
			int statusCode = jsonResult.getInt("statusCode");
			if (statusCode == 0) {
				String data = jsonResult.getString("data");
				JSONArray arr = new JSONArray(data);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject temp = (JSONObject) arr.get(i);
					long time_star = temp.getLong("time_star");
					String app_name = temp.getString("app_name");
					// The entry's start time and the current time pass through the same helper,
					// and only equal results count as the same day.
					int day = SimpleDateUtil.formatLong(time_star);

					// only today's entries; each one ends where the previous entry started
					if (day == today) {

						SateteInfo info = new SateteInfo();
						info.setContent_state(app_name);
						info.setTime_start(time_star);
						info.setTime_end(time_end);
						time_end = time_star;
						lists.add(info);

						Log.i("reward", "=========  " + info.toString());
					}

				}
				if (lists.size()<1) {
					handler.sendEmptyMessage(RET_NULL);
					return;
				}
				handler.sendEmptyMessage(MSG_RET);

			} else {
				handler.sendEmptyMessage(MSG_FAIL);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_FAIL);
		}
	}

	static long time_end;

	public static final int MSG_RET = 0;
	public static final int MSG_FAIL = 1;
	public static final int RET_NULL = 2;

	/**
	 * Created on the main thread, so these messages are handled there even when the parsing ran
	 * elsewhere.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_RET:
				lin_list_null.setVisibility(View.GONE);
				waitDialogUtil.dismiss();
				adapter.notifyDataSetChanged();

				break;

			case MSG_FAIL:
				waitDialogUtil.dismiss();
				// A failure leaves the empty view as it was and refreshes the list, which
				// parserJson may already have cleared.
				adapter.notifyDataSetChanged();
				MyToastView.getInstance().Toast(HistoryActivity.this, "联网查询失败");
				break;
			case RET_NULL:
				// The empty-list view is shown here; MSG_RET hides it again.
				lin_list_null.setVisibility(View.VISIBLE);
				waitDialogUtil.dismiss();
				adapter.notifyDataSetChanged();
				MyToastView.getInstance().Toast(HistoryActivity.this, "没有查询到数据");
				break;
			default:
				break;
			}

		}
	};
	String deviceid;

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	public void update(View v) {
		updateInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate; only the reply code
		// and text are logged.
		delInfo();
	}

	public void delInfo() {
		String url = "http://api.test.example:88/delData.php?action=DelTstatistics";
		XUtil.getInfofromweb(url, new XUtil.PostListener() {
			@Override
			public void code(int code, String desc) {
				Log.i("main", "清除历史记录===" + code + "           //       " + desc);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		waitDialogUtil.dismiss();
		unregisterReceiver(receiver);
		ActivityCollector.removeActivity(this);
	}
}
