/*
 * Adapts the locally kept EnglishRobot records for a list. Each row shows the title, time and
 * description through three TextViews that are looked up again on every call. Rows come from the
 * list passed in, which the adapter keeps by reference.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.EnglishRobot;

import java.util.ArrayList;

/**
 * Rows of the robot's local records: title, time and description.
 */
public class InfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<EnglishRobot> englishs;

	public InfoAdapter(Context context, ArrayList<EnglishRobot> englishs) {
		this.inflater = LayoutInflater.from(context);
		this.englishs = englishs;
	}

	@Override
	public int getCount() {
		return englishs.size();
	}

	@Override
	public Object getItem(int position) {
		return englishs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// With a null parent, the layout parameters declared on the row's root are not
			// applied.
			view = inflater.inflate(R.layout.item_english, null);
		}
		// The getter is spelled getTittle to match the entity's field.
		EnglishRobot robot = englishs.get(position);
		((TextView) view.findViewById(R.id.tv_title)).setText(robot.getTittle());
		((TextView) view.findViewById(R.id.tv_time)).setText(robot.getTime());
		((TextView) view.findViewById(R.id.tv_desc)).setText(robot.getDesc());
		return view;
	}
}
