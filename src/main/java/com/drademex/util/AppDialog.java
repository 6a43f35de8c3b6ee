/*
 * Wraps a no-title, non-cancelable Dialog that shows a title, a message, a confirm button and a
 * cancel button. Callers construct it, can set a DialogClick, then call show. Either button first
 * calls the matching listener method, if one is set, and then dismisses the dialog.
 */
package com.drademex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drademex.R;

/**
 * 类说明：提醒对话框
 */
public class AppDialog {

	private Context context;
	private Dialog dialog;
	DialogClick dialogClick;

	public AppDialog(Context context, String title, String content) {
		this.context = context;
		// 创建dialog
		dialog = new Dialog(context, R.style.MyDialog);
		View dialog_view = View
				.inflate(context, R.layout.activity_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialog_view);
		// keylistener is a field initializer, and Java runs those before the constructor body, so
		// it is already assigned at this point.
		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);

		Button btn_sure = (Button) dialog_view.findViewById(R.id.btn_dialog_yes);
		Button btn_no = (Button) dialog_view.findViewById(R.id.btn_dialog_no);
		TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog_view.findViewById(R.id.dialog_content);

		// 传进来的参数显示
		dialog_title.setText(title);
		dialog_content.setText(content);

		// 确定监听
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, both buttons only close the dialog.
				if (dialogClick != null) {
					dialogClick.sure();
				}
				dissmiss();
			}
		});

		// 取消监听
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogClick != null) {
					dialogClick.noSure();
				}
				dissmiss();
			}
		});

	}

	public void show() {
		dialog.show();
	}

	/**
	 * 方法说明：关闭对话框
	 */
	public void dissmiss() {
		dialog.dismiss();
	}

	/**
	 * 方法说明：设置dialog点击事件
	 */
	public void setOnDialogClickListener(DialogClick dc) {
		this.dialogClick = dc;
	}

	/**
	 * 类说明：提醒对话框点击事件
	 */
	public interface DialogClick {
		void sure();

		void noSure();
	}

	/**
	 * Only a first back press, with repeat count 0, is left unconsumed. Held-back repeats and
	 * every other key are consumed. Because the dialog is not cancelable, that back press does not
	 * close it either.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return false;
			} else {
				return true;
			}
		}
	};

}
