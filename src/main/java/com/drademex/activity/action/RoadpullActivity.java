/*
 * Turns touches on a Bezier drawing view into messages: each non-empty string from the view's
 * callback is sent through IMService, and "0|0" is sent when the screen is destroyed.
 */
package com.drademex.activity.action;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyLog;
import com.drademex.view.NewDrawingWithBezierView;

public class RoadpullActivity extends BaseActivity implements
		NewDrawingWithBezierView.CallBackInterface {

	private NewDrawingWithBezierView bezierView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadpulll);
		bezierView = (NewDrawingWithBezierView) findViewById(R.id.bezierView);
		// Registers this activity so the view's touch handling calls onMoveTouch.
		bezierView.setCallback(this);		
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onMoveTouch(String str) {
		System.out.println(str);
		// Empty or null strings are printed but not sent.
		if (!TextUtils.isEmpty(str)) {
			IMService.getInstance().sendMessage(str);
			MyLog.i("move", str);
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, so the last message after any touches is always "0|0".
		IMService.getInstance().sendMessage("0|0");
		ActivityCollector.removeActivity(this);
	}
}
