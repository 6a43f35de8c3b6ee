/*
 * Lets the user search songs online, replay a recently sent song or delete it from the history.
 * Opening the activity binds to MusicService, and every resume reloads the ten newest history rows
 * on a worker thread. A button press sends the search query over HTTP, and parseJson fills the
 * result list. Worker threads and network callbacks never touch the lists' adapters themselves:
 * they post message codes to the handler, which updates the UI on the main thread. Tapping an
 * entry opens MusicPlayActivity with the song id, and long-pressing a history entry asks before
 * deleting its row.
 */
package com.drademex.fragment.music;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drademex.R;
import com.drademex.activity.action.SelectPicPopupWindow;
import com.drademex.entity.MusicDatabase;
import com.drademex.entity.MusicEntity;
import com.drademex.http.XUtil;
import com.drademex.service.MusicService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class MusicListActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView lv_music_histroy;
	/**
	 * Static, so MusicPlayActivity.musicadd refers to this same list object; it holds at most ten
	 * history rows and is only replaced by the handler on the main thread.
	 */
	public static ArrayList<MusicDatabase> musicHis = new ArrayList<MusicDatabase>();
	MusicHisAdapter hisAdapter;
	InputMethodManager imm;
	private ImageView iv_music_back;
	MusicAdapter adapter;
	private LinearLayout relativeLayout1;
	private ListView lv_search_ret;
	private LinearLayout lin_layout_view;
	private EditText et_info;
	private Button btn_search;

	/**
	 * Message codes for the handler: a search result, a failed search and a history reload.
	 */
	private static final int MESSAGE_HANDLER_LIST = 0;
	private static final int MESSAGE_HANDLER_FAIL = 1;
	private static final int DATABASE_MESSAGE = 2;
	/**
	 * Both callbacks are empty, so the binding only creates the service (BIND_AUTO_CREATE) and
	 * keeps it alive until onDestroy unbinds it.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	/**
	 * Search results; parseJson refills this list, and the result adapter was given the same list
	 * instance.
	 */
	ArrayList<MusicEntity> music_lists = new ArrayList<MusicEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		Intent serv = new Intent(this, MusicService.class);
		bindService(serv, conn, BIND_AUTO_CREATE);
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes rows saved on the play screen appear when the user comes
		// back.
		updateListView();
		// The container takes focus so the search box does not, which keeps the soft keyboard
		// closed.
		relativeLayout1.setFocusable(true);
		relativeLayout1.setFocusableInTouchMode(true);
		relativeLayout1.requestFocus();
		// Stops any playback still running from the play screen.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().pause();
		}
	}

	private void initView() {
		iv_music_back = (ImageView) findViewById(R.id.iv_music_back);
		iv_music_back.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		relativeLayout1 = (LinearLayout) findViewById(R.id.relativeLayout1);
		lv_music_histroy = (ListView) findViewById(R.id.lv_music_histroy);
		hisAdapter = new MusicHisAdapter(this, musicHis);
		lv_music_histroy.setAdapter(hisAdapter);
		lv_music_histroy.setOnItemClickListener(this);
		lv_music_histroy.setOnItemLongClickListener(this);
		lv_search_ret = (ListView) findViewById(R.id.lv_search_ret);
		adapter = new MusicAdapter(this, music_lists);
		// The adapter's check button calls back into onClick, whose iv_music_check case reads the
		// MusicEntity from the view's tag.
		adapter.setOnCheckListener(this);
		lv_search_ret.setAdapter(adapter);
		lin_layout_view = (LinearLayout) findViewById(R.id.lin_layout_view);
		showHistory();
		et_info = (EditText) findViewById(R.id.et_info);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		et_info.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so a query of only spaces counts as empty and shows history; typing
				// only switches views, and the search itself waits for the button.
				String info = et_info.getText().toString().trim();
				if (info != null && info.length() > 0) {
					showSearchResults();
				} else {
					showHistory();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_music_back:
			finish();
			overridePendingTransition(R.anim.return_in, R.anim.return_out);
			break;
		case R.id.btn_search:
			// A blank query is still sent; the result then depends on the server's reply.
			String text = et_info.getText().toString().trim();
			updateInfo(text);
			break;
		case R.id.iv_music_check:
			MusicEntity entity = (MusicEntity) v.getTag();
			String songId = entity.getSong_id();
			Intent popIntent = new Intent(this, MusicPlayActivity.class);
			popIntent.putExtra("songid", songId);
			startActivity(popIntent);
			break;
		}
	}

	private void addListener() {
		lv_search_ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes music_lists directly, so this list must match what the
				// result adapter shows.
				String songId = music_lists.get(position).getSong_id();
				Intent popIntent = new Intent(MusicListActivity.this, SelectPicPopupWindow.class);
				popIntent.putExtra("singid", songId);
				startActivity(popIntent);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
	}

	/**
	 * Reads the history from the database on a worker thread, then posts DATABASE_MESSAGE with the
	 * rows; the main thread puts them in the list and notifies the adapter.
	 */
	public void updateListView() {
		new Thread() {
			public void run() {
				super.run();
				// Rows are collected in a local list, so the shared musicHis changes only when the
				// handler runs on the main thread.
				ArrayList<MusicDatabase> rows = new ArrayList<MusicDatabase>();
				SQLiteDatabase db = Connector.getDatabase();
				Cursor cursor = db.rawQuery("select * from MusicDatabase order by time desc", null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String songname = cursor.getString(cursor.getColumnIndex("songname"));
						String author = cursor.getString(cursor.getColumnIndex("author"));
						String songpicsmall = cursor.getString(cursor.getColumnIndex("songpicsmall"));
						String songid = cursor.getString(cursor.getColumnIndex("songid"));
						long time = cursor.getLong(cursor.getColumnIndex("time"));
						MusicDatabase music = new MusicDatabase();
						music.setAuthor(author);
						music.setSongname(songname);
						music.setSongpicsmall(songpicsmall);
						music.setSongid(songid);
						music.setTime(time);
						rows.add(music);
						Log.i("main", "===当前列表集合参数==="+music.toString());
						// When an eleventh row arrives it is removed at once, so the newest ten
						// survive; for example, fifteen stored rows yield the first ten in
						// descending time order.
						if (rows.size()>10) {
							rows.remove(rows.size()-1);
							Log.i("main", "===当前列表集合的数量大于10-===");
						}
					}
					cursor.close();
				}
				// Sent even when no rows are found, so an empty table clears the shown history.
				handler.obtainMessage(DATABASE_MESSAGE, rows).sendToTarget();
			}
		}.start();
	}

	/**
	 * Searches by name, asking only for the first page of results. The query text goes into the
	 * URL percent-encoded.
	 */
	private void updateInfo(String name) {
		// The handler dismisses this dialog whether the search succeeds or fails.
		waitDialogUtil.show("音乐搜索中...");
		String url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=qianqian&method=baidu.ting.search.common&format=json&query="
				+ Uri.encode(name) + "&page_no=1";
		XUtil.musicget(url, new XUtil.PostListener() {
			@Override
			public void code(int code, String desc) {
				// A non-zero code calls parseJson(""), and new JSONObject("") throws
				// JSONException, which ends in MESSAGE_HANDLER_FAIL.
				if (code == 0) {
					// 成功
					parseJson(desc);
				} else {
					// 失败
					parseJson("");
				}
			}
		});
	}

	/**
	 * Created while the activity is being constructed on the main thread, so its messages run
	 * there even when a worker thread or callback sends them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HANDLER_LIST:
				waitDialogUtil.dismiss();
				adapter.notifyDataSetChanged();
				break;
			case MESSAGE_HANDLER_FAIL:
				waitDialogUtil.dismiss();
				MyToastView.getInstance().Toast(MusicListActivity.this, "联网请求失败");
				adapter.notifyDataSetChanged();
				break;
			case DATABASE_MESSAGE:
				// Clear plus addAll changes the contents in place, so hisAdapter and
				// MusicPlayActivity.musicadd keep seeing the same list instance.
				musicHis.clear();
				musicHis.addAll((ArrayList<MusicDatabase>) msg.obj);
				hisAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private void parseJson(String jsonData) {
		// Cleared first, so after a failed parse the result view shows an empty list once the
		// handler notifies the adapter.
		music_lists.clear();
		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// A reply without "song_list", or any entry missing a field read below, throws
				// JSONException and sends the fail message.
				JSONArray jsonArray = jsonObject.getJSONArray("song_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					MusicEntity mediaInfo = new MusicEntity();
					String songId = jsonObject.getString("song_id");
					String songTitle = jsonObject.getString("title");
					String author = jsonObject.getString("author");
					mediaInfo.setAuther(author);
					mediaInfo.setSong_id(songId);
					mediaInfo.setTitle(songTitle);
					mediaInfo.setCheck(false);
					Log.i("main", "查询的数据 =="+mediaInfo.toString());
					music_lists.add(mediaInfo);
				}
				// Sent even when the array is empty, so an empty result counts as success.
				handler.sendEmptyMessage(MESSAGE_HANDLER_LIST);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MESSAGE_HANDLER_FAIL);
			}
		} else {
			handler.sendEmptyMessage(MESSAGE_HANDLER_FAIL);
		}
	}

	/**
	 * Makes the search results visible and hides the history container.
	 */
	public void showSearchResults() {
		lv_search_ret.setVisibility(View.VISIBLE);
		lin_layout_view.setVisibility(View.GONE);
	}

	public void showHistory() {
		lv_search_ret.setVisibility(View.GONE);
		lin_layout_view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both the disk and memory caches of the image loader each time this screen is
		// destroyed.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
		ActivityCollector.removeActivity(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String query = musicHis.get(position).getSongid();
		Log.i("main", "===要查询的数据 =="+query);
		Intent intent = new Intent();
		intent.setClass(MusicListActivity.this, MusicPlayActivity.class);
		intent.putExtra("songid", query);
		startActivity(intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MusicDatabase musicDatabase = musicHis.get(position);
		String songname = musicDatabase.getSongname();
		// The song name and this time together identify the row that the delete dialog removes.
		final long time = musicDatabase.getTime();
		Log.i("main", "u奥删除的数据=="+songname+"  //"+time);
		showDelDialog(songname, time);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	public void showDelDialog(final String songname, final long time) {
		final Dialog alert = new Dialog(this, R.style.MyDialog);
		final View recdialog = View.inflate(this, R.layout.reward_del_dialog, null);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		alert.setContentView(recdialog);
		// The dialog can only be closed with its two buttons.
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.show();
		Button btn_rec_dialog_yes = (Button) recdialog.findViewById(R.id.btn_diglog_ok);
		btn_rec_dialog_yes.setText("删除");
		Button btn_rec_dialog_no = (Button) recdialog.findViewById(R.id.btn_diglog_cancel);
		TextView text_error_dialog_message = (TextView) recdialog.findViewById(R.id.text_error_dialog_message);
		text_error_dialog_message.setText("确定删除当前记录?");
		btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// A row is deleted only when both the name and the time match; the time is passed
				// as its decimal string.
				int rowsAffected = DataSupport.deleteAll(MusicDatabase.class, "songname=? and time=?", songname,String.valueOf(time));
				if (rowsAffected!=0) {
					Log.i("main", "数据删除成功");
					MyToastView.getInstance().Toast(MusicListActivity.this, "删除成功");
					// The history reloads only after a successful delete; a count of 0 just shows
					// the failure toast.
					updateListView();
				}else {
					MyToastView.getInstance().Toast(MusicListActivity.this, "删除失败");
				}
				
			}
		});

		btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

	}

}
