/*
 * Adapts a list of ContentHello rows for a list view. The list is kept by reference, so changes
 * that the owner makes show after notifyDataSetChanged.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.ContentHello;

import java.util.List;

/**
 * Lists the phrases the robot can be made to say, one text per row.
 */
public class ContentAdapter extends BaseAdapter {
	private List<ContentHello> datas;
	private LayoutInflater inflater;

	public ContentAdapter(List<ContentHello> datas, Context context) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given. Passing the parent with false applies the
		// row's layout parameters without attaching it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_content, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_content)).setText(datas.get(position).getContent());
		return convertView;
	}
}
