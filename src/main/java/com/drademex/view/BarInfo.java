/*
 * Holds one bar's target percentage and label, and animates a displayed percentage toward that
 * target. A caller keeps calling getNextShowPrecent until isShowOver is true. getPaint colours the
 * fill through EnglishPieChartView.setColour from the current displayed value, so the colour
 * follows the animation.
 */
package com.drademex.view;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * bar的信息，包括文字，显示的百分比等
 * 
 * 
 */
public class BarInfo {

	private static final float TEXT_SIZE = 25;
	private static final int ANIMATION_SPEED = 4;
	private int currentShowPrecent = 0;
	private final int precent;
	private final String text;
	private Paint paint = new Paint();
	private final Paint textPaint = new Paint();

	public BarInfo(int precent, String text) {
		super();
		this.precent = precent;
		this.text = text;
	}

	/**
	 * 当前显示的百分比是否已经达到用户设定的值了，达到了就停止动画，不达到就继续动画
	 * 
	 * @return
	 */
	public boolean isShowOver() {
		return currentShowPrecent == precent;
	}

	public void setCurrentShowPrecent(int currentShowPrecent) {
		this.currentShowPrecent = currentShowPrecent;
	}

	public int getPrecent() {
		return precent;
	}

	public String getText() {
		return text;
	}

	/**
	 * 下一个要显示的百分比
	 *
	 * @return
	 */
	public int getNextShowPrecent() {

		if (currentShowPrecent == precent) {
			return currentShowPrecent;
		} else if (Math.abs((currentShowPrecent - precent)) >= ANIMATION_SPEED) {
			if (precent > currentShowPrecent) {
				currentShowPrecent += ANIMATION_SPEED;
			} else {
				currentShowPrecent -= ANIMATION_SPEED;
			}
			return currentShowPrecent;
		} else {
			currentShowPrecent = precent;
			return currentShowPrecent;
		}
	}

	/**
	 * 根据当前显示的百分比来获取paint
	 * 
	 * @return
	 */
	public Paint getPaint() {
		// The same Paint object is reconfigured and returned on each call.
		paint.setStyle(Paint.Style.FILL);
		EnglishPieChartView.setColour(currentShowPrecent, paint);
		return paint;
	}

	public Paint getTextPaint() {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TEXT_SIZE);
		return textPaint;
	}

}
