/*
 * Shows the stored MessageTable rows newest first, lets the user check rows one by one or all at
 * once, and deletes the checked rows after a confirmation dialog. updateListView reads the table
 * on a worker thread and swaps the results into dataList on the UI thread; it runs on every
 * onResume. Check marks live only in the ischeck field of the in-memory entries, and isShow
 * decides what the next select-all tap does. delThread removes each checked row whose data and
 * uuid both match and deletes the file at its uuid path. It then posts a toast through handler and
 * reloads the list.
 */
package com.drademex.activity.action;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.drademex.R;
import com.drademex.adapter.MessageDelAdapter;
import com.drademex.entity.MessageTable;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.view.SwipeBackActivity;

import java.io.File;
import java.util.ArrayList;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class MessageDeletActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ListView listview_message;
	/**
	 * The adapter is built on this same list, so any change to its entries or contents must be
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<MessageTable> dataList = new ArrayList<MessageTable>();
	MessageDelAdapter adapter;
	private Button message_delete;
	private ImageView iv_message_del_all;
	/**
	 * While true, the next select-all tap checks every row; while false, it clears them all.
	 */
	private boolean isShow = true;
	private Dialog dialog;
	/**
	 * The count of checked rows, rebuilt from zero on every item tap.
	 */
	int add_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_del);
		initView();
	}

	private void initView() {
		message_delete = (Button) findViewById(R.id.message_delete);
		message_delete.setOnClickListener(this);
		listview_message = (ListView) findViewById(R.id.listview_message_del);
		adapter = new MessageDelAdapter(this, dataList);
		listview_message.setAdapter(adapter);
		iv_message_del_all = (ImageView) findViewById(R.id.iv_message_del_all);
		iv_message_del_all.setOnClickListener(this);

		listview_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row. Unchecking always returns the select-all icon to "up".
				// The loop then counts checked rows and switches the icon to "choice" only when
				// the count equals the list size; for example, with 3 rows all checked add_num
				// reaches 3.
				add_num = 0;
				MessageTable msgTabl = dataList.get(position);
				if (msgTabl.getIscheck() == 1) {
					msgTabl.setIscheck(0);
					iv_message_del_all
							.setBackgroundResource(R.drawable.message_del_all_up);
				} else {
					msgTabl.setIscheck(1);
				}
				for (int i = 0; i < dataList.size(); i++) {
					int flag = dataList.get(i).getIscheck();
					if (flag == 1) {
						add_num++;
						if (add_num == dataList.size()) {
							iv_message_del_all
									.setBackgroundResource(R.drawable.message_del_all_choice);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		updateListView();
	}

	/**
	 * 更新界面
	 */
	public void updateListView() {
		// The query runs on a worker thread. The list is refilled and the adapter notified on the
		// UI thread, so a layout pass never sees the list change unannounced.
		new Thread() {
			public void run() {
				super.run();
				final ArrayList<MessageTable> rows = new ArrayList<MessageTable>();
				// Rows come back ordered by the data column, descending. Each row copies data,
				// uuid, isread and ischeck into a new MessageTable.
				Cursor cursor = Connector.getDatabase().rawQuery(
						"select * from MessageTable order by data desc", null);

				// A null or empty cursor leaves rows empty, which empties the displayed list.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						MessageTable msgTable = new MessageTable();
						String time = cursor.getString(cursor
								.getColumnIndex("data"));
						String path = cursor.getString(cursor
								.getColumnIndex("uuid"));
						int read = cursor.getInt(cursor
								.getColumnIndex("isread"));
						int ischeck = cursor.getInt(cursor
								.getColumnIndex("ischeck"));
						msgTable.setIscheck(ischeck);
						msgTable.setData(time);
						msgTable.setUuid(path);
						msgTable.setIsread(read);
						rows.add(msgTable);
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dataList.clear();
						dataList.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_message_del_all:
			// The entries change in place and notifyDataSetChanged then redraws them.
			if (isShow) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setIscheck(1);
				}
				isShow = false;
				iv_message_del_all
						.setBackgroundResource(R.drawable.message_del_all_choice);
			} else {
				for (int i = 0; i < dataList.size(); i++) {
					if (dataList.get(i).getIscheck() == 1) {
						dataList.get(i).setIscheck(0);
					}
				}
				iv_message_del_all
						.setBackgroundResource(R.drawable.message_del_all_up);
				isShow = true;
			}
			adapter.notifyDataSetChanged();
			break;

		case R.id.message_delete:
			showDelDialog();
			break;
		}
	}

	/**
	 * Returns false only for an initial Back press, leaving it to the dialog. Every other key
	 * event, repeated Back presses included, is reported as consumed.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				return false;
			}
			return true;
		}
	};

	private void showDelDialog() {
		System.out.println("==加载dialog");
		dialog = new Dialog(this, R.style.MyDialog);
		View dialog_view = View.inflate(this, R.layout.activity_dialog_del,
				null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialog_view);
		dialog.setOnKeyListener(keylistener);
		// With cancelable off, the dialog closes through its two buttons.
		dialog.setCancelable(false);
		Button btn_sure = (Button) dialog_view
				.findViewById(R.id.btn_dialog_yes);
		Button btn_no = (Button) dialog_view.findViewById(R.id.btn_dialog_no);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the select-all icon and its next tap before deleting, because the checked
				// rows are about to be removed.
				iv_message_del_all
						.setBackgroundResource(R.drawable.message_del_all_up);
				isShow = true;
				dialog.dismiss();
				new Thread(delThread).start();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Walks dataList and deletes each checked row by its data and uuid pair. For every delete that
	 * reports a nonzero count, it sends message 0 to handler for a toast and removes the file at
	 * the uuid path. Two checked rows that both delete therefore give two toasts. The final
	 * updateListView reloads the list from the database.
	 */
	private Thread delThread = new Thread() {
		public void run() {
			MyLog.i("sql", "当前要删除的选项 有= " + dataList.size());
			int deleted;
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getIscheck() == 1) {
					MyLog.i("sql", "当前要删除的选项 有==========================");
					String url = dataList.get(i).getUuid();
					String data = dataList.get(i).getData();
					deleted = DataSupport.deleteAll(MessageTable.class, "data=? and uuid=?", data,
							url);
					if (deleted != 0) {
						handler.sendEmptyMessage(0);
						deteImageFile(url);
					}
				}
			}
			updateListView();
		}
	};

	/**
	 * Message 0 is the only case handled and shows the "deleted" toast; every other what value is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyToastView.getInstance().Toast(MessageDeletActivity.this,
						"删除数据成功");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 删除文件
	 */
	public void deteImageFile(String path) {
		// A null or empty path, or a file that does not exist, is skipped; otherwise the delete
		// result is logged.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				boolean isDel = file.delete();
				MyLog.i("sql", "=======删除File  = " + isDel);
			}
		}
	}

	/**
	 * 获取视频缩略图
	 * 
	 * @param filePath
	 *            视频文件绝对路径
	 * @return Bitmap
	 */
	private Bitmap getVidioBitmap(String filePath, int width, int height,
			int kind) {
		// A thumbnail of the given kind is taken from the video, then fitted to width by height.
		// OPTIONS_RECYCLE_INPUT recycles the first, unscaled bitmap.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Takes a View so it can serve as a click handler; it just closes the activity.
	 */
	public void fini(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from ActivityCollector when it is destroyed.
		ActivityCollector.removeActivity(this);
	}

}
