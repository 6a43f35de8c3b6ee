/*
 * Shows the rows of the local EnglishRobot table in a list. onCreate attaches an InfoAdapter to an
 * empty list and then calls getRewardInfo. getRewardInfo reads the table on a worker thread and
 * sends the rows to the handler. The handler appends them to that same list on the main thread and
 * refreshes the adapter. Both handler branches dismiss the wait dialog that getRewardInfo opened
 * before the query.
 */
package com.drademex.fragment.share;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.drademex.R;
import com.drademex.adapter.InfoAdapter;
import com.drademex.entity.EnglishRobot;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;

import org.litepal.tablemanager.Connector;

public class EnglishInfoActivity extends SwipeBackActivity {
	private ListView lv_reward_info;
	InfoAdapter adapter;
	ArrayList<EnglishRobot> englishs;
	public static final int CURSOR_SUCCESS = 0;
	public static final int CURSOR_FAIL = 1;
	/**
	 * Runs on the main thread. CURSOR_SUCCESS carries the rows read in msg.obj, and CURSOR_FAIL
	 * carries nothing, so on failure the list stays as getRewardInfo cleared it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case CURSOR_SUCCESS:
				waitDialogUtil.dismiss();
				englishs.addAll((ArrayList<EnglishRobot>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case CURSOR_FAIL:
				waitDialogUtil.dismiss();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_info);
		englishs = new ArrayList<EnglishRobot>();
		lv_reward_info = (ListView) findViewById(R.id.lv_reward_info);
		// The adapter keeps this same list object, so addAll in the handler followed by
		// notifyDataSetChanged is enough to show new rows; assigning a new list to englishs would
		// leave the adapter on the old one.
		adapter = new InfoAdapter(this, englishs);
		lv_reward_info.setAdapter(adapter);
		getRewardInfo();
	}

	public void fini(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	/**
	 * 获取打赏信息
	 */
	public void getRewardInfo() {
		// Clearing first means a repeated call replaces the shown rows instead of appending a
		// second copy once the handler adds the new ones.
		englishs.clear();
		waitDialogUtil.show("加载中...");
		new Thread() {

			public void run() {
				// Runs off the main thread. Rows are read in id order, so the list keeps insertion
				// order; the handler adds them to the adapter's list on the main thread.
				ArrayList<EnglishRobot> rows = new ArrayList<EnglishRobot>();
				Cursor cursor = Connector.getDatabase().rawQuery(
						"select * from EnglishRobot order by id", null);
				// A table with no rows takes the CURSOR_FAIL branch, which only dismisses the
				// dialog and refreshes the empty list.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String time = cursor.getString(cursor
								.getColumnIndex("time"));
						String desc = cursor.getString(cursor
								.getColumnIndex("desc"));
						String tittle = cursor.getString(cursor
								.getColumnIndex("tittle"));
						EnglishRobot robot = new EnglishRobot(time, desc, tittle);
						rows.add(robot);
						Log.i("reward", "查询数据库===" + rows.size());
					}
					if (cursor != null)
						cursor.close();
					handler.obtainMessage(CURSOR_SUCCESS, rows).sendToTarget();
				} else {
					handler.sendEmptyMessage(CURSOR_FAIL);
					if (cursor != null)
						cursor.close();
				}

			};

		}.start();
	}

}
