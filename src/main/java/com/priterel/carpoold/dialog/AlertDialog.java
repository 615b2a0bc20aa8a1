/*
 * A titled message dialog built from popup_alert, with one cancel button that dismisses it.
 * Callers fill it through the setTitle and setMessage overloads, which write to the layout's text
 * views rather than to the window title.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoold.R;

public class AlertDialog extends Dialog implements View.OnClickListener {

    Context mContext;

    Button mbtnCancel;

    TextView mtvTitle;
    TextView mtvMsg;

    public AlertDialog(Context context) {
        super(context);
        mContext = context;

        // The window title is hidden, and the feature must be requested before setContentView.
        // That is why setTitle is redirected to tv_title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_alert);

        initResource();
    }


    private void initResource() {

        mbtnCancel = (Button) findViewById(R.id.btn_cancel);
        mbtnCancel.setOnClickListener(this);

        mtvTitle = (TextView) findViewById(R.id.tv_title);
        mtvMsg = (TextView) findViewById(R.id.tv_msg);

    }

    @Override
    public void onClick(View v) {
        if (v == mbtnCancel) dismiss();
    }

    /**
     * Both setMessage forms write to tv_msg, one taking a string resource id and the other plain
     * text.
     */
    public void setMessage(int resId) {
        mtvMsg.setText(resId);
    }
    public void setMessage(CharSequence message) {
        mtvMsg.setText(message);
    }
    /**
     * Overrides Dialog.setTitle so the title appears in the layout's tv_title, because the
     * window's own title bar is removed.
     */
    @Override
    public void setTitle(int titleId) {
            mtvTitle.setText(titleId);
    }
    @Override
    public void setTitle(CharSequence title) {
            mtvTitle.setText(title);
    }


}
