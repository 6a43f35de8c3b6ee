package com.drademex.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's preference file ("com.rm.data", the one RmApplication keeps the settings in),
 * opened once from the first screen that calls init.
 */
public class SharedPreferencesHelper {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		// Only the first call opens the file; later calls change nothing.
		if (preferences == null) {
			// The application context keeps the static field from holding on to a screen.
			preferences = context.getApplicationContext().getSharedPreferences("com.rm.data", Context.MODE_PRIVATE);
		}
	}
}
