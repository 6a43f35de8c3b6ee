/*
 * Shows today's activity log for one device as a pie chart, along with a battery reading and the
 * two most recent activity labels. updateInfo asks XUtil for the records and passes a success body
 * to parserJson. parserJson keeps today's entries in lists and posts a result code to handler,
 * which sums the durations per category on the main thread and redraws the chart. A reload is
 * started by onResume, by the update button and by an ACTION_STATE_ROBOT broadcast. The battery
 * text changes only when an ACTION_STATE_ROBOT_ELE broadcast arrives or on resume.
 */
package com.drademex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.piechar.PieChartView;
import com.github.mikephil.charting.piechar.PieChartView.PieItemBean;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.entity.SateteInfo;
import com.drademex.http.XUtil;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.SimpleDateUtil;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogActivity extends SwipeBackActivity implements OnClickListener{

	private TextView tv_ele_num;
	private TextView iv_update;
	private RelativeLayout rela_histroy;
	private RelativeLayout ripp_game_time;
	private PieChartView pieChartView;
	private TextView tv_log_pic_heistory;
	private TextView tv_game_time;
	
	/**
	 * Last battery value received, without the percent sign; onResume writes it back into
	 * tv_ele_num each time, so it survives the view being recreated.
	 */
	String elenum= "请刷新";
	String deviceid;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
	 * the activity exists.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action=intent.getAction();
        	if(action.equals("com.drademex.ACTION_STATE_ROBOT")){
        		updateInfo();
        	}else if(action.equals("com.drademex.ACTION_STATE_ROBOT_ELE")){
        		elenum = intent.getStringExtra("eleinfomation");
        		tv_ele_num.setText(elenum+"%");
        	}
        }
    };

	/**
	 * Today's entries from the last successful parse, in the order the server array lists them;
	 * the handler reads indexes 0 and 1 as the current and previous activity.
	 */
	private ArrayList<SateteInfo> lists=new ArrayList<SateteInfo>();

	/**
	 * Per-category totals, rebuilt from lists on every MSG_RET.
	 */
	private long music_time = 0;
	private long stroy_time = 0;
	private long game_time = 0;
	private long xian_time = 0;
	private long other_time = 0;
	TextView tv_log_pic_current;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_horizontalbarchart);
		initView();
		initReceiver();
		addListener();
		// Requests a battery value; the displayed number changes only when the matching broadcast
		// is received.
		IMService.getInstance().sendMessage("ELE_INFOMATION");
	}
	
	private void initReceiver() {
		IntentFilter filter=new IntentFilter();
        filter.addAction("com.drademex.ACTION_STATE_ROBOT");
        filter.addAction("com.drademex.ACTION_STATE_ROBOT_ELE");
        registerReceiver(receiver, filter);
	}
	
	private void initView() {
		tv_ele_num = (TextView) findViewById(R.id.tv_ele_num);
		iv_update = (TextView) findViewById(R.id.iv_update);
		tv_log_pic_current = (TextView) findViewById(R.id.tv_log_pic_current);
		tv_log_pic_heistory = (TextView)findViewById(R.id.tv_log_pic_heistory);

		pieChartView = (PieChartView) findViewById(R.id.pie_chart);
		deviceid=RmApplication.getInstance().getDeviceId_2();

		ripp_game_time = (RelativeLayout)findViewById(R.id.ripp_game_time);

		rela_histroy = (RelativeLayout)findViewById(R.id.rela_histroy);
	}
	
	private void addListener() {
		iv_update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateInfo();
				IMService.getInstance().sendMessage("ELE_INFOMATION");
			}
		});
		rela_histroy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LogActivity.this, HistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		});
		
		ripp_game_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LogActivity.this, LogMoreActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateInfo();
		
		// The view is looked up again on every resume, and the label shows the game time stored in
		// RmApplication followed by two quote marks.
		tv_game_time = (TextView) findViewById(R.id.tv_game_time);
		tv_game_time.setText(RmApplication.getInstance().getSendTime()+"''");
		
		tv_ele_num.setText(elenum+"%");
	}

	/**
	 * Shows the wait dialog before the request; every handler outcome dismisses it. A non-zero
	 * code skips parsing and reports failure.
	 */
	private void updateInfo() {
		waitDialogUtil.show("数据加载中...");
		XUtil.updateInfo(deviceid,new XUtil.PostListener() {
			@Override
			public void code(int code, String desc) {
				Log.i("http","请求失败=="+code+"//"+desc);
				if(code==0){
					parserJson(desc);
				}else{
					Log.i("http","请求失败=="+desc);
					handler.sendEmptyMessage(MSG_FAIL);
				}
			}
		});
	}

	/**
	 * Codes for the handler: parsed data ready, request or parse failure, and an empty or
	 * too-short response body.
	 */
	public final static int MSG_RET=0;
	public final static int MSG_FAIL=1;
	public final static int RET_NULL=2;
	/**
	 * Built with no looper argument, so it runs on the thread that created the activity, the main
	 * thread, whichever thread the HTTP callback uses.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case MSG_RET:
				Log.i("reward", "=====返回数据");
				// Totals are zeroed first so that repeated reloads do not add onto the previous
				// sums.
				music_time = stroy_time = game_time = xian_time = other_time = 0;
				for (int i = 0; i < lists.size(); i++) {
					SateteInfo info = lists.get(i);
					String info_state = info.getContent_state();
					switch (info_state) {
					case "故事":
						// Only positive end-minus-start spans count, which drops the first kept
						// entry (its end is 0) and any entry whose successor started earlier.
						if (info.getTime_end() - info.getTime_start()>0) {
							stroy_time = stroy_time + (info.getTime_end() - info.getTime_start());
						
						}
						break;
					// The three labels in this case and the next two are all added to game_time.
					case "兔小贝":
						if (info.getTime_end() - info.getTime_start()>0) {
							game_time = game_time + (info.getTime_end() - info.getTime_start());
						
						}
						
						break;
					case "开心熊宝":
						if (info.getTime_end() - info.getTime_start()>0) {
							game_time = game_time + (info.getTime_end() - info.getTime_start());
						
						}
						break;
					case "小伴龙":
						if (info.getTime_end() - info.getTime_start()>0) {
							game_time = game_time + (info.getTime_end() - info.getTime_start());
						
						}
						break;
					case "音乐":
						if (info.getTime_end() - info.getTime_start()>0) {
							music_time = music_time + (info.getTime_end() - info.getTime_start());
						
						}
						break;
					case "空闲":
						if (info.getTime_end() - info.getTime_start()>0) {
							xian_time = xian_time + (info.getTime_end() - info.getTime_start());
						}
						
						break;
					// Any label that is not listed above goes into other_time.
					default:
						if (info.getTime_end() - info.getTime_start()>0) {
							other_time = other_time + (info.getTime_end() - info.getTime_start());
						}
						
						break;
					}
				}
				waitDialogUtil.dismiss();
				updatePieView(music_time, stroy_time, game_time, xian_time, other_time);
				// Both labels are set only when there are at least two entries; with zero or one
				// entry they keep their old text.
				if (lists.size() > 1) {
					tv_log_pic_current.setText(lists.get(0).getContent_state());
					tv_log_pic_heistory.setText(lists.get(1).getContent_state());
				}
				break;
			case MSG_FAIL:
				waitDialogUtil.dismiss();
				MyToastView.getInstance().Toast(LogActivity.this, "联网查询失败");
				
				break;
			case RET_NULL:
				waitDialogUtil.dismiss();
				MyToastView.getInstance().Toast(LogActivity.this, "没有查询到数据");
				
				break;
			}
		};
	};
	/**
	 * Turns the response body into lists; a null body or one under two characters yields RET_NULL,
	 * a non-zero statusCode or any exception yields MSG_FAIL.
	 */
	public void parserJson(String word){
		// Day value of now, compared with each entry's day so that only entries from today are
		// kept.
		int today = SimpleDateUtil.formatLong(System.currentTimeMillis());
		if (word==null||word.length()<2) {
			handler.sendEmptyMessage(RET_NULL);
		}else{
			try {  
	            // time_end carries the previous kept entry's start; it is reset here so that a new
	            // parse never reuses a value from an earlier one.
	            time_end = 0;
				lists.clear();
				JSONTokener jsonParser = new JSONTokener(word);  
	            JSONObject jsonResult = (JSONObject) jsonParser.nextValue();  
	            int statusCode=jsonResult.getInt("statusCode");
	            if(statusCode==0){//有数据
	            	String data=jsonResult.getString("data");
	           		JSONArray arr = new JSONArray(data);
	            	for (int i = 0; i < arr.length(); i++) {
	            		JSONObject temp = (JSONObject) arr.get(i);
	         		   long time_star = temp.getLong("time_star");
	         		   
	         		   int day = SimpleDateUtil.formatLong(time_star);
	         		   if (day == today) {
	         			   String app_name = temp.getString("app_name");
		         		   // The value is discarded, but getString throws when the key is absent,
		         		   // so one entry without ele_num turns the whole parse into MSG_FAIL.
		         		   temp.getString("ele_num");
		         		   
		         		   SateteInfo info = new SateteInfo();
		         		   info.setContent_state(app_name);
		         		   info.setTime_start(time_star);
		         		   // An entry's end is the start of the kept entry before it. For kept
		         		   // starts 1000 then 400, the first gets end 0 and is skipped, and the
		         		   // second gets end 1000, a span of 600.
		         		   info.setTime_end(time_end);
		         		   time_end = time_star;
		         		   
		         		   lists.add(info);
		         		   Log.i("reward", "=====lists添加数据 info = "+info.toString());
	         		   }
	         		   
	         	   }
	            	handler.sendEmptyMessage(MSG_RET);
	            }else{
	            	handler.sendEmptyMessage(MSG_FAIL);
	            }
	            
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            handler.sendEmptyMessage(MSG_FAIL);
	        }  
		}
       
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		waitDialogUtil.dismiss();
		unregisterReceiver(receiver);
		ActivityCollector.removeActivity(this);
	}
	/**
	 * Pie items, reused and cleared on each updatePieView call.
	 */
	List<PieItemBean> list = new ArrayList<PieItemBean>();

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
	/**
	 * Adds a slice only for a total above 3 * 60 * 1000 = 180000; a music total of 120000 gets no
	 * slice, while 200000 does. Slices are added in a fixed order: music, other, game, story,
	 * idle.
	 */
	protected void updatePieView(long music_time2, long stroy_time2,
			long game_time2, long xian_time2, long other_time2) {
		list.clear();
		if (music_time2 > 3 * 60 * 1000) {
			PieItemBean pieItemBean = new PieItemBean("音乐", music_time2);
			list.add(pieItemBean);
		}
		if (other_time2 > 3 * 60 * 1000) {
			PieItemBean pieItemBean = new PieItemBean("其他", other_time2);
			list.add(pieItemBean);
		}
		if (game_time2 > 3 * 60 * 1000) { 
			PieItemBean pieItemBean = new PieItemBean("游戏", game_time2);
			list.add(pieItemBean);
		}
		if (stroy_time2 > 3 * 60 * 1000) {
			PieItemBean pieItemBean = new PieItemBean("故事", stroy_time2);
			list.add(pieItemBean);
		}
		if (xian_time2 > 3 * 60 * 1000) {
			PieItemBean pieItemBean = new PieItemBean("空闲", xian_time2);
			list.add(pieItemBean);
		}
		pieChartView.setPieItems(list);
	}
	
	/**
	 * Closes the screen with the return animation pair.
	 */
	public void back(View v){
        finish();
        overridePendingTransition(R.anim.return_in, R.anim.return_out);
    }
	
	/**
	 * Static, so its value is shared by every instance of this activity.
	 */
	static long time_end = 0;
}
