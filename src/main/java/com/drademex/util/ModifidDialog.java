/*
 * A Dialog with a text field and yes and no buttons. Each click is forwarded to the listener set
 * through OnDialogCallback, and the dialog does not dismiss itself.
 */
package com.drademex.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drademex.R;

public class ModifidDialog extends Dialog implements View.OnClickListener {

	private Button yes;
	private Button no;
	private EditText etAlter;
	/**
	 * The listener must be set before either button is clicked, because onClick calls it without a
	 * null check.
	 */
	public myonClickListener listener;

	public ModifidDialog(Context context) {
		super(context);
	}

	public ModifidDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views exist only after this runs, and Dialog runs onCreate when it is first created
		// or shown.
		setContentView(R.layout.activity_friend_expandablelistview_dialog);
		yes = (Button) findViewById(R.id.btn_alter_yes);
		no = (Button) findViewById(R.id.btn_alter_no);
		etAlter = (EditText) findViewById(R.id.et_alter);

		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alter_yes:
			listener.ok();
			break;

		case R.id.btn_alter_no:
			listener.no();
			break;
		}
	}

	public void OnDialogCallback(myonClickListener listener) {
		this.listener = listener;
	}

	public interface myonClickListener {
		void ok();
		void no();
	}

}
