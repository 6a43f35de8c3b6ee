/*
 * Keeps at most one wait dialog in a static field, so every instance and static caller shows and
 * closes the same one, and a new show closes the old one first. Closing runs on the main thread,
 * and is posted to it when called from another thread.
 */
package com.drademex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drademex.R;

/**
 * The app's one "please wait" dialog; dismiss() may be called from any thread and whether or not
 * one is showing.
 */
public class WaitDialogUtil {
	private static Dialog waitDialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;

	public WaitDialogUtil(Context context) {
		this.context = context;
	}

	public void show(String msg) {
		waitDialog(context, msg);
	}

	public static void waitDialog(Context context, String msg) {
		// An activity that is finishing can no longer host a window, so nothing is shown.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		closeDialog();
		View view = View.inflate(context, R.layout.dialog_wait, null);
		((TextView) view.findViewById(R.id.tv_dialog_wait)).setText(msg);
		waitDialog = new Dialog(context, R.style.MyDialog);
		waitDialog.setContentView(view);
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	public static void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			closeDialog();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			});
		}
	}

	private static void closeDialog() {
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window went with its activity
			}
			// Cleared even when dismiss threw, so later closes find nothing left to close.
			waitDialog = null;
		}
	}
}
