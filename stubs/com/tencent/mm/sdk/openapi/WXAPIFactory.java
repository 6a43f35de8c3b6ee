/*
 * Stand-in for the old WeChat SDK (not published): the API it makes keeps every request the app
 * sends. WeChat's replies would reach a WXEntryActivity, which the app does not have, so there
 * is no reply to deliver.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                sent.add(req);
                return true;
            }
        };
    }

    /** The requests the app sent to WeChat so far, oldest first. */
    public static List<SendMessageToWX.Req> getSent() {
        return sent;
    }
}
