/*
 * Replacement of the zxing scanner code com.mining.app.zxing (not published in any registry). The
 * camera itself is a stand-in: it keeps the request for a preview frame, and a test hands it the
 * picture it sees with showPicture().
 */
package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager cameraManager;
    private boolean open;
    private Handler previewHandler;
    private int previewMessage;

    public static synchronized void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Nothing is opened and holder is ignored here; the zxing scanner opens the camera and shows
     * its preview on holder.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public synchronized void closeDriver() {
        open = false;
        previewHandler = null;
    }

    /** The next preview frame goes to handler as message, the frame (a Bitmap) as its obj. */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (open) {
            previewHandler = handler;
            previewMessage = message;
        }
    }

    /** The camera sees picture: it is the frame for whoever asked for one (for tests). */
    public synchronized void showPicture(Bitmap picture) {
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, picture).sendToTarget();
            previewHandler = null;
        }
    }
}
