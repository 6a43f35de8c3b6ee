/*
 * Holds app-wide constants: a broadcast action, storage paths for a downloaded APK and two server
 * URLs. The paths are built from the external storage directory once, when the class is
 * initialized.
 */
package com.drademex.data;

import android.annotation.SuppressLint;
import android.os.Environment;

@SuppressLint("SdCardPath")
public class AppConfig {

	public static final boolean ISDEBUG = false;
	public static final String UPDATE_BROAD = "COM.DRADEMEX.ACTIVITY.ACTION_MAINACTIVITY";
	public static final String BASE_URL = Environment
			.getExternalStorageDirectory().getPath();
	public static final String APK_DOWN_FILEDIR = BASE_URL + "/drademex/apk";
	/**
	 * For example, if external storage is at /sdcard, this becomes
	 * /sdcard/drademex/apk/xiaoman.apk.
	 */
	public static final String APK_DOWN_FILE = APK_DOWN_FILEDIR
			+ "/xiaoman.apk";
	public static final String BASE_URL_WEB = "http://test.server.example:88/tlsuser.php";

	static final String BASE_DOWN_URL = "http://test.server.example:88/englishteach/mediaencrypt/";

}
