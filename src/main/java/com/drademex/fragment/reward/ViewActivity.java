/*
 * Shows the activity_text_view layout as a swipe-back screen; back closes it with the return
 * animations, and onDestroy removes it from ActivityCollector.
 */
package com.drademex.fragment.reward;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.drademex.R;
import com.drademex.util.ActivityCollector;
import com.drademex.view.SwipeBackActivity;

@SuppressLint("CutPasteId")
public class ViewActivity extends SwipeBackActivity {
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_view);
		
	}

	public void back(View v){
		finish();
		// Called right after finish() so the exit uses the return animations in place of the
		// default transition.
		overridePendingTransition(R.anim.return_in, R.anim.return_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
		
	}

}
