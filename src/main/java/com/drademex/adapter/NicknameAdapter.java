/*
 * Adapts a list of name strings for a list view; each row is a single TextView holding one name.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drademex.R;

import java.util.ArrayList;

/**
 * The member names a binding user picks from (爸爸, 妈妈, ...), one row each.
 */
public class NicknameAdapter extends BaseAdapter {

	private ArrayList<String> nicknames;
	private LayoutInflater inflater;

	public NicknameAdapter(ArrayList<String> nicknames, Context context) {
		this.nicknames = nicknames;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return nicknames.size();
	}

	@Override
	public Object getItem(int position) {
		return nicknames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_nickname, parent, false);
		}
		((TextView) convertView).setText(nicknames.get(position));
		return convertView;
	}
}
