package com.drademex.entity;

import android.graphics.Bitmap;

/**
 * A preset task on the add-task grid: its word, its picture, and whether it is picked (type 1)
 * or not (type 0).
 */
public class RewardAdd {
	/**
	 * 1 when picked on the grid, 0 when not; setType takes any int unchecked.
	 */
	private int type;
	private Bitmap bitmap;
	private String word;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	/**
	 * Only the word, so a list or log shows the task by its word; null when none is set.
	 */
	@Override
	public String toString() {
		return word;
	}
}
