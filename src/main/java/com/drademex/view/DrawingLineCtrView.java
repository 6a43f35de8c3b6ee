/*
 * Lets the user draw a red freehand stroke and turns its direction into a token string that is
 * handed to a listener when the finger lifts. onTouchEvent drives both jobs: touchDown and
 * touchMove build the smoothed Path that onDraw strokes, while every pointMAX-th move compares the
 * current point with the last sampled one and appends a token such as r45K. ACTION_DOWN resets the
 * path, the counter, the string and the sample point, so each gesture is encoded on its own. The
 * string is only delivered if a callback has been set with setCallback before the lift.
 */
package com.drademex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingLineCtrView extends View {
	private final Paint mPaint = new Paint(); // 画笔
	private final Path mPath = new Path(); // 路径
	/**
	 * Last point used as the curve's control point; touchMove only moves it once the finger has
	 * travelled at least 3 px, so tiny jitters extend no curve.
	 */
	private float mX, mY; // 临时点坐标
	private String msg;
    /**
     * x, y hold the newest sampled point and xtemp, ytemp hold the previous one; each direction
     * token compares these two.
     */
    private float x, y; // 临时点坐标
	private float xtemp, ytemp;
	/**
	 * Move events counted since the last sample; reset to 0 on each sample and on ACTION_DOWN.
	 */
	int moveCount;
	int angel;
	private int pointMAX = 10; // 每多少次移动事件取一个点

	public DrawingLineCtrView(Context context) {
		super(context);
		// 设置画笔
        mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE); // 绘图样式，对于设置文字和几何图形都有效

		mPaint.setStrokeWidth(5); // 设置画笔宽度
		mPaint.setColor(Color.RED);
	}

	public DrawingLineCtrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置画笔
        mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE); // 绘图样式，对于设置文字和几何图形都有效
		mPaint.setStrokeWidth(5); // 设置画笔宽度
		mPaint.setColor(Color.RED);
	}

	public interface DrawBackInterface {
		public void onDrawTouch(String msg);
	}

	private DrawBackInterface callback;

	public void setCallback(DrawBackInterface callback) {
		this.callback = callback;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			System.out.println("down");
			moveCount = 0;
			msg = "";
			// The start point is truncated to whole pixels; later samples keep full float
			// precision.
			xtemp = (int) event.getX();
			ytemp = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(event);
			moveCount++;

			// Samples once every pointMAX moves (10), so a stroke with fewer than 10 move events
			// adds no token and delivers an empty string.
			if (moveCount == pointMAX) {
				moveCount = 0;
				x = event.getX();
				y = event.getY();
				// Equal y would divide by zero below, so a horizontal step is handled here as r90K
				// or l90K.
				if (y == ytemp) {
					if (x >= xtemp)
					{ msg += "r";
					msg += 90;
					msg+="K";
					}
					else
					{ msg += "l";
					msg += 90;
					msg+="K";}
					// y不变时直接结束，不更新起点
					break;
				}
				else {
					// k is horizontal over vertical travel: below 1 the step is mostly vertical
					// (angle 0 or 180), exactly 1 is diagonal (45 or 135), and above 1 it is
					// mostly horizontal (90). The letter is r when x did not decrease, else l.
					// Example: from (100,200) to (130,100) k is 0.3 and y fell, giving r0K; to
					// (110,300) k is 0.1 and y rose, giving r180K.
					float k = Math.abs((x - xtemp) / (y - ytemp));
					// Screen y grows downward, so y < ytemp means the finger moved up.
					if (y < ytemp) {// 以y轴为中心轴，左右，考虑180，0，
						if (x >= xtemp) {
							if (k < 1) {
								msg += "r";
								msg += 0;
								msg+="K";
							}
							else if (k == 1) {
								msg += "r";
								msg += 45;
								msg+="K";
							}
							else {
								msg+="r";
								msg += 90;
								msg+="K";
							}
						}
						else {
							if (k < 1) {
								msg += "l";
								msg += 0;
								msg+="K";
							}
							else if (k==1)
							{msg+="l";
							 msg += 45;
							 msg+="K";
							}
							else{
								msg += "l";
								msg += 90;
								msg+="K";
							}
						}
					}
					else {
						if (x >= xtemp) {
							if (k < 1) {
								msg += "r";
								msg += 180;
								msg+="K";
							}
							else if (k==1)
							{msg+="r";
							msg += 135;
							msg+="K";
							}
							else
							{msg+="r";
							msg += 90;
							msg+="K";
							}

						}
						else {
							if (k < 1)
							{
								msg += "l";
								msg += 180;
								msg+="K";
							}
							else if (k==1)
							{msg+="l";
							msg += 135;
							msg+="K";
							}

							else
							{msg+="l";
							msg += 90;
							msg+="K";
							}
						}

					}

				}
				xtemp = x;
				ytemp = y;
			}
			break;
		case MotionEvent.ACTION_UP:

			// The stroke is cleared on lift, so only the gesture in progress is ever drawn.
			mPath.reset();
			System.out.println("up");
			if (callback != null) {
				// The whole token string is delivered once per gesture.
				callback.onDrawTouch(msg);
			}
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the MOVE and UP events of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	private void touchDown(MotionEvent event) {
		mPath.reset();
		float x = event.getX();
		float y = event.getY();

		mX = x;
		mY = y;
		mPath.moveTo(x, y);
	}

	private void touchMove(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		final float previousX = mX;
		final float previousY = mY;

		final float dx = Math.abs(x - previousX);
		final float dy = Math.abs(y - previousY);

		// 两点在x或y方向的距离大于等于3时，生成贝塞尔绘制曲线
		if (dx >= 3 || dy >= 3) {
			// 以上一点为控制点，终点取两点的中点
			float cX = (x + previousX) / 2;
			float cY = (y + previousY) / 2;

			mPath.quadTo(previousX, previousY, cX, cY);

			// 第二次执行时，第一次结束调用的坐标值将作为第二次调用的初始坐标值
			mX = x;
			mY = y;
		}
	}

}
