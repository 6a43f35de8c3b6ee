/*
 * Shows the four guide pictures as swipeable pages and closes on the back button with the return
 * animation. On destroy it also drops itself from ActivityCollector's list of open screens.
 */
package com.drademex.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drademex.R;
import com.drademex.adapter.GuiderAdapter;
import com.drademex.util.ActivityCollector;
import com.drademex.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The function guide opened from the settings: one page per picture of the guide, swiped through.
 */
public class LoaderNewActivity extends SwipeBackActivity {
	/**
	 * The array order is the page order, so adding a drawable here adds a page.
	 */
	private static final Integer[] PAGES = {R.drawable.guide_a, R.drawable.guide_b, R.drawable.guide_c, R.drawable.guide_d};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_new);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Copied into an ArrayList because Arrays.asList gives a fixed-size view backed by PAGES.
		viewPager.setAdapter(new GuiderAdapter(this, new ArrayList<Integer>(Arrays.asList(PAGES))));
		findViewById(R.id.iv_loader_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing screen uses the return animations
				// instead of the default ones.
				overridePendingTransition(R.anim.return_in, R.anim.return_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
