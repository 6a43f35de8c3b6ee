/*
 * Counts resumed activities through the application's lifecycle callbacks, and isForeground is
 * true while the count is above zero. init must run once with the Application before get returns
 * anything but null.
 */
package com.drademex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's screens is showing.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
	private static Foreground instance;
	private int resumed = 0;

	public static Foreground init(Application application) {
		// A second init returns the same instance without registering again, which would count
		// every resume twice.
		if (instance == null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static Foreground get() {
		return instance;
	}

	public boolean isForeground() {
		return resumed > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumed++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Clamped at zero, so a pause whose resume was never counted, such as one that came before
		// init, cannot make the count negative.
		resumed = Math.max(0, resumed - 1);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
