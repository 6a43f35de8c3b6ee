/*
 * Stand-in for the Yixia VCamera recorder SDK (not published): keeps its settings; the recorder
 * itself is a device stand-in.
 */
package com.yixia.camera;

import android.content.Context;

import java.io.File;

public class VCamera {

    private static String videoCachePath;
    private static boolean debugMode;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initialize(Context ctx) {
        if (videoCachePath != null) {
            new File(videoCachePath).mkdirs();
        }
    }
}
