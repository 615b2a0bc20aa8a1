/*
 * Shows a title-less cancel confirmation over a transparent window, with a second message line
 * that reports a people count. The constructor stores its arguments, inflates popup_cancel and
 * binds the views, so only setPositiveButton remains to be called before the dialog is shown.
 * Cancel just dismisses, while OK calls that listener with this dialog and 0 and then dismisses.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoold.R;

import java.util.concurrent.TimeUnit;

public class CancelDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    Button mbtnOk;
    Button mbtnCancel;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    TextView tv_msg, tv_msg2;
    String time;
    int people = 0;

    public CancelDialog(Context context, String time, int people) {
        super(context);
        mContext = context;
        // This must run before setContentView, because Android rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.time = time;
        this.people = people;
        setContentView(R.layout.popup_cancel);
        // This must come after setContentView and after people is assigned, since it looks up the
        // inflated views and formats people into the text.
        initResource();
    }

    // "HH:mm" minus 30 minutes
    private static String convert(String time) {
        String min;
        String hour;
        int i = time.indexOf(":");
        hour = time.substring(0, i);
        min = time.substring(i + 1);
        int total = (60 * Integer.valueOf(hour)) + (Integer.valueOf(min));
        total = (total*1000*60) - (30*60*1000);
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(total),
                TimeUnit.MILLISECONDS.toMinutes(total) %
                        TimeUnit.HOURS.toMinutes(1));
    }
    public void initResource() {


        tv_msg = (TextView) findViewById(R.id.tv_message);
        tv_msg2 = (TextView) findViewById(R.id.tv_message2);
        // With people 2, the count is formatted into wait_cancel_msg3 and the line is shown; with
        // people 0, the line is set to GONE so it takes no space.
        tv_msg2.setText(String.format(mContext.getString(R.string.wait_cancel_msg3), people));
        if (people == 0) tv_msg2.setVisibility(View.GONE);
        else tv_msg2.setVisibility(View.VISIBLE);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(String.format(mContext.getResources().getString(R.string.wait_cancel_msg)));
        tv_msg.setText(strBuilder);

        mbtnOk = (Button) findViewById(R.id.btn_ok);
        mbtnCancel = (Button) findViewById(R.id.btn_cancel);
        mbtnOk.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mbtnCancel) {
            dismiss();
        } else if (v == mbtnOk) {
            // There is no null check here, so setPositiveButton must have been called before OK is
            // tapped.
            mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
    }
}
