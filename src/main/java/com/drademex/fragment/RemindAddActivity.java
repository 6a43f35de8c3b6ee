/*
 * Lets the user create a reminder. onCreate builds the views, fills two pickers with two-digit
 * hours 00–23 and minutes 00–59, and shows today's date. On send, the date and picked time become
 * epoch milliseconds, title and content are checked, and an AlarmClock record is saved. Only if
 * that save succeeds is a schedule_add JSON message sent through IMService and the screen closed.
 * The setHour/setMinute flags record whether a picker was ever touched, so untouched pickers fall
 * back to 12:30.
 */
package com.drademex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.AlarmClock;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.PickerView;
import com.drademex.util.SimpleDateUtil;
import com.drademex.util.TimePickerDialogUtil;
import com.drademex.view.SwipeBackActivity;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindAddActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView view_date;
	PickerView hour_pv;
	PickerView minute_pv;
	/**
	 * Today's date as yyyy-MM-dd. It is set once in getDate and is the only date a reminder can
	 * get on this screen.
	 */
	private String chooseDate;
	private SimpleDateFormat sdf;
	private String hour;
	private String minute;
	private EditText et_content;
	private EditText et_title;
	Button tv_remind_null;
	private Button btn_time;
	private Button btn_remind_send;
	/**
	 * 0 until the matching picker fires onSelect, then 1. Send uses these flags to choose between
	 * the picked text and the default.
	 */
	private int setHour = 0;
	private int setMinute = 0;
	SimpleDateUtil simpleDate;
	private final static int ADD_WEEK = 1;
	int data = 0;
	TimePickerDialogUtil timerPicker;
	List<String> hours = new ArrayList<String>();
	List<String> minutes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_add);
		initView();
		rollTime();
		getDate();
	}

	private void getDate() {
		// Formats in the device's default time zone, which the later parse also uses, so the date
		// and time stay consistent.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		chooseDate = sdf.format(new Date());
		view_date.setText(chooseDate);
		Log.d("abc", "日期：" + chooseDate);
	}

	String choicetime = "";
	String viewTime = "";

	private void rollTime() {
		hour_pv = (PickerView) findViewById(R.id.minute_pv);
		minute_pv = (PickerView) findViewById(R.id.second_pv);
		for (int i = 0; i < 24; i++) {
			// Zero-pads to two digits so values match the HH:mm pattern and the stored view time;
			// 7 becomes "07".
			hours.add(i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i < 60; i++) {
			minutes.add(i < 10 ? "0" + i : "" + i);
		}

		hour_pv.setData(hours);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Stores the picked text as is; it is combined with the date only when send is
				// tapped.
				hour = text;
				setHour = 1;
			}
		});

		minute_pv.setData(minutes);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minute = text;
				setMinute = 1;
			}
		});
	}

	private void initView() {
		view_date = (TextView) findViewById(R.id.view_date);
		et_content = (EditText) findViewById(R.id.et_remind_content);
		et_title = (EditText) findViewById(R.id.et_remind_title);
		btn_remind_send = (Button) findViewById(R.id.btn_remind_send);
		tv_remind_null = (Button) findViewById(R.id.btn_remind_null);
		tv_remind_null.setOnClickListener(this);
		btn_remind_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_null:
			finish();
			break;
		case R.id.btn_remind_send:
			String title = et_title.getText().toString();
			String content = et_content.getText().toString();
			// Defaults apply per picker: moving only the hour picker to 08 gives 08:30.
			if (setHour == 0) {
				hour = "12";
			}
			if (setMinute == 0) {
				minute = "30";
			}
			viewTime=hour+":"+minute;
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// Parses "<today> HH:mm", e.g. "<today> 12:30", into local-time epoch milliseconds
				// kept as a decimal string. If parsing fails, choicetime keeps its previous value,
				// which is empty at first.
				Date date = sdf.parse(chooseDate + " " + hour + ":" + minute);
				choicetime = date.getTime() + "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
			// The time is computed before validation, so a rejected tap still updates choicetime
			// and viewTime. Title is checked before content, so only one toast appears.
			if (TextUtils.isEmpty(title)) {
				MyToastView.getInstance().Toast(this, "标题为空");
			} else if (TextUtils.isEmpty(content)) {
				MyToastView.getInstance().Toast(this, "内容为空");
			} else {
				// The cast keeps only the low 32 bits of the millisecond clock, so the id can be
				// negative. The same int goes into the saved row as sendid and into the message as
				// id.
				int currentTime = (int) System.currentTimeMillis();
				AlarmClock alarmClock = new AlarmClock();
				alarmClock.setSendid(currentTime);
				alarmClock.setTime(choicetime);
				alarmClock.setViewtime(viewTime);
				alarmClock.setTitle(title);
				alarmClock.setContent(content);
				
				// The message is sent only after a successful save; a failed save shows a toast
				// and keeps the screen open.
				boolean save = alarmClock.save();
				if (save) {
					// Built by hand: id and time are quoted as strings, and content goes through
					// JSONObject.quote, which adds quotes and escapes characters such as " and
					// newlines. The title is not sent.
					String jsonDate = "{ \"type\": \"schedule_add\","+"\"id\": \"" + currentTime + "\","+"\"time\": \"" + choicetime + "\"," + "\"content\": " + JSONObject.quote(content) + "}";
					Log.i("remind", jsonDate);
					IMService.getInstance().sendMessage(jsonDate);
					MyToastView.getInstance().Toast(this, "添加提醒成功");
					finish();
				} else {
					MyToastView.getInstance().Toast(this, "保存失败");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick attribute requires;
	 * closes with the return animations.
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

}
