/*
 * Builds pages as the pager asks for them. instantiateItem adds a new ImageView for the drawable
 * id at that position and returns the view as the page's key. destroyItem removes it, which is why
 * isViewFromObject compares identity.
 */
package com.drademex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The guide's pages: one full-page picture per drawable id.
 */
public class GuiderAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Integer> views;

	public GuiderAdapter(Context context, ArrayList<Integer> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		// Stretches each picture to fill the page whatever its aspect ratio.
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setImageResource(views.get(position));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
