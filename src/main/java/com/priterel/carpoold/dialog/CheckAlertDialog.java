/*
 * Presents the popup_alarm layout as a title-less yes/no popup on a transparent window background.
 * The constructor binds both buttons to this dialog's onClick. The no button dismisses directly,
 * while ok first calls the listener given to setPositiveButton, with this dialog and 0, and then
 * dismisses, so that listener must be set before the dialog is shown.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.priterel.carpoold.R;

public class CheckAlertDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    Button btn_ok, btn_no;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;

    public CheckAlertDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        // This must precede setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_alarm);
        btn_no = findViewById(R.id.btn_no);
        btn_ok = findViewById(R.id.btn_ok);
        btn_no.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_no) {
            dismiss();
        } else if (v == btn_ok) {
            mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
    }
}
