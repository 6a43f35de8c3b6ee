/*
 * Builds a cancelable, title-less dialog that shows a share record's type, baby name, title and
 * time, and reports a tap on its confirm button to an optional DialogClick listener before closing
 * itself. Callers construct it, may register a listener with setOnDialogClickListener, then call
 * show.
 */
package com.drademex.fragment.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drademex.R;

public class ShareRecordDialog {
    private Context context;
    private Dialog dialog;


    /**
     * All four texts are set once here, and the inflated view is only held in a local, so this
     * class gives no way to change them after construction.
     */
    public ShareRecordDialog(Context context, String type, String babyName, String title, String time) {
        this.context = context;
        dialog = new Dialog(context, R.style.MyDialog);
        View dialog_view = View.inflate(context, R.layout.dialog_share_record, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialog_view);
        dialog.setCancelable(true);
        Button btn_sure = (Button) dialog_view.findViewById(R.id.btn_dialog_yes);


        TextView mType = (TextView) dialog_view.findViewById(R.id.tv_type);

        TextView mBabyName = (TextView) dialog_view.findViewById(R.id.tv_baby_name);
        TextView mTitle = (TextView) dialog_view.findViewById(R.id.tv_title);
        TextView mTime = (TextView) dialog_view.findViewById(R.id.tv_time);
        mType.setText(type);
        mBabyName.setText(babyName);
        mTitle.setText(title);
        mTime.setText(time);

        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so one registered after construction but
                // before the tap is still called; with none set the button only closes the dialog.
                if (dialogClick != null) {
                    dialogClick.sure();
                }
                // The dialog is dismissed after the callback returns, so the listener runs while
                // the dialog is still showing.
                dissmiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dissmiss() {
        dialog.dismiss();
    }

    /**
     * Package-private and unset by default; setOnDialogClickListener replaces any earlier
     * listener, as only one is kept.
     */
    DialogClick dialogClick;

    public void setOnDialogClickListener(DialogClick dc) {
        this.dialogClick = dc;
    }

    public interface DialogClick {
        public void sure();
    }

}
