package com.selradex;

import android.content.Context;
import android.content.Intent;

import com.drademex.util.MyLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;

/**
 * The app's audio/video layer: logs the user into IM and starts the AV context with the
 * signature from the login, and reports the outcome as broadcasts.
 */
public class QavsdkControl {
	public static final String ACTION_START_CONTEXT_COMPLETE = "com.drademex.ACTION_START_CONTEXT_COMPLETE";
	public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.drademex.ACTION_CLOSE_CONTEXT_COMPLETE";
	public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";
	private static final String TAG = "QavsdkControl";

	private Context mContext;
	private AVContext mAVContext = null;
	private boolean mIsInStartContext = false;

	public QavsdkControl(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Logs identifier in with sig and starts the AV context; the result comes as
	 * ACTION_START_CONTEXT_COMPLETE. Returns 0 when the start is under way.
	 */
	public int startContext(Context context, final String identifier, final String sig) {
		if (mIsInStartContext || mAVContext != null) {
			return 1;
		}
		mIsInStartContext = true;
		TIMManager.getInstance().login(identifier, sig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				MyLog.e(TAG, "IM login failed " + code + " " + desc);
				onStartComplete(code, null);
			}

			@Override
			public void onSuccess() {
				final AVContext avContext = AVContext.createInstance(mContext);
				avContext.start(identifier, sig, new AVContext.StartCallback() {
					@Override
					public void onComplete(int result) {
						onStartComplete(result, result == 0 ? avContext : null);
					}
				});
			}
		});
		return 0;
	}

	private void onStartComplete(int result, AVContext avContext) {
		mIsInStartContext = false;
		mAVContext = avContext;
		mContext.sendBroadcast(new Intent(ACTION_START_CONTEXT_COMPLETE)
				.putExtra(EXTRA_AV_ERROR_RESULT, result));
	}

	/** Stops the AV context and logs out of IM. */
	public void stopContext() {
		if (mAVContext != null) {
			mAVContext.stop();
			mAVContext = null;
			TIMManager.getInstance().logout();
			mContext.sendBroadcast(new Intent(ACTION_CLOSE_CONTEXT_COMPLETE));
		}
	}

	public boolean hasAVContext() {
		return mAVContext != null;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}
}
