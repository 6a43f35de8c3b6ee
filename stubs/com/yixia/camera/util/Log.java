/* Replacement of the Yixia recorder SDK's log facade (not published): writes to android.util.Log. */
package com.yixia.camera.util;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
