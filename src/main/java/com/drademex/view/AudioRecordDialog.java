package com.drademex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;

/**
 * The hold-to-talk dialog: the microphone with the voice volume while recording, the cancel sign
 * while the finger is off the button, and the "too short" sign.
 */
public class AudioRecordDialog {
	/** iFlytek reports the volume as 0..30; seven images show it. */
	private static final int[] VOLUMES = { R.drawable.icon_volume_1, R.drawable.icon_volume_2,
			R.drawable.icon_volume_3, R.drawable.icon_volume_4, R.drawable.icon_volume_5,
			R.drawable.icon_volume_6, R.drawable.icon_volume_7 };
	private Context context;
	private Dialog dialog;
	private ImageView imageRecord;
	private ImageView imageVolume;
	private TextView textHint;

	public AudioRecordDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		// Every call builds a new dialog and new views.
		dialog = new Dialog(context, R.style.Theme_RecorderDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.recdialog, null);
		dialog.setContentView(view);
		imageRecord = (ImageView) view.findViewById(R.id.imageRecord);
		imageVolume = (ImageView) view.findViewById(R.id.imageVolume);
		textHint = (TextView) view.findViewById(R.id.textHint);
		dialog.show();
	}

	public void stateRecording() {
		// The state methods change nothing while the dialog is closed.
		if (isShowing()) {
			imageVolume.setVisibility(View.VISIBLE);
			imageRecord.setImageResource(R.drawable.icon_dialog_recording);
			textHint.setText(R.string.move_up_to_cancel);
		}
	}

	public void stateWantCancel() {
		if (isShowing()) {
			imageVolume.setVisibility(View.GONE);
			imageRecord.setImageResource(R.drawable.icon_dialog_cancel);
			textHint.setText("松开手指，取消发送");
		}
	}

	/** Shows the "too short" sign, opening the dialog again when it was already closed. */
	public void stateLengthShort() {
		if (!isShowing()) {
			showDialog();
		}
		// When the dialog was closed, showDialog has just set these views, so they are never null
		// here.
		imageVolume.setVisibility(View.GONE);
		imageRecord.setImageResource(R.drawable.icon_dialog_length_short);
		textHint.setText("录音时间过短");
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// After the null, a second call does nothing.
			dialog = null;
		}
	}

	public void updateVolumeLevel(int level) {
		if (isShowing()) {
			// Maps 0..30 onto the seven images: 0 gives index 0, 15 gives 3, and only 30 reaches
			// 6. A level outside 0..30 falls outside the array.
			imageVolume.setImageResource(VOLUMES[level * (VOLUMES.length - 1) / 30]);
		}
	}

	private boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
