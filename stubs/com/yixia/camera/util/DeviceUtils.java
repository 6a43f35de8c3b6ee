/* Replacement of the Yixia recorder SDK's DeviceUtils (not published). */
package com.yixia.camera.util;

import android.os.Build;

public class DeviceUtils {
    public static boolean isZte() {
        return "ZTE".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
