/*
 * Draws a square donut gauge: a grey disc, a coloured pie wedge starting at 12 o'clock, a shadowed
 * white inner disc that hollows the wedge into a ring, and the percent as centred text. setPercent
 * stores a target in 0..100 and invalidates. onDraw draws curentShowPrecent, then steps it toward
 * the target and invalidates again until the two match. setColour picks the wedge colour by
 * quarter; it is public and static and recolours whichever paint it is given.
 */
package com.drademex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drademex.util.ViewUtil;

/**
 * Donut gauge that counts one percent per frame from its shown value to the target percent,
 * recolouring by quarter.
 */
public class EnglishPieChartView extends View {
	private static final String TAG = EnglishPieChartView.class.getSimpleName();

	private Paint mCirclePaint;// 外围背景paint
	private Paint middleArcPaint;// 中间弧线的paint
	private Paint middleCirclePaint;// 中间的白色圆圈

	private static final int COLOR_0_25 = Color.rgb(246, 93, 93);
	private static final int COLOR_25_50 = Color.rgb(253, 193, 87);
	private static final int COLOR_50_75 = Color.rgb(13, 215, 245);
	private static final int COLOR_75_100 = Color.rgb(13, 245, 139);

	/**
	 * Target percent in 0..100, set through setPercent; curentShowPrecent is the value drawn now,
	 * and it moves one step per frame toward the target.
	 */
	private int percent = 0;
	private int curentShowPrecent = 0;
	/**
	 * Built from the first draw's size and then reused, so later size changes do not resize the
	 * wedge.
	 */
	private RectF oval;

	public EnglishPieChartView(Context context) {
		super(context);
		Log.d(TAG, "一个参数的调用了");
		init();
	}

	public EnglishPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "2个参数的调用了");
		init();
	}

	public EnglishPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Log.d(TAG, "3个参数的调用了");
		init();
	}

	private void init() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(Color.rgb(222, 222, 222));
		mCirclePaint.setStyle(Paint.Style.FILL);

		middleArcPaint = new Paint();
		middleArcPaint.setAntiAlias(true);
		middleArcPaint.setStyle(Paint.Style.FILL);
		middleArcPaint.setStrokeCap(Paint.Cap.ROUND);
		middleArcPaint.setDither(true);

		middleCirclePaint = new Paint();
		middleCirclePaint.setColor(Color.WHITE);
		middleCirclePaint.setAntiAlias(true);
		middleCirclePaint.setStyle(Paint.Style.FILL);
		middleCirclePaint.setShadowLayer(5.0f, 1.0f, 1.0f, 0x55000000);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getMySize(100, widthMeasureSpec);
		int height = getMySize(100, heightMeasureSpec);
		// Uses the smaller side for both dimensions to keep the view square so the disc fits.
		// Example: 300 x 500 offered becomes 300 x 300.
		if (width < height) {
			height = width;
		} else {
			width = height;
		}
		setMeasuredDimension(width, height);
	}

	private int getMySize(int defaultSize, int measureSpec) {
		int mySize = defaultSize;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.UNSPECIFIED:
			mySize = defaultSize;
			break;
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			mySize = size;
			break;
		}
		return mySize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 背景的+半径
		int width = getWidth();
		int heigh = getHeight();

		int leftPadding = 0;

		// The radius is half the width; with the square measure it also fits the height.
		int radius = width / 2 - leftPadding;
		int centerX = width / 2;
		int centerY = heigh / 2;
		canvas.drawCircle(centerX, centerY, radius, mCirclePaint);
		Log.d(TAG, "width:" + width + "   heigh:" + heigh);

		setColour(curentShowPrecent, middleArcPaint);

		if (oval == null) {
			oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		}
		// The sweep is proportional to the shown percent, starting at -90 degrees (12 o'clock) and
		// running clockwise; 30% sweeps 108 degrees, and useCenter true makes it a filled wedge.
		canvas.drawArc(oval, -90, (360 * (curentShowPrecent / 100F)), true, middleArcPaint);
		// 绘制中间的白色的园
		canvas.drawCircle(centerX, centerY, radius / 1.5F, middleCirclePaint);
		// 绘制中间的文字
		middleArcPaint.setTextAlign(Paint.Align.CENTER);
		// The arc paint is reused for the text, so the label takes the current wedge colour; the
		// text size scales with the radius.
		middleArcPaint.setTextSize(radius / 3);
		String content = curentShowPrecent + "%";
		// Adding a quarter of the text height lowers the baseline so the centred number sits
		// roughly in the vertical middle.
		canvas.drawText(content, centerX + leftPadding,
				centerY + leftPadding + ViewUtil.getTextHeight(middleArcPaint) / 4F, middleArcPaint);

		// invalidate() from inside onDraw drives the animation one step per frame, up or down to
		// the target.
		if (curentShowPrecent < percent) {
			curentShowPrecent++;
			invalidate();
		} else if (curentShowPrecent > percent) {
			curentShowPrecent--;
			invalidate();
		}
	}

	/**
	 * 设置颜色
	 * 
	 * @param curentShowPrecent
	 * @param middleArcPaint
	 */
	public static void setColour(int curentShowPrecent, Paint middleArcPaint) {
		// Upper bounds are inclusive: 25 takes the first colour and 26 the second. Values below 0
		// take the first colour; values above 100 leave the paint's colour unchanged.
		if (curentShowPrecent <= 25) {
			middleArcPaint.setColor(COLOR_0_25);
		} else if (curentShowPrecent <= 50) {
			middleArcPaint.setColor(COLOR_25_50);
		} else if (curentShowPrecent <= 75) {
			middleArcPaint.setColor(COLOR_50_75);
		} else if (curentShowPrecent <= 100) {
			middleArcPaint.setColor(COLOR_75_100);
		}
	}

	public void setPercent(int percent) {
		// Both flags must be 1, so only 0..100 is accepted; out-of-range values are ignored and
		// trigger no redraw.
		if (((percent <= 100 ? 1 : 0) & (percent >= 0 ? 1 : 0)) != 0) {
			this.percent = percent;
			invalidate();
		}
	}

}
