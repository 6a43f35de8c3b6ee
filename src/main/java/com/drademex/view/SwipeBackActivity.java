/*
 * Closes the screen on a rightward swipe that starts within 30 dp of the left edge.
 */
package com.drademex.view;

import android.view.MotionEvent;

import com.drademex.R;
import com.drademex.activity.BaseActivity;

/**
 * A screen that closes when the user swipes it to the right from its left edge.
 */
public class SwipeBackActivity extends BaseActivity {
	private float downX = -1;
	private float downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float edge = 30 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX() <= edge ? ev.getX() : -1;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// The swipe must cover more than a third of the screen width, 360 px on a 1080 px
			// screen, and move farther across than up or down.
			if (downX >= 0 && dx > getResources().getDisplayMetrics().widthPixels / 3
					&& Math.abs(ev.getY() - downY) < dx) {
				downX = -1;
				finish();
				overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_right_out);
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
