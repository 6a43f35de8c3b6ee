/*
 * Stand-in for the Yixia VCamera SDK's recorder (not published). The camera and its encoder are a
 * device: what the camera records is the file a test hands to deliverRecording(), and encoding
 * copies it to the MediaObject's output video, then tells the listener on the main thread. It keeps
 * what the app sets: the preview surface, the camera side, the time recorded.
 */
package com.yixia.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaRecorderNative {

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeComplete();

        void onEncodeError();
    }

    private static String recording;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnEncodeListener encodeListener;
    private MediaObject mediaObject;
    private SurfaceHolder surfaceHolder;
    private boolean frontCamera;
    private long startTime;
    private long duration;

    /** The device side (for tests): the file the camera records from now on. */
    public static void deliverRecording(String path) {
        recording = path;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        encodeListener = listener;
    }

    public MediaObject setOutputDirectory(String key, String path) {
        new File(path).mkdirs();
        mediaObject = new MediaObject(key, path);
        return mediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startRecord() {
        startTime = SystemClock.uptimeMillis();
    }

    public void stopRecord() {
        duration += SystemClock.uptimeMillis() - startTime;
    }

    public void startEncoding() {
        encodeListener.onEncodeStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recording != null && duration > 0 && copy(recording, mediaObject.getOutputVideoPath())) {
                    encodeListener.onEncodeComplete();
                } else {
                    encodeListener.onEncodeError();
                }
            }
        });
    }

    public void release() {
        surfaceHolder = null;
    }

    private static boolean copy(String from, String to) {
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
