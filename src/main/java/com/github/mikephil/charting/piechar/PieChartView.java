/*
 * Sums the items on each draw and draws one slice per item, starting at the top and going
 * clockwise, each with an angle set by its share. Each item's name and rounded percentage are
 * written outside its slice.
 */
package com.github.mikephil.charting.piechar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own pie chart: one slice per item, sized by the item's share of the total, with the
 * item's name and percentage beside it.
 */
public class PieChartView extends View {

	/** One slice: a name and its amount. */
	public static class PieItemBean {
		public final String itemType;
		public final long itemValue;

		public PieItemBean(String itemType, long itemValue) {
			this.itemType = itemType;
			this.itemValue = itemValue;
		}
	}

	/**
	 * Slice colours cycle, so the seventh item takes the first colour again.
	 */
	private static final int[] COLORS = {0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784, 0xFFE57373,
			0xFFBA68C8, 0xFF90A4AE};

	private List<PieItemBean> items = new ArrayList<PieItemBean>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setPieItems(List<PieItemBean> items) {
		// The list is copied, so later changes to the caller's list show only after another call.
		this.items = new ArrayList<PieItemBean>(items);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long total = 0;
		for (PieItemBean item : items) {
			total += item.itemValue;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The pie takes 60% of half the smaller side, leaving room for labels at 1.3 times the
		// radius.
		float r = Math.min(cx, cy) * 0.6f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.FILL);
		// An empty list, or amounts that sum to 0, shows a grey disc with no labels.
		if (total == 0) {
			paint.setColor(Color.LTGRAY);
			canvas.drawCircle(cx, cy, r, paint);
			return;
		}
		float start = -90;
		for (int i = 0; i < items.size(); i++) {
			PieItemBean item = items.get(i);
			// Amounts 1 and 3 give sweeps of 90 and 270 degrees, labelled 25% and 75%; the first
			// slice spans -90 to 0, with its label at -45.
			float sweep = 360f * item.itemValue / total;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			double mid = Math.toRadians(start + sweep / 2);
			float tx = cx + (float) Math.cos(mid) * r * 1.3f;
			float ty = cy + (float) Math.sin(mid) * r * 1.3f;
			String text = item.itemType + " " + Math.round(100.0 * item.itemValue / total) + "%";
			paint.setColor(Color.DKGRAY);
			canvas.drawText(text, tx - paint.measureText(text) / 2, ty, paint);
			start += sweep;
		}
	}
}
