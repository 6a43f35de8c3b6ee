package com.drademex.fragment.fun;

/**
 * One cell of the features grid: its title, its icon and the screen it opens.
 */
public class FunEntity {
	private final String title;
	private final int drawable;
	/**
	 * Class<?> lets any screen fit; nothing here checks that it is an Activity.
	 */
	private final Class<?> jumpActivity;

	public FunEntity(String title, int drawable, Class<?> jumpActivity) {
		this.title = title;
		this.drawable = drawable;
		this.jumpActivity = jumpActivity;
	}

	public String getTitle() {
		return title;
	}

	public int getDrawable() {
		return drawable;
	}

	public Class<?> getJumpActivity() {
		return jumpActivity;
	}
}
