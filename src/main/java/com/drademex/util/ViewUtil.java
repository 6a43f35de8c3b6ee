package com.drademex.util;

import android.graphics.Paint;

/**
 * Measures for drawing text in the English charts.
 */
public class ViewUtil {

	/** The height of one line of text in this paint's font and size. */
	public static float getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this is the full span, e.g. -11 and 3 give 14.
		return fm.descent - fm.ascent;
	}
}
