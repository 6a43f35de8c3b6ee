package com.drademex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text values: the chosen one sits in the middle, larger and darker, with two
 * neighbours above and below. Dragging up or down moves the wheel a row at a time; when the
 * finger lifts, the listener hears the value in the middle. It starts on the middle item of the
 * data.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	private float offset;
	private float lastY;
	private final float row;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One row is 40 dp, in pixels.
		row = 40 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
	}

	public void setData(List<String> data) {
		this.data = data;
		// Five items start at index 2; an empty list starts at 0 and draws nothing.
		selected = data.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// Only the selected row and two on each side are drawn; indexes outside the data are
		// skipped.
		for (int i = -2; i <= 2; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * row + offset;
			// 1 at the centre, falling to 0 at 2.5 rows away: one row off gives 0.6, so text size
			// 0.58 rows and alpha 185.
			float near = Math.max(0, 1 - Math.abs(y - centerY) / (2.5f * row));
			paint.setTextSize(row * (0.4f + 0.3f * near));
			paint.setAlpha((int) (80 + 175 * near));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifts the baseline so the text is vertically centred on y.
			canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down past half a row selects the previous item; the loops handle a fast
			// move that crosses several rows.
			while (offset > row / 2 && selected > 0) {
				selected--;
				offset -= row;
			}
			while (offset < -row / 2 && selected < data.size() - 1) {
				selected++;
				offset += row;
			}
			// Clamped to half a row so the wheel cannot drift past either end.
			offset = Math.max(-row / 2, Math.min(row / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps back onto the selected row.
			offset = 0;
			invalidate();
			// The listener hears on every lift or cancel, even without a move.
			if (listener != null && !data.isEmpty()) {
				listener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		// True so that the move and up events keep coming.
		return true;
	}
}
