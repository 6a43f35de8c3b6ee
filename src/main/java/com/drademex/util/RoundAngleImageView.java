/*
 * Clips the image to a rounded rectangle the size of the view, with corner radii taken from the
 * roundWidth and roundHeight attributes.
 */
package com.drademex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drademex.R;

/**
 * An image with rounded corners, roundWidth by roundHeight (5 dp by default).
 */
public class RoundAngleImageView extends ImageView {
	private float roundWidth;
	private float roundHeight;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// getDimension gives pixels, so the 5 dp default is scaled by density, e.g. 5 × 2.0 = 10
		// px on a density-2 screen.
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 5 * density);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 5 * density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// The clip sits between save and restore, so it covers only what super.onDraw draws and is
		// lifted again afterwards.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
