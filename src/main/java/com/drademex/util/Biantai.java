package com.drademex.util;

/**
 * Guards against taps that come too fast: each check answers true when the previous tap it saw
 * is too recent.
 */
public class Biantai {
	private static long lastClickTime;
	private static long lastOneClickTime;
	private static long lastHalfClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// The first call sees lastClickTime 0, so it is never fast; the time is stored even when
		// answering true, so taps every 500 ms stay fast.
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}

	public static boolean oneClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastOneClickTime < 300;
		lastOneClickTime = time;
		return fast;
	}

	public static boolean halfClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastHalfClickTime < 500;
		lastHalfClickTime = time;
		return fast;
	}
}
