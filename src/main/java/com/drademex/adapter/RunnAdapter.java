/*
 * Adapts SateteInfo entries for the activity log. Each row shows the state text and a time span
 * formatted as "HH:mm" from millisecond timestamps. One formatter is shared by every row.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.SateteInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the robot's activity log: what it was doing, from when to when ("至今" while it still
 * goes on).
 */
public class RunnAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SateteInfo> lists;
	/**
	 * Formats in the device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);

	public RunnAdapter(Context context, ArrayList<SateteInfo> lists) {
		this.inflater = LayoutInflater.from(context);
		this.lists = lists;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_history, parent, false);
		}
		SateteInfo info = lists.get(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getContent_state());
		// An end time of 0 or below counts as still running: a start at 08:05 with end 0 reads
		// "08:05 - 至今".
		String end = info.getTime_end() > 0 ? format.format(new Date(info.getTime_end())) : "至今";
		((TextView) convertView.findViewById(R.id.tv_time))
				.setText(format.format(new Date(info.getTime_start())) + " - " + end);
		return convertView;
	}
}
