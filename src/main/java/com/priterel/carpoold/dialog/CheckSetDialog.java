/*
 * Shows a title-less confirmation popup that displays a time, a start and a destination passed to
 * the constructor, and asks the user to confirm. The views are filled once at construction. Cancel
 * dismisses, while ok first calls the listener passed to setPositiveButton with this dialog and 0
 * and then dismisses, so that listener must be set before the dialog is shown.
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
import android.widget.TextView;

import com.priterel.carpoold.R;

public class CheckSetDialog extends Dialog implements View.OnClickListener {

    TextView tv_time, tv_start, tv_destinaiton;
    Button btn_ok, btn_no;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    Context mContext;

    public CheckSetDialog(@NonNull Context context, String date, String time, String start, String destination) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_check_set);

        tv_time = findViewById(R.id.tv_time);
        tv_start = findViewById(R.id.tv_start);
        tv_destinaiton = findViewById(R.id.tv_destinaiton);
        btn_no = findViewById(R.id.btn_no);
        btn_ok = findViewById(R.id.btn_ok);
        // time is followed directly by the fixed suffix with no space, so "09:30" shows as "●
        // 09:30출발". start gets the same bullet, and destination gets none.
        tv_time.setText("● " + time + "출발");
        tv_start.setText("● " + start);
        tv_destinaiton.setText(destination);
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
