/*
 * Shows a sharing pop-up that displays a title, a time and two areas formatted by UtilCarPool, and
 * offers two share buttons. The caller registers a DialogInterface.OnClickListener with
 * setPositiveButton. Each button reports which one it is through the listener's which argument and
 * then closes the dialog.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoold.R;
import com.priterel.carpoold.UserUtil.UtilCarPool;

public class ShareDialog extends Dialog implements View.OnClickListener {

    TextView tv_title,tv_time,tv_start,tv_des;
    Button mBtnWechat;
    Button mbtnQQ;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    Context mContext;
    String title,time,start, dest;

    public ShareDialog(Context context,String title,String time,String start,String dest) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The text values are stored before setContentView and initResource, so initResource can
        // display them as soon as it binds the views.
        this.title = title;
        this.time = time;
        this.start = start;
        this.dest = dest;
        setContentView(R.layout.popup_share);
        initResource();
    }

    ;

    public void initResource() {
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        tv_start = findViewById(R.id.tv_start);
        tv_des = findViewById(R.id.tv_des);

        tv_title.setText(title);
        // The raw time and area strings are converted to display text by UtilCarPool, using the
        // context.
        tv_time.setText(UtilCarPool.strTime(mContext,time));
        tv_start.setText(UtilCarPool.strArea(mContext,start));
        tv_des.setText(UtilCarPool.strArea(mContext,dest));

        mBtnWechat = findViewById(R.id.btn_wechat);
        mbtnQQ = findViewById(R.id.btn_qq);

        mBtnWechat.setOnClickListener(this);
        mbtnQQ.setOnClickListener(this);
    }

    /**
     * Must be called before either share button can be clicked, because onClick calls this
     * listener directly.
     */
    public void setPositiveButton(final DialogInterface.OnClickListener listener) {
        this.mPositiveButtonListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The mbtnQQ button sends which = 1 and the mBtnWechat button sends which = 0, so one
        // listener can tell the two targets apart.
        if (view == mbtnQQ) {
            mPositiveButtonListener.onClick(this, 1);
            dismiss();
        } else if (view == mBtnWechat) {
            mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
    }
}
