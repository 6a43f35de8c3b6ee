package com.selradex;

import android.os.Environment;

/**
 * ORG_IMG_CACHE_DIR ends in a slash, so a file name is appended directly.
 */
public class Constant {
	/** Where the pictures the robot sends are kept, one file per picture. */
	public static final String ORG_IMG_CACHE_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/drademex/image/";
}
