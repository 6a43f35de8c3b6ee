/*
 * Each call to show builds and shows a new no-title, cancelable dialog. It is sized to the screen
 * width and height stored in RmApplication, and its close button calls the registered MyOnClick.
 * dismiss acts only on the dialog created by the last show.
 */
package com.drademex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drademex.R;
import com.drademex.RmApplication;

public class AvalertDialog {

	Button btn;
	MyOnClick clickLister;

	public void show(Context context) {
		int width = RmApplication.getInstance().getWidthPixels();
		int height = RmApplication.getInstance().getHeiPixels();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);

		View v = View.inflate(context, R.layout.dialog_avshow, null);
		dialog = new Dialog(context, R.style.MyDialog);
		btn = (Button) v.findViewById(R.id.btn_close_id);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click listener must be set before the button is pressed, because it is
				// called without a null check.
				clickLister.myClick();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v, params);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void setClickLister(MyOnClick clickLister) {
		this.clickLister = clickLister;
	}

	public interface MyOnClick {
		void myClick();
	}

	/**
	 * The dialog this object showed last; dismiss closes it.
	 */
	Dialog dialog;

	public void dismiss() {
		// Calling this before show, or after the dialog has closed, does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

}
