package com.drademex.util;

import android.hardware.Camera;

/** Camera checks before a video call. */
public class CanamaUtil {

	/**
	 * Whether the app may use the camera: tried by opening it, since a phone can refuse it to an
	 * app that holds the permission.
	 */
	public static boolean isCameraPermission() {
		Camera camera = null;
		try {
			// Returns null when there is no back camera; the resulting exception also answers
			// false.
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (camera != null) {
				// Released in every case so the video call can open the camera.
				camera.release();
			}
		}
	}
}
