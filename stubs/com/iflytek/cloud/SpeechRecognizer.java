/*
 * Stand-in for iFlytek's dictation service (the MSC SDK is not published): it keeps the
 * parameters the app sets and whether it is listening, and hands the listener of the session
 * in progress the phrase that a test passes to deliver(), as the cloud service would answer it.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener session;
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    /** The recognizer created last. */
    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public synchronized String getParameter(String key) {
        return params.get(key);
    }

    public synchronized int startListening(RecognizerListener listener) {
        session = listener;
        listening = true;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public synchronized boolean isListening() {
        return listening;
    }

    /** The speech has ended; the answer for it is still to come. */
    public synchronized void stopListening() {
        if (listening) {
            listening = false;
            session.onEndOfSpeech();
        }
    }

    public synchronized void cancel() {
        listening = false;
        session = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /**
     * The service's answer to the session in progress: the phrase as one last dictation result,
     * in the JSON form (ws/cw/w) the service uses. False when no session waits for an answer.
     */
    public boolean deliver(String phrase) throws JSONException {
        RecognizerListener listener;
        synchronized (this) {
            listener = session;
            session = null;
            listening = false;
        }
        if (listener == null) {
            return false;
        }
        JSONObject word = new JSONObject().put("w", phrase).put("sc", 0);
        JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
        JSONObject result = new JSONObject().put("sn", 1).put("ls", true)
                .put("ws", new JSONArray().put(ws));
        listener.onResult(new RecognizerResult(result.toString()), true);
        return true;
    }
}
