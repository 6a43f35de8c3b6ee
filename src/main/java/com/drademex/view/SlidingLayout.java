/*
 * Lays the menu out left of the visible area and the content over the whole layout. It shows or
 * hides the menu by scrolling the layout with a Scroller, whose steps computeScroll applies frame
 * by frame.
 */
package com.drademex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A side menu (the first child) that slides in from the left over the content (the second child,
 * as wide as the layout) and slides back out.
 */
public class SlidingLayout extends ViewGroup {
	private static final int DURATION = 300;
	private final Scroller scroller;
	private boolean leftVisible;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		// The menu's right edge sits at x 0, so it comes into view only as scrollX turns negative.
		menu.layout(-menu.getMeasuredWidth(), 0, 0, b - t);
		getChildAt(1).layout(0, 0, r - l, b - t);
	}

	public boolean isLeftLayoutVisible() {
		return leftVisible;
	}

	public void scrollToLeftLayout() {
		leftVisible = true;
		// leftVisible changes at once, before the 300 ms slide ends; with a 240 px menu at rest
		// this scrolls from 0 by -240.
		slideTo(-getChildAt(0).getMeasuredWidth());
	}

	public void scrollToRightLayout() {
		leftVisible = false;
		slideTo(0);
	}

	private void slideTo(int x) {
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
