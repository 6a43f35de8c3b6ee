/*
 * Draws eight dots on a ring, fading from faint to opaque, and turns the whole ring once a second.
 * The endless animator runs only while the view is attached and visible.
 */
package com.drademex.view.waitdialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drademex.R;

/**
 * A "busy" indicator: a ring of dots that turns while the view is shown, in indicator_color.
 */
public class AVLoadingIndicatorView extends View {
	private static final int DOTS = 8;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float angle;

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
		paint.setColor(a.getColor(R.styleable.AVLoadingIndicatorView_indicator_color, 0xFFFFFFFF));
		a.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		animator = ValueAnimator.ofFloat(0, 360);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		// A view attached while hidden keeps the animator stopped until setVisibility shows it.
		if (getVisibility() == VISIBLE) {
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Before the first attach there is no animator, so a visibility change only sets the
		// view's state.
		if (animator != null) {
			if (visibility == VISIBLE) {
				animator.start();
			} else {
				animator.cancel();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		// Each dot's centre sits r - dot from the middle, so its outer edge just touches the
		// smaller side.
		float dot = r / 6;
		canvas.save();
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		for (int i = 0; i < DOTS; i++) {
			// Alpha climbs in steps of an eighth, from 31 for the first dot up to 255 for the
			// last.
			paint.setAlpha(255 * (i + 1) / DOTS);
			double a = 2 * Math.PI * i / DOTS;
			canvas.drawCircle(getWidth() / 2f + (float) Math.cos(a) * (r - dot),
					getHeight() / 2f + (float) Math.sin(a) * (r - dot), dot, paint);
		}
		canvas.restore();
	}
}
