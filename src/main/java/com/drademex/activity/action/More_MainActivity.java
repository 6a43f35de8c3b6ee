/*
 * Shows a screen whose back image closes it with the return animation, and drops the activity from
 * ActivityCollector when it is destroyed.
 */
package com.drademex.activity.action;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drademex.R;
import com.drademex.util.ActivityCollector;
import com.drademex.view.SwipeBackActivity;

public class More_MainActivity extends SwipeBackActivity {

	private ImageView iv_gui_backup_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more__main);

		iv_gui_backup_img = (ImageView) findViewById(R.id.iv_gui_backup_img);

		iv_gui_backup_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so the closing transition uses the
				// return_in/return_out animations instead of the default one.
				overridePendingTransition(R.anim.return_in, R.anim.return_out);

			}
		});

	}

	/**
	 * 销毁函数，删除已添加的activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from ActivityCollector's record once it is being destroyed.
		ActivityCollector.removeActivity(this);
	}
}
