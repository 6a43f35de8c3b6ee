/* Stand-in for the Tencent AV SDK (not published); see AVContext. The phone's cameras in a call:
 * on or off, front or back, each change answered on the main thread. */
package com.tencent.av.sdk;

import android.os.Handler;

public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public interface EnableCameraCompleteCallback {
        void onComplete(boolean enable, int result);
    }

    public interface SwitchCameraCompleteCallback {
        void onComplete(int cameraId, int result);
    }

    /** Told of each frame of a peer's video. */
    public static abstract class RemoteVideoPreviewCallback {
        public void onFrameReceive(VideoFrame videoFrame) {
        }
    }

    public static class VideoFrame {
        public String identifier;
        public byte[] data;
        public int dataLen;
    }

    private final Handler handler;
    private boolean cameraOn;
    private int cameraId = FRONT_CAMERA;
    private int rotation;
    private int externalFrames;

    AVVideoCtrl(Handler handler) {
        this.handler = handler;
    }

    public int enableCamera(final boolean enable, final EnableCameraCompleteCallback callback) {
        cameraOn = enable;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(enable, 0);
                }
            });
        }
        return 0;
    }

    /** Turns to the other camera; the camera must be on. */
    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        if (!cameraOn) {
            return AVContext.AV_ERR_FAILED;
        }
        this.cameraId = cameraId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(cameraId, 0);
            }
        });
        return 0;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public int getCameraId() {
        return cameraId;
    }

    /** A picture the app feeds in place of the camera; the stand-in counts them. */
    public synchronized int fillExternalCaptureFrame(byte[] data, int width, int height) {
        externalFrames++;
        return 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
