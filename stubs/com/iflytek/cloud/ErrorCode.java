/* Stand-in for iFlytek's speech SDK; see SpeechRecognizer. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
