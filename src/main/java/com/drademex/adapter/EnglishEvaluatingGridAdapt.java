/*
 * Fills a grid with English evaluation grades. Each cell shows titleHead followed by the one-based
 * grade number, plus a pie chart set to that grade's accuracy. Each call inflates a new cell and
 * never reuses convertView, which is why the ViewHolder lint warning is suppressed; the holder
 * only groups the two views for the current call.
 */
package com.drademex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.EnglishEvaluatingGrade;
import com.drademex.view.EnglishPieChartView;

import java.util.List;

/**
 * 英文评测结果Adapt
 */
public class EnglishEvaluatingGridAdapt extends BaseAdapter {
	private Context mContext;
	private List<EnglishEvaluatingGrade> gridList;
	private String  titleHead;
	public EnglishEvaluatingGridAdapt(Context mContext,
			String titleHead,
			List<EnglishEvaluatingGrade> englishGradeDataList){
		this.mContext=mContext;
		this.titleHead=titleHead;
		this.gridList=englishGradeDataList;
	}
	@Override
	public int getCount() {
		return gridList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0, so callers must read grades
		// from the list passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(mContext).inflate(R.layout.item_english_gridview, null);
		ViewHoledr holder=new ViewHoledr();
		holder.tv=(TextView) view.findViewById(R.id.item_english_grid_tv);
		holder.pie=(EnglishPieChartView) view.findViewById(R.id.item_english_grid_pie);
		// The grade number is taken as zero-based: grade 0 with titleHead "Unit " shows "Unit 1".
		holder.tv.setText(titleHead+(gridList.get(position).getGradeNum()+1)+"" );
		int accuracy=gridList.get(position).getAccuracy();
		// The accuracy goes to the chart unchanged; this code does not clamp its range.
		holder.pie.setPercent(accuracy);
		return view;
	}
	private class ViewHoledr{
		public TextView tv;
		public EnglishPieChartView pie;
	}

}
