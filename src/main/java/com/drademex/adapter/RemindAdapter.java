/*
 * Adapts DataTime reminders for the reminder list. The three text views of each row are filled
 * from the reminder at that position, and recycled rows are reused. The list is kept by reference,
 * so the owner refreshes it with notifyDataSetChanged.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.DataTime;

import java.util.ArrayList;

/**
 * Rows of the reminder list: the time ("HH:mm"), the title and the content of each reminder.
 */
public class RemindAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<DataTime> reminds;

	public RemindAdapter(Context context, ArrayList<DataTime> reminds) {
		this.reminds = reminds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return reminds.size();
	}

	@Override
	public Object getItem(int position) {
		return reminds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_remind, parent, false);
		}
		DataTime remind = reminds.get(position);
		((TextView) view.findViewById(R.id.tv_item_time)).setText(remind.getViewTime());
		((TextView) view.findViewById(R.id.tv_item_title)).setText(remind.getTitle());
		((TextView) view.findViewById(R.id.tv_item_content)).setText(remind.getContent());
		return view;
	}
}
