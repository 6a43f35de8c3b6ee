/*
 * Draws the finger's stroke as smoothed quadratic curves and, when the finger lifts, turns the
 * stroke into a string of direction commands that it passes to a registered callback. ACTION_DOWN
 * clears the path and every shared list. ACTION_MOVE extends the path and records every fourth
 * point into px/py. ACTION_UP classifies each pair of consecutive samples as U, D, L or R, then
 * runs youhua, zhuanjiqi and zhuanstrbuffer in that order, because each one reads the list filled
 * by the one before it.
 */
package com.drademex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class NewDrawingWithBezierView extends View {
	private int height, width;
	private float touchX, touchY;

	private final Paint mPaint = new Paint();
	private final Path mPath = new Path();
	private float mX;
	private float mY;
	/**
	 * px and py are filled together in touchMove, so the same index in each gives one sampled
	 * point, rounded to whole pixels.
	 */
	ArrayList<Integer> px = new ArrayList<Integer>();
	ArrayList<Integer> py = new ArrayList<Integer>();
	private int moveCount = 0;
	double deltaX, deltaY, slope;
	double angleDegrees;
	ArrayList<String> list = new ArrayList<String>();
	double spareValue;
	int angel;
	ArrayList<String> youlist = new ArrayList<String>();
	ArrayList<String> jiqilist = new ArrayList<String>();
	StringBuffer strbuffer = new StringBuffer();
	private CallBackInterface callback;
	private float x1;
	private float x2;
	private float y1;
	private float y2;

	public interface CallBackInterface {
		public void onMoveTouch(String movement);
	}

	public NewDrawingWithBezierView(Context context) {
		super(context);
		// The cast requires the context to be an Activity. The display size is used only to start
		// touchX/touchY at the screen centre before any touch.
		height = ((Activity) context)
				.getWindowManager().getDefaultDisplay().getHeight();
		width = ((Activity) context)
				.getWindowManager().getDefaultDisplay().getWidth();
		touchX = Math.round(width / 2);
		touchY = Math.round(height / 2);
		setFocusable(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		// This STROKE replaces the FILL set two lines above, so the path is drawn as a 10-pixel
		// line rather than a filled shape.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setColor(Color.RED);
	}

	public NewDrawingWithBezierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		height = ((Activity) context)
				.getWindowManager().getDefaultDisplay().getHeight();
		width = ((Activity) context)
				.getWindowManager().getDefaultDisplay().getWidth();

		touchX = Math.round(width / 2);
		touchY = Math.round(height / 2);
		setFocusable(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setColor(Color.parseColor("#99ffff"));
	}

	public void setCallback(CallBackInterface ck) {
		this.callback = ck;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			moveCount = 0;
			touchDown(event);
			x1 = event.getX();
			y1 = event.getY();
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(event);

			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			y2 = event.getY();
			// A tap that ends exactly where it began produces no command.
			if (x1 != x2 || y1 != y2) {
				// Classify each sampled segment as an absolute direction (U/D/L/R)
				for (int i = 0; i < px.size() - 1; i++) {
					// Screen y grows downward, so a positive deltaY is classified as "D".
					deltaX = Integer.valueOf(String
							.valueOf(px.get(i + 1))) -
							Integer.valueOf(String
									.valueOf(px.get(i)));
					deltaY = Integer.valueOf(String
							.valueOf(py.get(i + 1))) -
							Integer.valueOf(String
									.valueOf(py.get(i)));
					
					// Segments are classified only when a callback is set, so the non-empty check
					// below also ensures callback is non-null.
					if (callback != null) {
						if (deltaX == 0) {
							// Two equal samples (the finger paused) give no direction.
							if (deltaY > 0) {
								list.add("D");
							} else if (deltaY < 0) {
								list.add("U");
							}
						} else {
							if (deltaY == 0) {
								if (deltaX > 0) {
									list.add("R");
								} else {
									list.add("L");
								}
							} else {
								slope = deltaY / deltaX;
								double angleDegrees = Math.round(Math
										.atan(slope) / Math.PI * 180);
								// When |slope| is at most 1, horizontal motion dominates. For
								// example, deltaX=10 and deltaY=-4 give a slope of -0.4 and "R",
								// while deltaX=3 and deltaY=-9 give a slope of -3 and "U". An
								// exact 45° segment counts as horizontal.
								if (slope >= -1 && slope <= 1) {
									if (deltaX > 0) {
										list.add("R");
									} else {
										list.add("L");
									}
								} else {
									if (deltaY > 0) {
										list.add("D");
									} else {
										list.add("U");
									}
								}
							}
						}
					}
				}
				if (list.size() >= 1) {
					youhua(list, youlist);
					zhuanjiqi(youlist, jiqilist);
					zhuanstrbuffer(jiqilist, strbuffer);
					System.out.println(strbuffer);
					callback.onMoveTouch(strbuffer.toString());
				}
			}
			break;
		}
		invalidate();

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawPath(mPath, mPaint);

	}

	/**
	 * Clearing the lists and the buffer here keeps the previous gesture's commands out of the next
	 * result, since nothing else empties them.
	 */
	private void touchDown(MotionEvent event) {
		mPath.reset();
		px.clear();
		py.clear();
		list.clear();
		youlist.clear();
		jiqilist.clear();
		strbuffer.delete(0, strbuffer.length());
		final float x = event.getX();
		final float y = event.getY();
		mX = x;
		mY = y;
		mPath.moveTo(x, y);
	}

	private void touchMove(MotionEvent event) {

		touchX = event.getX();
		touchY = event.getY();
		invalidate();

		final float previousX = mX;
		final float previousY = mY;

		final float dx = Math.abs(touchX - previousX);
		final float dy = Math.abs(touchY - previousY);
		// Moves under 3 px on both axes are skipped. Each curve ends at the midpoint, with the
		// previous point as its control point, which rounds off corners.
		if (dx >= 3 || dy >= 3) {
			final float cX = (touchX + previousX) / 2;
			final float cY = (touchY + previousY) / 2;

			mPath.quadTo(previousX, previousY, cX, cY);
			// Save this event in our class's copy.
			mX = touchX;
			mY = touchY;

		}

		// Sample every fourth move event
		moveCount = ++moveCount % 4;

		if (moveCount == 0) {
			px.add(Math.round(touchX));
			py.add(Math.round(touchY));
		}
	}

	/**
	 * Keeps the first entry, then only entries that differ from the one before them, so R,R,D,D,R
	 * becomes R,D,R. list1 must be non-empty.
	 */
	public void youhua(ArrayList<String> list1, ArrayList<String> list2) {
		list2.add(list1.get(0));
		for (int i = 1; i < list1.size(); i++) {
			String t1 = String.valueOf(list1.get(i));
			String t2 = String.valueOf(list1.get(i - 1));
			if (!t1.equals(t2)) {
				Log.i("move", "====去点 = " + t1 + "    ///" + t2);
				list2.add(list1.get(i));
			}
		}
	}

	// Turns consecutive absolute directions into relative turns
	public void zhuanjiqi(ArrayList<String> listA, ArrayList<String> listB) {

		// The first output element is the starting absolute direction. Each later pair adds a turn
		// relative to it.
		jiqilist.add(youlist.get(0));

		for (int i = 1; i < listA.size(); i++) {
			String t1 = String.valueOf(listA.get(i - 1));
			String t2 = String.valueOf(listA.get(i));

			// Examples: U then L gives "L", U then R gives "R", and U then D gives the reversal
			// "D". Equal neighbours cannot occur after youhua.
			if ((t1.equals("U") && t2.equals("L"))
					|| (t1.equals("D") && t2.equals("R"))
					|| (t1.equals("L") && t2.equals("D"))
					|| (t1.equals("R") && t2.equals("U"))) {
				listB.add("L");
			} else if ((t1.equals("D") && t2.equals("L"))
					|| (t1.equals("U") && t2.equals("R"))
					|| (t1.equals("L") && t2.equals("U"))
					|| (t1.equals("R") && t2.equals("D"))) {
				listB.add("R");
			} else if ((t1.equals("U") && t2.equals("D"))
					|| (t1.equals("D") && t2.equals("U"))
					|| (t1.equals("L") && t2.equals("R"))
					|| (t1.equals("R") && t2.equals("L"))) {
				listB.add("D");
			}

		}
	}

	/**
	 * Each entry is appended followed by "K", so [U, L, D] gives "UKLKDK". The buffer keeps any
	 * earlier content.
	 */
	public void zhuanstrbuffer(ArrayList<String> list, StringBuffer strbuffer) {
		for (int i = 0; i < list.size(); i++) {
			strbuffer.append(String.valueOf(list.get(i)) + "K");
		}

	}
}
