/*
 * Adapts RewardAdd items for the task grid. Each cell shows the item's bitmap and word, and a
 * check mark chosen from its type.
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.RewardAdd;

import java.util.ArrayList;

/**
 * Cells of the preset-task grid: the task's picture and word, and a tick when it is picked
 * (type 1).
 */
public class RewardAddAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<RewardAdd> adds;

	public RewardAddAdapter(Context context, ArrayList<RewardAdd> adds) {
		this.adds = adds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return adds.size();
	}

	@Override
	public Object getItem(int position) {
		return adds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.text_item, parent, false);
		}
		RewardAdd add = adds.get(position);
		((ImageView) view.findViewById(R.id.iv_item_reward)).setImageBitmap(add.getBitmap());
		((TextView) view.findViewById(R.id.tv_content)).setText(add.getWord());
		((ImageView) view.findViewById(R.id.iv_type_item)).setImageResource(
				add.getType() == 1 ? R.drawable.check_yes : R.drawable.check_no);
		return view;
	}
}
