/*
 * A lazily created singleton that posts each toast to the main looper. Callers on background
 * threads, such as the update download, can therefore show the centred custom short toast.
 */
package com.drademex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drademex.R;

/**
 * The app's toast, drawn from layout mytoast_view; callable from any thread.
 */
public class MyToastView {
	private static MyToastView instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized MyToastView getInstance() {
		if (instance == null) {
			instance = new MyToastView();
		}
		return instance;
	}

	public void Toast(final Context context, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				View layout = View.inflate(context, R.layout.mytoast_view, null);
				((TextView) layout.findViewById(R.id.text)).setText(msg);
				// The toast is tied to the application context, while the layout above is still
				// inflated with the caller's context.
				Toast toast = new Toast(context.getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});
	}
}
