/*
 * Stand-in for iFlytek's SpeechUtility (the MSC SDK is not published): the engine this app
 * creates is the cloud one, so it reports no local dictation resources.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;
    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context, params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    /** Local engine resources of a kind: none are installed. */
    public String getParameter(String key) {
        return "{\"ret\":0,\"result\":{\"" + key + "\":[]}}";
    }

    public boolean openEngineSettings(String key) {
        return false;
    }
}
