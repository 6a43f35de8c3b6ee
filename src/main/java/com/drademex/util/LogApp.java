/*
 * Static wrappers that pass a tag and a message unchanged to the android.util.Log method of the
 * same level.
 */
package com.drademex.util;

import android.util.Log;

public class LogApp {
	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logV(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logW(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logWTF(String tag, String msg) {
		Log.wtf(tag, msg);
	}
}
