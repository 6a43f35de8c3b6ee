package com.drademex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleDateUtil {

	/** The day of a time as a number, e.g. 20161225. */
	public static int formatLong(long time) {
		// An eight-digit day such as 20161225 fits in an int.
		return Integer.parseInt(format("yyyyMMdd", time));
	}

	/** The day of a time, e.g. 2016-12-25. */
	public static String formatLongData(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** The day of a time given in milliseconds as text. */
	public static String formatStringData(String time) {
		// time must be a decimal number of milliseconds, or parseLong throws
		// NumberFormatException.
		return formatLongData(Long.parseLong(time));
	}

	/** A time stamp to put in a URL, e.g. 20161225093000. */
	public static String formatLongCurrent(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	/** When a message came, e.g. 2016-12-25 09:30:00. */
	public static String formatMessage(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	private static String format(String pattern, long time) {
		// A new formatter on every call, so none is shared between threads. Times are shown in the
		// device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
