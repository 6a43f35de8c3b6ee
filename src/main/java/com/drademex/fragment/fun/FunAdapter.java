/*
 * Feeds a grid from a list of FunEntity, one cell per list entry in the same order. getView fills
 * a recycled or newly inflated item_fun cell with that entry's icon and title.
 */
package com.drademex.fragment.fun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;

import java.util.List;

/**
 * The features grid: each cell shows its entry's icon and title, in list order.
 */
public class FunAdapter extends BaseAdapter {
	private final Context context;
	private final List<FunEntity> lists;

	public FunAdapter(Context context, List<FunEntity> lists) {
		this.context = context;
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
		// The position serves as the id, so an id names the same entry only while the list keeps
		// its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the grid has no view to recycle. A reused cell still shows old data
		// until both fields below are set, so each call sets both.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_fun, null);
		}
		FunEntity entity = lists.get(position);
		((ImageView) convertView.findViewById(R.id.iv_fun_item)).setImageResource(entity.getDrawable());
		((TextView) convertView.findViewById(R.id.tv_fun_desc)).setText(entity.getTitle());
		return convertView;
	}
}
