/*
 * Shows English evaluation results: a pie chart filled by one request, a grid of grades filled by
 * another, and a bar chart overlay for the grade tapped in the grid. onCreate builds the views
 * with an 11-cell placeholder grid, then starts both requests. The graded request fills
 * parseEnglishList, sorts it and swaps in a real adapter, and the grid click listener reads that
 * shared list to build bar data. The wait dialog is closed through the handler, which delays it by
 * one second; an empty result closes the screen after half a second.
 */
package com.drademex.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drademex.R;
import com.drademex.adapter.EnglishEvaluatingGridAdapt;
import com.drademex.entity.EnglishEvaluatingGrade;
import com.drademex.entity.EnglishEvaluatingUnit;
import com.drademex.fragment.share.ShareRecordActivity;
import com.drademex.http.XUtil;
import com.drademex.util.Biantai;
import com.drademex.util.MyToastView;
import com.drademex.view.BarInfo;
import com.drademex.view.EnglishBarChart;
import com.drademex.view.EnglishPieChartView;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EnglishEvaluatingResultActivity extends SwipeBackActivity {
	
	private EnglishPieChartView topPieChart;
	
	private GridView gridView;
	private static final String TITLE_HEAD="阶段";
	/**
	 * Null until the graded request succeeds; the grid click listener ignores taps while it is
	 * null, so the placeholder cells do nothing.
	 */
	private List<EnglishEvaluatingGrade> parseEnglishList;
	private EnglishBarChart barChart;
	/**
	 * The only message code the handler reacts to; it is sent when the graded request completes
	 * with data or when either request fails.
	 */
	public static final int DIALOG_DISSMISS=0;
	private static final String TAG=EnglishEvaluatingResultActivity.class.getSimpleName();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_evaluating);
		initView();
		reqHttp();
		reqAllEvaluting();
	}
	
	private void initView(){
		topPieChart=(EnglishPieChartView) findViewById(R.id.english_evaluating_main_pie);
		gridView=(GridView) findViewById(R.id.english_evaluating_gridview);
		gridView.setOnItemClickListener(gridItemClickListener);
		// The placeholder list keeps the grid filled before data arrives; the real adapter set in
		// reqHttp replaces the empty title string with TITLE_HEAD.
		gridView.setAdapter(new EnglishEvaluatingGridAdapt(getApplicationContext(),"",getEmptyAdapt()));
		barChart=(EnglishBarChart) findViewById(R.id.english_evaluating_bar_chart);
		barChart.setEmployer("课");
		barChart.setTitile("阶段测试");
		// Cancelling hides the overlay with INVISIBLE rather than GONE, so it keeps its layout
		// space until the grid click listener shows it again.
		barChart.setCancleListener(new EnglishBarChart.onClickCancleListener() {
			
			@Override
			public void onClickCancle() {
				barChart.setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.english_iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.english_tv_details).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EnglishEvaluatingResultActivity.this,ShareRecordActivity.class));
			}
		});
	}
	
	/**
	 * The loop bound is inclusive, so this builds eleven grades numbered 0 to 10, each created
	 * with 0 as the second argument.
	 */
	private List<EnglishEvaluatingGrade> getEmptyAdapt(){
		List<EnglishEvaluatingGrade> result=new ArrayList<EnglishEvaluatingGrade>();
		for (int i = 0; i <= 10; i++) {
			result.add(new EnglishEvaluatingGrade(i, 0));
		}
		return result;
	}
	
	private AdapterView.OnItemClickListener gridItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parseEnglishList!=null) {
				if (Biantai.oneClick()) {
					MyToastView.getInstance().Toast(EnglishEvaluatingResultActivity.this, "亲,屏幕被你戳坏了");
				}else{
					// Position indexes straight into the sorted list, so grid order must match the
					// sort applied in reqHttp.
					List<BarInfo> barInfo = unitInfo2BarInfo(parseEnglishList.get(position));
					barChart.setVisibility(View.VISIBLE);
					barChart.setEmployer("课");
					// Overrides the title set inside unitInfo2BarInfo with a one-based stage
					// number, e.g. gradeNum 0 shows as 阶段1.
					barChart.setTitile("阶段"+(parseEnglishList.get(position).getGradeNum()+1));
					barChart.setBarDataAndUpdata(barInfo);
				}
			}
		}
	};
	
	/**
	 * Maps each unit to a bar whose value is its accuracy and whose label is its unit number as
	 * text, e.g. unit 3 at accuracy 80 becomes a bar labelled "3". It also pushes the bars into
	 * the chart itself, so calling it redraws the chart before the caller does.
	 */
	private List<BarInfo> unitInfo2BarInfo(EnglishEvaluatingGrade grade){
		List<BarInfo> barList=new ArrayList<BarInfo>();
		for (EnglishEvaluatingUnit unitInfo : grade.getUnitInfoList()) {
			barList.add(new BarInfo(unitInfo.getAccuracy(), unitInfo.getUnitNum()+""));
		}
		barChart.setEmployer("课");
		barChart.setTitile("阶段"+grade.getGradeNum());
		barChart.setBarDataAndUpdata(barList);
		return barList;
	}
	
	
	private void reqHttp(){
		waitDialogUtil.show("正在查询...");
		XUtil.getEnglishEvaluating(new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseEnglishList = XUtil.parseEnglish(responseInfo.result);
				if (parseEnglishList!=null && parseEnglishList.size()>0) {
					// Grades are sorted by the entity's comparator and each grade then sorts its
					// own units, so grid cells and bars both appear in that order.
					Collections.sort(parseEnglishList, EnglishEvaluatingGrade.getEnglishEvaGradeComparator());
					for (EnglishEvaluatingGrade grade: parseEnglishList) {
						grade.sort();
					}
					gridView.setAdapter(new EnglishEvaluatingGridAdapt(getApplicationContext(),TITLE_HEAD,parseEnglishList));
					handler.sendEmptyMessage(DIALOG_DISSMISS);
				}else{
					// With no records, this closes the dialog, shows a toast and finishes the
					// activity after 500 ms, bypassing the handler's one-second delay.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							waitDialogUtil.dismiss();
							MyToastView.getInstance().Toast(getApplicationContext(), "还没有学习记录哦");
							finish();
						}
					}, 500);
					
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.d(TAG, "onFail"+msg);
				handler.sendEmptyMessage(DIALOG_DISSMISS);
				MyToastView.getInstance().Toast(getApplicationContext(), "数据获取失败");
			}
		});
	}
	
	private void reqAllEvaluting(){
		XUtil.getAllEnglishEvaluating(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStrResult=responseInfo.result;
				JSONTokener tokener=new JSONTokener(jsonStrResult);
				try {
					JSONObject json=(JSONObject) tokener.nextValue();
					int retCode=json.getInt("statusCode");
					// A nonzero statusCode is handled as a failure by reusing onFailure, which
					// receives nulls it does not read.
					if (retCode!=0) { //请求失败
						onFailure(null, null);
					}else{ //请求成功
						// statusMsg is read as an integer and used directly as the pie chart
						// percent; a non-numeric value throws JSONException and leaves the chart
						// unchanged.
						int statusMsg=json.getInt("statusMsg");
						if (topPieChart!=null) {
							topPieChart.setPercent(statusMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "json数据解析异常");
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(DIALOG_DISSMISS);
				MyToastView.getInstance().Toast(getApplicationContext(), "获取数据失败,请稍后再试");
			}
		});
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_DISSMISS:
				// Dismissal waits one second after the message arrives.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						waitDialogUtil.dismiss();
					}
				}, 1000);
				break;
			}
		};
	};

}
