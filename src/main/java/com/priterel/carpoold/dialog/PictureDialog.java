/*
 * Shows a two-button choice dialog without a title bar, whose message is set through setText.
 * Clicks go to the btnClickListener given through setbtnClickListener: btn_g calls onButton0 and
 * btn_c calls onButton1. Either button closes the dialog, even when no listener is set.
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

public class PictureDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_BTN_1 = 0;
    public static final int TYPE_BTN_2 = 1;

    Context context;

    TextView tvTitle;
    Button btn_c,btn_g;

    private btnClickListener mBtnClickListener;

    public PictureDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.picturedialog);
        initResource();
    }

    private void initResource(){
        tvTitle = (TextView) findViewById(R.id.tv_title);
                this.btn_c = (Button) findViewById(R.id.btn_c);
        btn_c.setOnClickListener(this);
        this.btn_g = (Button) findViewById(R.id.btn_g);
        btn_g.setOnClickListener(this);

    }

    /**
     * Safe to call any time after construction, because the constructor already bound tvTitle
     * through initResource.
     */
    public void setText(String msg) {
        tvTitle.setText(msg);
    }

    public void setbtnClickListener(btnClickListener clickListener){
        this.mBtnClickListener = clickListener;
    }
    public interface btnClickListener{
        void onButton0();
        void onButton1();
    }

    @Override
    public void onClick(View v) {

        // The callback runs before dismiss, so the listener still sees the dialog as showing.
        if(v.equals(btn_g)) {
            if (mBtnClickListener != null)
                mBtnClickListener.onButton0();
            this.dismiss();
        }else if(v.equals(btn_c)){
            if (mBtnClickListener != null)
                mBtnClickListener.onButton1();
            this.dismiss();
        }
    }
}
