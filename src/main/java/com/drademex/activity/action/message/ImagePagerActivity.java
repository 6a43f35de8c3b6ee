/*
 * Reads the picture rows and the starting index from the intent extras and lets ViewPagerAdapter
 * build one page per row.
 */
package com.drademex.activity.action.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.adapter.ViewPagerAdapter;
import com.drademex.entity.MessageTable;
import com.drademex.util.ActivityCollector;

import java.util.ArrayList;

/**
 * Shows the robot's pictures full size, one per page, starting at the one tapped in the list.
 */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// The extra was put in as a Serializable list of MessageTable, so the cast is unchecked.
		@SuppressWarnings("unchecked")
		ArrayList<MessageTable> images = (ArrayList<MessageTable>) getIntent()
				.getSerializableExtra(Constants.Extra.IMAGES);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(this, images));
		// Called after setAdapter so the pager already has pages to move to. A missing index opens
		// the first page.
		pager.setCurrentItem(getIntent().getIntExtra(Constants.Extra.IMAGE_POSITION, 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
