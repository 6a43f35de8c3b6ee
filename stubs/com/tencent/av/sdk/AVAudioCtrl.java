/* Stand-in for the Tencent AV SDK (not published); see AVContext. The call's audio: the phone's
 * mic on or off and where the sound comes out; it keeps what the app set. */
package com.tencent.av.sdk;

public class AVAudioCtrl {
    public static final int OUTPUT_MODE_HEADSET = 0;
    public static final int OUTPUT_MODE_SPEAKER = 1;

    private boolean micOn = true;
    private int outputMode = OUTPUT_MODE_SPEAKER;

    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    public boolean isMicOn() {
        return micOn;
    }

    /** The stand-in hands no audio data to the app, so no callback is registered to remove. */
    public int unregistAudioDataCallbackAll() {
        return 0;
    }

    public boolean setAudioOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }
}
