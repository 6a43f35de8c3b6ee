/*
 * Lists a device's answered English recordings fetched from the server, lets each one be played or
 * shared, and shows how many EnglishRobot rows are stored locally. initView reads the device id
 * and, only when it is longer than four characters, starts both loads. One is the server request
 * (getVideoInfo, then parseJson into lists) and the other is the local query (getRewardInfo into
 * englishs). Both report through handler, which updates views on the main thread. VideoAdapter
 * shares the lists object and the static playingPosition with the activity. RecordPlayer callbacks
 * move that position through PLAY_STATUS and PAUSE_STATUS messages. The toggle sends an order and
 * saves its state in SharedPer.
 */
package com.drademex.fragment.share;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.entity.EnglishRobot;
import com.drademex.entity.UserInformation;
import com.drademex.fragment.share.ShareRecordDialog.DialogClick;
import com.drademex.http.XUtil;
import com.drademex.http.XUtil.PostListener;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.OrderSend;
import com.drademex.util.RecordPlayer;
import com.drademex.util.SharedPer;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

/**
 * 分享记录
 */
public class ShareRecordActivity extends SwipeBackActivity implements
		OnClickListener, DialogClick {
	ListView lv_info;
	private TextView tv_reward_info, tv_startnum;
	private TextView tv_refush;
	private RelativeLayout rela_rewardinfo;
	private VideoAdapter adapter;
	ArrayList<EnglishRobot> englishs;
	/**
	 * All seven message codes, 0 to 6, go through the one handler, so any new code must avoid
	 * these values.
	 */
	public static final int PAUSE_STATUS = 4;
	public static final int PLAY_STATUS = 3;
	public static int NOT_EXIST_POSITION = -1;
	/**
	 * Static, so the playing row survives across instances of this activity; NOT_EXIST_POSITION
	 * (-1) means no row shows the pause icon.
	 */
	private static int playingPosition = NOT_EXIST_POSITION;

	public static final int CURSOR_SUCCESS = 5;
	public static final int CURSOR_FAIL = 6;
	/**
	 * The adapter reads this same list object, so parseJson can clear and refill it and a
	 * notifyDataSetChanged then shows the new rows.
	 */
	ArrayList<UserInformation> lists = new ArrayList<UserInformation>();
	private static final int RET_FAIL = 1;
	private static final int RET_SUCCESS = 0;
	private static final int RET_SUCCESS_NULL = 2;
	private ToggleButton mTogBtn_english;

	/**
	 * PLAY_STATUS carries the row position as an Integer in msg.obj. CURSOR_SUCCESS reads the size
	 * of englishs, which getRewardInfo filled before sending it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case RET_SUCCESS:
				handlerCode();
				break;
			case RET_SUCCESS_NULL:
				waitDialogUtil.dismiss();
				MyToastView.getInstance()
						.Toast(ShareRecordActivity.this, "没有数据哦");
				break;
			case RET_FAIL:
				waitDialogUtil.dismiss();
				adapter.notifyDataSetChanged();
				MyToastView.getInstance().Toast(ShareRecordActivity.this,
						"没有查询到数据,请刷新");
				break;
			case PLAY_STATUS:
				int position = (Integer) msg.obj;
				adapter.setPlayingPosition(position);
				adapter.notifyDataSetChanged();
				MyLog.d("play", "xxxxxxxx");
				break;
			case PAUSE_STATUS:
				adapter.setPlayingPosition(NOT_EXIST_POSITION);
				adapter.notifyDataSetChanged();
				break;
			case CURSOR_SUCCESS:
				// Shows the row count as text, for example 3 rows give "3".
				tv_reward_info.setText(englishs.size() + "");
				break;
			case CURSOR_FAIL:
				tv_reward_info.setText("0");
				break;
			default:
				break;
			}
		};
	};
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_record);
		initView();
		setListener();

	}

	private void setListener() {

		mTogBtn_english.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				// The pattern waits 200 ms, then vibrates for 200 ms; -1 plays it once without
				// repeating.
				vibrator.vibrate(new long[] { 200, 200 }, -1);

				boolean toggenglish;
				String pushcode = RmApplication.getInstance().getPushcode();
				String admin = RmApplication.getInstance().getAdmin();

				if (mTogBtn_english.isChecked()) {

					toggenglish = true;

				} else {
					toggenglish = false;

				}
				// Built by concatenation: admin and pushcode are inserted without quotes and
				// weakupcode is sent as literal text. For example, admin 7, pushcode 9 and a
				// checked toggle give
				// {"weakupcode":weakupcode,"admin":7,"toggenglish":true,"pushcode":9}.
				OrderSend
						.sendOrder("{\"weakupcode\":weakupcode,\"admin\":"
								+ admin + ",\"toggenglish\":" + toggenglish
								+ ",\"pushcode\":" + pushcode + "}");

				// Saved after sending, so initView restores the toggle from SharedPer the next
				// time this screen opens.
				SharedPer.setTonggleenglish(toggenglish);
			}
		});
		lv_info.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view has no header views here, so position indexes lists directly,
				// which is the same list the adapter displays.
				String type = lists.get(position).getAskType();
				// getChildName holds the recordResult field, because parseJson stores it under
				// childName.
				String babyName = lists.get(position).getChildName();
				String title = lists.get(position).getAckQuestion();
				String time = lists.get(position).getCreateTime();
				ShareRecordDialog dialog = new ShareRecordDialog(
						ShareRecordActivity.this, type, babyName, title, time);
				dialog.setOnDialogClickListener(ShareRecordActivity.this);
				dialog.show();

			}
		});
	}

	private void initView() {
		boolean isCheck = SharedPer.isTonggleenglish();// 获取数据
		mTogBtn_english = (ToggleButton) findViewById(R.id.mTogBtn_english);
		mTogBtn_english.setChecked(isCheck);// 设置打开/关闭动画显示

		// 小曼机器人资料
		englishs = new ArrayList<EnglishRobot>();
		rela_rewardinfo = (RelativeLayout) findViewById(R.id.rela_rewardinfo);
		rela_rewardinfo.setOnClickListener(this);
		tv_reward_info = (TextView) findViewById(R.id.tv_reward_info);
		tv_startnum = (TextView) findViewById(R.id.tv_startnum);
		tv_refush = (TextView) findViewById(R.id.tv_refush);
		tv_refush.setOnClickListener(this);
		lv_info = (ListView) findViewById(R.id.lv_video);
		adapter = new VideoAdapter(lists);
		lv_info.setAdapter(adapter);

		String deviceId = RmApplication.getInstance().getDeviceId_2();
		// A null id, or one of four characters or fewer, skips both loads, leaving the list empty
		// and the reward count as the layout set it.
		if (deviceId != null && deviceId.length() > 4) {
			getVideoInfo(deviceId);
			getRewardInfo();
		}
	}

	/**
	 * 获取视频信息,走服务器
	 */
	public void getVideoInfo(String deviceId) {
		// The handler dismisses this dialog on RET_SUCCESS, RET_SUCCESS_NULL or RET_FAIL.
		waitDialogUtil.show("数据获取中...");
		XUtil.englishInfo(deviceId, new PostListener() {

			@Override
			public void code(int code, String desc) {
				// Code 0 means the request succeeded. desc is then parsed inside this callback,
				// and the result reaches the views only through handler messages.
				if (code == 0) {
					MyLog.i("reward", "===========界面请求成功，准备解析");
					parseJson(desc);
				} else {
					// 提示请求服务器错误
					handler.sendEmptyMessage(RET_FAIL);
				}

			}
		});
	}

	/**
	 * 解析服务器返回的json
	 * 
	 * @param result
	 */
	private void parseJson(String result) {
		// Clearing first makes a refresh replace the rows. If a JSONException occurs, any rows
		// added before the failing record stay in lists.
		lists.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing "data" array, or any record missing one of the eight string fields, throws
			// JSONException and ends in RET_FAIL.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject record = jsonArray.getJSONObject(i);
				String recordResult = record.getString("recordResult");
				String className = record.getString("className");
				String answerType = record.getString("answerType");
				String filePath = record.getString("filePath");
				String createTime = record.getString("createTime");
				String askType = record.getString("askType");
				String ackQuestion = record.getString("ackQuestion");
				String startNum = record.getString("startNum");
				UserInformation info = new UserInformation();
				// answerType is stored both as childAge and as answerType, recordResult as
				// childName and className as childSex; the adapter and the dialog read childName
				// as the answer text.
				info.setChildAge(answerType);
				info.setChildName(recordResult);
				info.setChildSex(className);
				info.setViceoPath(filePath);
				info.setCreateTime(createTime);
				info.setAskType(askType);
				info.setAnswerType(answerType);
				info.setAckQuestion(ackQuestion);
				info.setStartNum(startNum);
				// For example, three records with answerType "1", "0" and "1" leave two rows in
				// lists.
				if (answerType.equals("1")) {// 只保存已答出的记录
					MyLog.i("reward", "info ===" + info.toString());
					lists.add(info);
				}
			}
			// Sent even when no record passed the filter; handlerCode then only refreshes an empty
			// list and leaves the star count unchanged.
			handler.sendEmptyMessage(RET_SUCCESS);
		} catch (JSONException e) {
			handler.sendEmptyMessage(RET_FAIL);
		}
	}

	/**
	 * 处理服务器返回的解码
	 */
	private void handlerCode() {
		waitDialogUtil.dismiss();
		MyLog.i("reward", "=======解析完毕，用于显示=======");
		if (lists != null && lists.size() > 0) {
			// The star count comes from the first kept record only, for example startNum "12"
			// shows "12个".
			tv_startnum.setText(lists.get(0).getStartNum() + "个");
		}
		adapter.notifyDataSetChanged();
	}

	public void fini(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 将状态还原
		playingPosition = NOT_EXIST_POSITION;
		// playingPosition is reset directly rather than through a PAUSE_STATUS message, so rows
		// switch back to the play icon only at the next adapter refresh.
		RecordPlayer.stop();
	}

	/**
	 * Reads the list object passed to it, which is the activity's lists. setPlayingPosition writes
	 * the activity's static playingPosition, which getView compares against each row.
	 */
	private class VideoAdapter extends BaseAdapter {
		private ArrayList<UserInformation> lists;
		private LayoutInflater inflater;

		public void setPlayingPosition(int position) {
			playingPosition = position;
		}

		public VideoAdapter(ArrayList<UserInformation> lists) {
			this.lists = lists;
			this.inflater = LayoutInflater.from(ShareRecordActivity.this);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; the click listeners work from position rather than from ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View v;
			VideoHolder holder;

			// A new row view is inflated only when there is nothing to recycle; its looked-up
			// views are cached in a VideoHolder tag so that recycled rows skip findViewById.
			if (convertView == null) {
				v = inflater.inflate(R.layout.item_record_info, null);
				holder = new VideoHolder();
				holder.tv_video_childrenname = (TextView) v
						.findViewById(R.id.tv_video_childrenname);
				holder.img_vedio = (ImageView) v.findViewById(R.id.button_vedio);
				holder.tv_video_time = (TextView) v
						.findViewById(R.id.tv_video_time);
				holder.tv_video_type = (TextView) v
						.findViewById(R.id.tv_video_type);
				holder.tv_video_question = (TextView) v
						.findViewById(R.id.tv_video_question);
				holder.tv_video_share = (ImageView) v
						.findViewById(R.id.tv_video_share);
				v.setTag(holder);

			} else {
				v = convertView;
				holder = (VideoHolder) v.getTag();
			}

			UserInformation info = lists.get(position);
			String childname = info.getChildName();
			holder.tv_video_childrenname.setText("回答 : " + childname);
			String time = info.getCreateTime();
			holder.tv_video_time.setText("时间 : " + time);
			String type = info.getAskType();
			holder.tv_video_type.setText("类型 : " + type);
			String question = info.getAckQuestion();
			// Questions longer than 10 characters are cut, for example a 14-character question
			// shows its first 10 characters plus "...".
			if (question.length() > 10) {
				question = question.substring(0, 10) + "...";
			}
			holder.tv_video_question.setText("题目 : " + question);
			// 标记正在播放的视频
			if (position == playingPosition) {
				holder.img_vedio.setImageResource(R.drawable.english_pause);
			} else {
				holder.img_vedio.setImageResource(R.drawable.english_play);
			}

			// Listeners are set again on every getView call, so a recycled row acts on its current
			// position, which is captured as the final parameter.
			holder.tv_video_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent share = new Intent(ShareRecordActivity.this,
							ShareActivity.class);
					share.putExtra(ShareActivity.SHARE_URL, lists.get(position)
							.getViceoPath());
					startActivity(share);
					overridePendingTransition(R.anim.push_bottom_in,
							R.anim.push_bottom_out);

				}
			});
			holder.img_vedio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// RecordPlayer is used through static calls; the path is set on the main
					// thread before the worker thread registers the listener and calls start.
					RecordPlayer.setPath(lists.get(position).getViceoPath());
					Log.d("click", "img_vedio clicked..");
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The callbacks only post messages, and the handler changes the
							// adapter on the main thread.
							RecordPlayer
									.setOnPlayListener(new RecordPlayer.OnPlayListener() {
										@Override
										public void onStartPlay() {
											Log.d("click",
													"img_vedio clicked..onStartplay");
											Message msg = new Message();
											msg.what = PLAY_STATUS;
											// The position is boxed as an Integer here and unboxed
											// by the PLAY_STATUS case in the handler.
											msg.obj = position;
											handler.sendMessage(msg);
										}

										@Override
										public void onFinishPlay() {
											Log.d("click",
													"img_vedio clicked..onFinishplay");
											handler.sendEmptyMessage(PAUSE_STATUS);
										}
									});
							RecordPlayer.start();
						}
					}).start();
				}
			});
			return v;
		}

		class VideoHolder {
			TextView tv_video_childrenname, tv_video_time, tv_video_type,
					tv_video_question;
			ImageView img_vedio,tv_video_share;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_refush:
			// Refreshing calls getVideoInfo with whatever id is stored, without the length check
			// that initView applies.
			String deviceId = RmApplication.getInstance().getDeviceId_2();
			getVideoInfo(deviceId);
			break;
		case R.id.rela_rewardinfo:
			// Opens EnglishInfoActivity, which lists the same EnglishRobot rows that are counted
			// here.
			startActivity(new Intent(ShareRecordActivity.this,
					EnglishInfoActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void sure() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取打赏信息
	 */
	public void getRewardInfo() {
		// Cleared on the calling thread, then filled by the worker; the handler reads only its
		// size, once CURSOR_SUCCESS arrives after the loop ends.
		englishs.clear();
		new Thread() {

			public void run() {
				Cursor cursor = Connector.getDatabase().rawQuery(
						"select * from EnglishRobot order by id", null);
				// An empty table sends CURSOR_FAIL, which sets the count text to "0".
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String time = cursor.getString(cursor
								.getColumnIndex("time"));
						String desc = cursor.getString(cursor
								.getColumnIndex("desc"));
						String tittle = cursor.getString(cursor
								.getColumnIndex("tittle"));
						EnglishRobot robot = new EnglishRobot(time, desc, tittle);
						englishs.add(robot);
						MyLog.i("reward", "查询数据库===" + englishs.size());
					}
					if (cursor != null)
						cursor.close();
					handler.sendEmptyMessage(CURSOR_SUCCESS);
				} else {
					handler.sendEmptyMessage(CURSOR_FAIL);
					if (cursor != null)
						cursor.close();
				}

			};

		}.start();
	}

}
