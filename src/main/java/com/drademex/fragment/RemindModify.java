/*
 * Edits or deletes one stored reminder whose original time, title and content arrive as intent
 * extras. onCreate reads the extras, sets the date part to today through getDate, fills the form
 * in initView and wires the hour and minute pickers in rollTime. The send button rebuilds the time
 * from the pickers, or from the original values when a picker was never moved. It then updates
 * matching AlarmClock rows through LitePal and reports the change to IMService as JSON. The delete
 * button removes rows matching the original title and content and reports that the same way.
 */
package com.drademex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RemindModify extends SwipeBackActivity implements View.OnClickListener{
	private static final int AMEND_WEEK = 2;
	private Button btn_remind_send;
	private Button btn_remind_null;
	private TextView view_hour;
	private TextView view_minute;
	private EditText et_content;
	private EditText et_title;
	private int selcetId;
	TimePickerDialogUtil timerPicker;
	/**
	 * Set to 1 by the picker listeners; while still 0, onClick falls back to electHour or
	 * electMinute from the original time.
	 */
	int setHour = 0;
	int setMinute = 0;
	private String electHour;
	private String electMinute;
	private String hour;
	private String minute; 
	private String chooseDate;
	SimpleDateUtil simpleDate;
	String choicetime = "";                
	String viewTime = "";
	String title = "";
	String content = "";
	private PickerView hour_pv;
	private PickerView minute_pv;
	String modify_time;
	String modify_title;
	String modify_content;
	String time_string;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_add);
		Intent intent_modify = getIntent();
		// A missing id gives -1, which is still sent as the id in both JSON messages.
		selcetId = intent_modify.getIntExtra("selcetId", -1);
		modify_time = intent_modify.getStringExtra("modify_time");
		modify_title = intent_modify.getStringExtra("modify_title");
		modify_content = intent_modify.getStringExtra("modify_content");
		time_string = intent_modify.getStringExtra("time_string");
		Log.i("remind", "接受参数 = " + "id = " + selcetId + "//"
				+ "modify_time = " + modify_time + "//" + "modify_title = "
				+ modify_title + "//" + "modify_content = " + modify_content
				+ "//" + "time_string = " + time_string);
		// chooseDate from getDate supplies the date half of the string parsed in onClick.
		getDate();
		initView();
		rollTime();
	}
	/**
	 * Fills the pickers with zero-padded values, 00 to 23 and 00 to 59, so a picked value has the
	 * same two-digit form as the halves of modify_time.
	 */
	private void rollTime() {
		hour_pv = (PickerView) findViewById(R.id.minute_pv);
		minute_pv = (PickerView) findViewById(R.id.second_pv);
		hour_pv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching a picker hides the label that shows the original value; returning false
				// lets the picker still receive the gesture.
				view_hour.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		minute_pv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_minute.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		List<String> hours = new ArrayList<String>();  
        List<String> minutes = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {  
        	hours.add(i < 10 ? ("0" + i) :("" + i)); 
        }
        for (int i = 0; i < 60; i++) { 
        	minutes.add(i < 10 ? ("0" + i) : ("" + i)); 
        }
		hour_pv.setData(hours);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				hour = text;
				setHour = 1;
			}
		});
		minute_pv.setData(minutes);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			public void onSelect(String text) {
				minute = text;
				setMinute = 1;
			}
		});
	}
	private void initView() {
		// modify_time must be non-null and contain a colon; "07:30" gives electHour "07" and
		// electMinute "30", otherwise this line throws and the activity cannot open.
		String[] outHour = modify_time.split(":");
		electHour = outHour[0];
		electMinute = outHour[1];
		view_hour = (TextView) findViewById(R.id.view_hour);
		view_minute = (TextView) findViewById(R.id.view_minute);
		view_hour.setVisibility(View.VISIBLE);
		view_minute.setVisibility(View.VISIBLE);
		view_hour.setText(electHour);
		view_minute.setText(electMinute);
		et_content = (EditText) findViewById(R.id.et_remind_content);
		et_title = (EditText) findViewById(R.id.et_remind_title);
		et_content.setText(modify_content);
		et_title.setText(modify_title);
		btn_remind_send = (Button) findViewById(R.id.btn_remind_send);
		btn_remind_null = (Button) findViewById(R.id.btn_remind_null);
		btn_remind_send.setOnClickListener(this);
		btn_remind_null.setOnClickListener(this);
	}	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_send:
			title = et_title.getText().toString();
			content = et_content.getText().toString();
			// Example: with original "07:30" and only the minute picker moved to "45", viewTime
			// becomes "07:45".
			if (setHour == 0) {
				hour = electHour;
			}
			if (setMinute == 0) {
				minute = electMinute;
			}
			viewTime = hour + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date;
			try {
				// The date is always today, so "07:45" becomes today at 07:45 in the device time
				// zone, and choicetime holds that instant in milliseconds as text; on a parse
				// failure choicetime keeps its previous value, initially empty.
				date = sdf.parse(chooseDate + " " + viewTime);
				choicetime = date.getTime() + "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The empty checks run after the time is computed, so a rejected tap leaves choicetime
			// and viewTime set but writes nothing.
			if (TextUtils.isEmpty(title)) {
				MyToastView.getInstance().Toast(this, "标题为空");
				break;
			} else if (TextUtils.isEmpty(content)) {
				MyToastView.getInstance().Toast(this, "内容为空");
				break;
			}
			viewTime = hour + ":" + minute;
			AlarmClock alarmClock = new AlarmClock();
			alarmClock.setTime(choicetime);
			alarmClock.setViewtime(viewTime);
			alarmClock.setTitle(title);
			alarmClock.setContent(content);
			// Rows are matched by the original time_string and modify_time, not by selcetId; with
			// a count of zero the activity stays open and shows nothing.
			int isModify = alarmClock.updateAll("time=? and viewtime=?",
					time_string, modify_time);
			Log.i("remind", "升级的返回值 = " + isModify);
			if (isModify != 0) {
				// the user's text is quoted and escaped so it cannot break the JSON message
				String jsonDate = "{ \"type\": \"schedule_update\","
						+ "\"id\": \"" 
						+ selcetId 
						+ "\"," 
						+ "\"time\": \""
						+ choicetime 
						+ "\"," 
						+ "\"content\": "
						+ JSONObject.quote(content) 
						+ "}";
				IMService.getInstance().sendMessage(jsonDate);
				MyToastView.getInstance().Toast(this, "修改成功");
				finish();
			}
			break;
		case R.id.btn_remind_null:
			Intent intent_modify = getIntent();
			// The original title and content from the intent decide which rows go, so edits in the
			// text fields do not change the match.
			modify_title = intent_modify.getStringExtra("modify_title");
			modify_content = intent_modify.getStringExtra("modify_content");
			int isDel = DataSupport.deleteAll(AlarmClock.class,
					"title=? and content=?", modify_title, modify_content);
			// Only a count of exactly 1 counts as success; if two rows share the title and
			// content, both are deleted but the failure toast shows and no message is sent.
			if (isDel == 1) {
				String jsonDate2 = "{ \"type\": \"schedule_del\"," 
			+ "\"id\": \""
						+ selcetId
						+ "\"" 
						+ "}";
				IMService.getInstance().sendMessage(jsonDate2);
				MyToastView.getInstance()
						.Toast(this, "提醒删除成功");
			} else {
				MyToastView.getInstance()
						.Toast(this, "提醒删除失败");
			}
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		chooseDate = sdf.format(new Date());
	}
	public void back(View v) {
		finish();
		// Called after finish so the return animations replace the default exit transition.
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
