/*
 * Lists saved reminders and opens the add and edit screens. Each resume starts a background thread
 * that reads every AlarmClock row through LitePal's database connection, copies each row into a
 * DataTime and posts the list to the fragment's Handler. The Handler swaps in a new RemindAdapter
 * and shows or hides the empty-state image. Tapping a row passes its fields to RemindModify, and
 * the add button opens RemindAddActivity. Returning from either screen resumes this fragment,
 * which reloads the list.
 */
package com.drademex.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drademex.R;
import com.drademex.adapter.RemindAdapter;
import com.drademex.entity.DataTime;

import java.util.ArrayList;

import org.litepal.tablemanager.Connector;

public class RemindFragment extends Fragment implements View.OnClickListener {
	private ListView lv_remind;
	private ImageView iv_remind_back;
	private ImageView remind_message_null;
	private ImageView iv_add_remind;
	private String week;
	RemindAdapter adapter;
	private static final int HANDLER_LIST_NULL = 26;
	private static final int HANDLER_LIST = 25;
	private static final int HANDLER_CURSOR = 27;
	private static final int CODE_MODIFY = 24;
	private static final int CODE_ADD = 23;
	/**
	 * Filled by the worker thread and then handed over. reminds holds what the handler last
	 * installed, and row taps index into it.
	 */
	ArrayList<DataTime> lists = null;
	DataTime dateTime;
	ArrayList<DataTime> reminds = null;
	/**
	 * All view changes happen here on the Handler's looper, never on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A fresh adapter is built for each result rather than refreshing the old one.
			case HANDLER_LIST:
				remind_message_null.setVisibility(View.GONE);
				reminds = (ArrayList<DataTime>) msg.obj;
				adapter = new RemindAdapter(getActivity(), reminds);
				lv_remind.setAdapter(adapter);
				Log.i("sql", "查询数据库当前有 = " + reminds.size());
				break;
			// The empty case still installs an adapter over the empty list, so stale rows
			// disappear and reminds stays non-null for item clicks.
			case HANDLER_LIST_NULL:
				Log.i("sql", "查询数据库为空");
				remind_message_null.setVisibility(View.VISIBLE);
				reminds = (ArrayList<DataTime>) msg.obj;
				adapter = new RemindAdapter(getActivity(), reminds);
				lv_remind.setAdapter(adapter);
				break;
			// Re-runs the query and refreshes the list.
			case HANDLER_CURSOR:
				Log.i("sql", "插入成功。去查询数据库");
				updateListView();
				break;
			}
		}
	};
	int remind_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remind_layout, container, false);
		initView(view);
		return view;
	}

	/**
	 * Reloading on every resume picks up rows added or changed by the screens this fragment opens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateListView();
	}

	public void updateListView() {
	
		new Thread() {
			@Override
			public void run() {
				// The worker thread writes shared fields (lists, dateTime, remind_id, week)
				// without synchronization; each row keeps its own id and week.
				lists = new ArrayList<DataTime>();
				// Ordered by the table's id column, not by alarm time.
				Cursor cursor = Connector.getDatabase().rawQuery("select * from AlarmClock order by id", null);
				// A null or empty cursor takes the else branch, which still posts a message so the
				// empty image is shown.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						dateTime = new DataTime();
						String remind_time = cursor.getString(cursor.getColumnIndex("time"));
						remind_id = cursor.getInt(cursor.getColumnIndex("sendid"));
						String remind_view_time = cursor.getString(cursor.getColumnIndex("viewtime"));
						String remind_title = cursor.getString(cursor.getColumnIndex("title"));
						String remind_content = cursor.getString(cursor.getColumnIndex("content"));
						Log.i("remind", remind_time+"//"+remind_id+"//"+remind_view_time+"//");
						week = cursor.getString(cursor.getColumnIndex("week"));
						long current = System.currentTimeMillis();
						
						// Each stored time must be a decimal millisecond string. An empty or
						// non-numeric value throws NumberFormatException on this thread, so no
						// message is posted.
						long comperInt=Long.parseLong(remind_time);
						
						dateTime.setViewTime(remind_view_time);
						dateTime.setTime(remind_time);
						dateTime.setTitle(remind_title);
						dateTime.setContent(remind_content);
						dateTime.setRepetition(week);
						// The id comes from the sendid column, the same value RemindAddActivity
						// put in its JSON message, not the row's primary key.
						dateTime.setId(remind_id);
						lists.add(dateTime);
					}
					// Closed before posting, so the cursor does not outlive the loop.
					cursor.close();
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_LIST;
					msg.obj = lists;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_LIST_NULL;
					msg.obj = lists;
					handler.sendMessage(msg);
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}.start();
	}
	String time_string="";
	private void initView(View view) {
		remind_message_null = (ImageView) view.findViewById(R.id.remind_message_null);
		lv_remind = (ListView) view.findViewById(R.id.lv_remind);
		iv_add_remind = (ImageView) view.findViewById(R.id.iv_add_remind);
		iv_add_remind.setOnClickListener(this);
		iv_remind_back = (ImageView) view.findViewById(R.id.iv_remind_back);
		iv_remind_back.setOnClickListener(this);
		lv_remind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes reminds, the same list given to the adapter, so it matches
					// the tapped row.
					time_string = reminds.get(position).getTime();
					String modify_time = reminds.get(position).getViewTime();
					String modify_title = reminds.get(position).getTitle();
					String modify_content = reminds.get(position).getContent();
					Intent intent_modify = new Intent(getActivity(), RemindModify.class);
					// selcetId carries the sendid, time_string the epoch-millisecond string, and
					// modify_time the HH:mm text.
					intent_modify.putExtra("selcetId", reminds.get(position).getId());
					intent_modify.putExtra("modify_time", modify_time);
					intent_modify.putExtra("modify_title", modify_title);
					intent_modify.putExtra("modify_content", modify_content);
					intent_modify.putExtra("time_string", time_string);
					intent_modify.putExtra("week", reminds.get(position).getRepetition());
					startActivity(intent_modify);
					getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_remind_back:
			// Back closes the host activity rather than popping this fragment.
			getActivity().finish();
			break;
		case R.id.iv_add_remind:
			Intent intent_add = new Intent(getActivity(), RemindAddActivity.class);
			startActivity(intent_add);
			getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);
			break;
		default:
			break;
		}
	}
}
