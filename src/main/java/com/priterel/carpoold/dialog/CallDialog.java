/*
 * A confirmation dialog built from popup_call that shows the time, start and destination passed to
 * the constructor. OK calls the CallListener and then dismisses, while cancel only dismisses.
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

public class CallDialog extends Dialog implements View.OnClickListener {

    Context mContext;

    TextView tv_time;
    TextView tv_start;
    TextView tv_des;

    Button mbtnOk;
    Button mbtnCancel;

    String time;
    String start;
    String dest;

    CallListener callListener;

    public CallDialog(Context context, String time, String start, String dest) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These fields are assigned before initResource because that method copies them into the
        // text views.
        this.time = time;
        this.start= start;
        this.dest = dest;
        setContentView(R.layout.popup_call);
        initResource();
    }

    public void initResource() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_des = (TextView) findViewById(R.id.tv_des);

        tv_time.setText(time);
        tv_start.setText(start);
        tv_des.setText(dest);

        mbtnOk = (Button) findViewById(R.id.btn_ok);
        mbtnCancel = (Button) findViewById(R.id.btn_cancel);

        mbtnOk.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // OK runs onCall before dismissing. setCallListener must have been called first, because
        // the listener is used without a null check.
        if (v == mbtnCancel) dismiss();
        else if(v == mbtnOk){
            callListener.onCall();
            dismiss();
        }
    }

    public interface CallListener {
        void onCall();
    }
    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }
}
