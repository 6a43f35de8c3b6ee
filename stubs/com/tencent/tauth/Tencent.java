/*
 * Stand-in for the QQ open SDK's Tencent (not published): keeps each share the app hands it, and
 * answer() delivers QQ's reply to the last share, as a test plays the QQ side.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    private static final List<Bundle> shares = new ArrayList<Bundle>();
    private static IUiListener waiting;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Bundle share = new Bundle(params);
        share.putString("appId", appId);
        shares.add(share);
        waiting = listener;
    }

    /** What the app shared to QQ Zone so far, oldest first, each with the app id it used. */
    public static List<Bundle> getShares() {
        return shares;
    }

    /** QQ answers the last share: null for a cancel, a UiError for a failure, else completion. */
    public static void answer(Object response) {
        IUiListener listener = waiting;
        waiting = null;
        if (listener == null) {
            return;
        }
        if (response == null) {
            listener.onCancel();
        } else if (response instanceof UiError) {
            listener.onError((UiError) response);
        } else {
            listener.onComplete(response);
        }
    }
}
