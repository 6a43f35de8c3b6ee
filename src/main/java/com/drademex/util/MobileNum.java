package com.drademex.util;

import java.util.regex.Pattern;

public class MobileNum {
	/**
	 * Exactly 11 digits: no "+86", spaces or dashes are accepted.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** Whether the text is a mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNum(String num) {
		return num != null && MOBILE.matcher(num).matches();
	}
}
