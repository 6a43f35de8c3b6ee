/*
 * Stand-in for the Tencent AV SDK's context (the SDK is not published): the audio/video service
 * session of one logged-in user. It accepts the user signature the backend issued and refuses any
 * other; the media itself is a device stand-in.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import backend.UserSig;

public class AVContext {

    /** Answers start() with 0 or an error code. */
    public interface StartCallback {
        void onComplete(int result);
    }

    public static final int AV_ERR_INVALID_SIG = 1003;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String identifier;

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    public void start(final String identifier, final String userSig, final StartCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (UserSig.verify(identifier, userSig)) {
                    AVContext.this.identifier = identifier;
                    callback.onComplete(0);
                } else {
                    callback.onComplete(AV_ERR_INVALID_SIG);
                }
            }
        });
    }

    public void stop() {
        identifier = null;
    }

    public String getIdentifier() {
        return identifier;
    }
}
