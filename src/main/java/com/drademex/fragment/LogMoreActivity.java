/*
 * Lets the user choose two numbers on wheels: a game time from 10 to 400 in steps of 10 and an
 * interval from 5 to 200 in steps of 5. Tapping a row shows its wheel. Tapping the row again or
 * tapping the background hides the wheel, saves the value in RmApplication and sends it through
 * IMService as a prefixed text message. A wheel change goes through handler, which updates
 * sendTime or jiangeTime and its label. onStop stores today's day value in the application.
 */
package com.drademex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.SimpleDateUtil;
import com.drademex.view.SwipeBackActivity;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class LogMoreActivity extends SwipeBackActivity implements OnClickListener,OnWheelChangedListener{

	/**
	 * Row and wheel pairs: rela_time with wv_time and tv_time_send for the game time,
	 * rela_jiange_time with wv_time_jiange and tv_time_jiange for the interval.
	 */
	private RelativeLayout rela_time,rela_jiange_time;
	private TextView tv_time_jiange,tv_time_send;
	private WheelView wv_time,wv_time_jiange;
	private ImageView iv_remind_back;

	String[] adds = null;
	int current;
	int sendTime;
	int jiangeTime;
	private LinearLayout lin_bg;

	/**
	 * true means that wheel is hidden; while it is visible, the next tap on its row or on the
	 * background commits the value.
	 */
	private boolean isTimeHidden = true,isJiangeHidden = true;

	String[] times = null;

	String[] jiange = null;
	RmApplication app;
	
	EditText et_add,et_set;
	Button btn_add,btn_set;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_more);
		app = RmApplication.getInstance();

		setData();
		initView();
	}
	/**
	 * Wheel labels: times holds 10, 20 … 400 and jiange holds 5, 10 … 200, 40 entries each.
	 * onChanged must use the same index-to-value formulas.
	 */
	private void setData() {
		times = new String[40];
		jiange = new String[40];
		// The arrays are filled on a background thread, while initView hands the same arrays to
		// the wheel adapters right after this returns.
		new Thread(){
			@Override
			public void run() {
				for (int i = 0; i < 40; i++) {
					times[i] = (i+1)*10+"";
				}
				for (int i = 0; i < 40 ; i++) {
					jiange[i] = (i+1)*5+"";
				}
			}
		}.start();
	}
	
	private void initView() {
		// Both labels start from the values stored in RmApplication; they change only after a
		// wheel reports a change.
		sendTime = app.getSendTime();
		jiangeTime = app.getJiangeTime(); 
		wv_time = (WheelView) findViewById(R.id.wv_time);
		wv_time.addChangingListener(this);
		wv_time.setViewAdapter(new ArrayWheelAdapter<String>(this, times));
		wv_time.setVisibleItems(7);

		wv_time_jiange = (WheelView) findViewById(R.id.wv_jiange_time);
		wv_time_jiange.addChangingListener(this);
		wv_time_jiange.setViewAdapter(new ArrayWheelAdapter<String>(this, jiange));
		wv_time_jiange.setVisibleItems(7);
		
		lin_bg = (LinearLayout)findViewById(R.id.lin_bg);
		lin_bg.setOnClickListener(this);
		
		tv_time_jiange = (TextView) findViewById(R.id.tv_time_jiange);
		tv_time_jiange.setText(jiangeTime+"");
		
		tv_time_send = (TextView) findViewById(R.id.tv_time_send);
		tv_time_send.setText(sendTime+"");
		
		

		iv_remind_back = (ImageView) findViewById(R.id.iv_remind_back);

		rela_time = (RelativeLayout) findViewById(R.id.rela_time);

		rela_jiange_time = (RelativeLayout) findViewById(R.id.rela_jiange_time);


		rela_jiange_time.setOnClickListener(this);
		rela_time.setOnClickListener(this);

		iv_remind_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_remind_back:
			finish();
			overridePendingTransition(R.anim.return_in, R.anim.return_out);
			break;
		// Commits every wheel that is open, both if both are open, and does nothing when none is.
		case R.id.lin_bg:
			if(!isTimeHidden){
				setSendTime();
			}
			if(!isJiangeHidden){
				setJiange();
			}
			break;
		case R.id.rela_time:
			if (isTimeHidden) {
				wv_time.setVisibility(View.VISIBLE);
				isTimeHidden = false;
			}else {
				setSendTime();
			}
			break;
		case R.id.rela_jiange_time:
			if (isJiangeHidden) {
				wv_time_jiange.setVisibility(View.VISIBLE);
				isJiangeHidden = false;
			}else {
				setJiange();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Hides the interval wheel, saves jiangeTime, sends it as "robotgametimeInterval_" plus the
	 * number and shows a toast. It sends the current value even if the wheel was never moved.
	 */
	private void setJiange() {
		wv_time_jiange.setVisibility(View.GONE);
		isJiangeHidden = true;
		app.setJiangeTime(jiangeTime);
		IMService.getInstance().sendMessage("robotgametimeInterval_"+jiangeTime);
		Toast.makeText(LogMoreActivity.this, "设置游戏间隔时间 :"+jiangeTime, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Same sequence for the game time, with the "robotgametime_" prefix.
	 */
	private void setSendTime() {
		wv_time.setVisibility(View.GONE);
		isTimeHidden = true;
		app.settSendTime(sendTime);
		IMService.getInstance().sendMessage("robotgametime_"+sendTime);
		Toast.makeText(LogMoreActivity.this, "设置游戏时间 :"+sendTime, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onChanged(WheelView wv, int oldValue, int newValue) {
		switch (wv.getId()) {
		case R.id.wv_time:
			Message msg = new Message();
			msg.what = CHANGE_TIME;
			// Index to minutes matches times: index 3 gives (3+1)*10 = 40.
			msg.obj = (newValue+1)*10;
			handler.sendMessage(msg);
			break;
		case R.id.wv_jiange_time:
			Message msg1 = new Message();
			msg1.what = CHANGE_JIANGE_TIME;
			// Index to interval matches jiange: index 0 gives (0+1)*5 = 5 and index 39 gives 200.
			msg1.obj = (newValue+1)*5;
			handler.sendMessage(msg1);
			break;
		}
	}
	/**
	 * Message codes that tell handler which wheel changed.
	 */
	private static final int CHANGE_TIME = 0;
	private static final int CHANGE_JIANGE_TIME = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_TIME:
				int num = (Integer) msg.obj;
				sendTime  = num;
				tv_time_send.setText(""+num);
				break;
			case CHANGE_JIANGE_TIME:
				jiangeTime = (Integer) msg.obj;
				tv_time_jiange.setText(jiangeTime+"");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onStop() {
		// Computed when the screen stops, so the stored day value is the day the user left this
		// screen.
		current = SimpleDateUtil.formatLong(System.currentTimeMillis());
		app.setDataInfo(current);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
