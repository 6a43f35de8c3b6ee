package com.drademex.recognition;

import android.content.Context;
import android.os.Bundle;

import com.drademex.util.MyLog;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hold-to-talk dictation through iFlytek's recognizer: startRecong listens, stopRecong ends the
 * speech, and the listener is told the voice volume, the recognised text once its last part has
 * come, or the error.
 */
public class SpeechUtil {
	private static final String TAG = "SpeechUtil";
	private SpeechRecognizer mIat;
	private MySpeechListener listener;
	/**
	 * Parts of one dictation pile up here until the last one arrives.
	 */
	private StringBuffer resultBuffer = new StringBuffer();

	public interface MySpeechListener {
		void voiceNum(int voiceNum);

		void recognition(String desc);

		void errorSpeech(String desc);
	}

	public SpeechUtil(Context context) {
		mIat = SpeechRecognizer.createRecognizer(context, null);
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// No punctuation, so a command phrase arrives as it was said.
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
	}

	public void setOnRegListener(MySpeechListener listener) {
		this.listener = listener;
	}

	public void startRecong() {
		// Cleared first so text from the previous session does not lead the new result.
		resultBuffer.setLength(0);
		int ret = mIat.startListening(recognizerListener);
		if (ret != ErrorCode.SUCCESS) {
			// A failure to start is reported here, not through onError; the listener must be set
			// before this call.
			listener.errorSpeech("听写失败，错误码：" + ret);
		}
	}

	public void stopRecong() {
		mIat.stopListening();
	}

	/** Drops the speech in progress: no result comes for it. */
	public void cancelRecong() {
		mIat.cancel();
	}

	public void onDestroy() {
		// Cancelled before destroy so a session still running ends without a result.
		mIat.cancel();
		mIat.destroy();
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Called throughout a session, so a listener must already be set.
			listener.voiceNum(volume);
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every partial result is appended; only the last hands on the whole text, once.
			resultBuffer.append(parseResult(results.getResultString()));
			if (isLast) {
				MyLog.i(TAG, "识别结果 = " + resultBuffer);
				listener.recognition(resultBuffer.toString());
			}
		}

		@Override
		public void onError(SpeechError error) {
			listener.errorSpeech(error.getPlainDescription(true));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/** The words of one dictation result: the first candidate (cw) of each word (ws). */
	private static String parseResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// Only the first candidate of each word: ws [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives
				// "ab". A malformed word ends the loop, keeping the words before it.
				text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			MyLog.e(TAG, "bad result " + json);
		}
		return text.toString();
	}
}
