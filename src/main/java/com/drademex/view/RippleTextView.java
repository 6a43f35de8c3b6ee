/*
 * Records where a press went down. On click, after the normal click handling, it grows a
 * translucent circle from that point over 300 ms. When that time is up it clears the ripple and
 * calls OnChangeListener.
 */
package com.drademex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text button that spreads a ripple from where it is pressed and acts once the ripple has
 * filled it.
 */
public class RippleTextView extends TextView {
	private static final int DURATION = 300;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnChangeListener onChangeListener;
	private float centerX, centerY, radius;
	private ValueAnimator animator;

	public interface OnChangeListener {
		void onChange();
	}

	public RippleTextView(Context context) {
		this(context, null);
	}

	public RippleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x33000000);
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			centerX = event.getX();
			centerY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		// A click while a ripple is still running starts no second ripple and no second onChange.
		if (animator != null && animator.isRunning()) {
			return handled;
		}
		// (0,0) stands for no recorded press, as for a click made from code, so the ripple starts
		// at the centre; a press at exactly (0,0) is treated the same way.
		if (centerX == 0 && centerY == 0) {
			centerX = getWidth() / 2f;
			centerY = getHeight() / 2f;
		}
		// No two points in the view are farther apart than its diagonal, so the circle ends up
		// covering it from any start; a 300 by 400 view grows to 500.
		animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				radius = 0;
				centerX = centerY = 0;
				invalidate();
				if (onChangeListener != null) {
					onChangeListener.onChange();
				}
			}
		}, DURATION);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius > 0) {
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}
}
