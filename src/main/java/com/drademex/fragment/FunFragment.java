/*
 * Shows a grid of feature tiles and opens the activity bound to a tile when it is tapped.
 * onCreateView first fills the shared lists through getData and then builds the adapter from it in
 * initView, so the order of those two calls matters. The grid position is used directly as an
 * index into lists, which keeps tiles and targets in step. The back image closes the host
 * activity.
 */
package com.drademex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.action.RoadpullActivity;
import com.drademex.activity.ui.EnglishEvaluatingResultActivity;
import com.drademex.fragment.fun.FunAdapter;
import com.drademex.fragment.fun.FunEntity;
import com.drademex.fragment.music.MusicListActivity;
import com.drademex.fragment.reward.RewardActivity;

import java.util.ArrayList;
import java.util.List;

public class FunFragment extends Fragment implements View.OnClickListener {
	private GridView grid_layout;
	/**
	 * Holds the tiles in display order; it is filled once per onCreateView and read both by the
	 * adapter and by the click handler.
	 */
	List<FunEntity> lists = new ArrayList<FunEntity>();
	private ImageView iv_fun_back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_fun, container, false);
		// Must run before initView, because the adapter is created from lists and would otherwise
		// start out empty.
		getData();
		initView(view);
		return view;
	}

	/**
	 * Fills the grid entries; the extra entries are only shown to admin users.
	 */
	private void getData() {
		lists.add(new FunEntity("表演", R.drawable.fun_dance, MusicListActivity.class));
		lists.add(new FunEntity("漫游", R.drawable.fun_manyou, RoadpullActivity.class));

		// With a non-admin value only the first two tiles exist, so positions 0 and 1 are the only
		// ones that can be clicked.
		if (RmApplication.getInstance().getAdmin().equals("admin")) {
			lists.add(new FunEntity("养成", R.drawable.fun_develop, RewardActivity.class));
			lists.add(new FunEntity("机器日志", R.drawable.fun_work, LogActivity.class));
			lists.add(new FunEntity("小曼英语", R.drawable.fun_english, EnglishEvaluatingResultActivity.class));
			lists.add(new FunEntity("电视遥控", R.drawable.fun_controller, TvControlActivity.class));
		}

	}

	private void initView(View view) {
		grid_layout = (GridView) view.findViewById(R.id.grid_layout);
		iv_fun_back = (ImageView) view.findViewById(R.id.iv_fun_back);
		iv_fun_back.setOnClickListener(this);
		FunAdapter adapter = new FunAdapter(getActivity(), lists);
		grid_layout.setAdapter(adapter);

		grid_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The tapped position indexes the same list the adapter shows, so tile 1 opens the
				// activity stored in the second entry.
				intent.setClass(getActivity(), lists.get(position).getJumpActivity());
				startActivity(intent);
				// Replaces the default window animation with the back_in/back_out pair for the
				// newly started activity.
				getActivity().overridePendingTransition(R.anim.back_in, R.anim.back_out);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fun_back:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

}
