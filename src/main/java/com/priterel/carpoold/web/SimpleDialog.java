/*
 * Shows a message dialog with one or two buttons and an optional title, using the popup_simple
 * layout. The constructor inflates the layout and binds its views, so the setters work any time
 * after construction. The cancel button stays hidden until setNegativeButton is called. Both
 * buttons go through one onClick, which calls the matching listener and then dismisses the dialog.
 */
package com.priterel.carpoold.web;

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

public class SimpleDialog extends Dialog implements View.OnClickListener{
    Button mbtnOk;
    Button mbtnCancel;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    private DialogInterface.OnClickListener mNegativeButtonListener = null;
    Context mContext;
    TextView mtvMsg,mtvTitle;

    public SimpleDialog(Context context) {
        super(context);
        mContext = context;

        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_simple);

        // This call must follow setContentView; before that, findViewById would return null and
        // every later setter would fail.
        initResource();
    }

    private void initResource(){
        mbtnOk = (Button)findViewById(R.id.btn_ok);
        mbtnOk.setOnClickListener(this);

        mbtnCancel = (Button)findViewById(R.id.btn_no);
        mbtnCancel.setOnClickListener(this);
        // The cancel button is hidden by default, so a dialog without setNegativeButton shows only
        // the OK button.
        mbtnCancel.setVisibility(View.GONE);

        mtvTitle = (TextView)findViewById(R.id.tv_title);
        mtvMsg = (TextView)findViewById(R.id.tv_msg);
    }

    /**
     * The listener may be null, in which case the button only dismisses the dialog.
     */
    public void setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        mbtnOk.setText(
                textResId);
        mPositiveButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mbtnOk.setText(

                text);
        mPositiveButtonListener = listener;

    }

    public void setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        mbtnCancel.setVisibility(View.VISIBLE);
        mbtnCancel.setText(
                textResId);
        mNegativeButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mbtnCancel.setVisibility(View.VISIBLE);
        mbtnCancel.setText(

                text);
        mNegativeButtonListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both listeners get 0 as the which argument, so a listener shared by both buttons cannot
        // tell them apart by it. The listener runs before dismiss.
        if(v.equals(mbtnOk)){
            if(mPositiveButtonListener!=null)
                mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
        else if(v.equals(mbtnCancel)){
            if(mNegativeButtonListener!=null)
                mNegativeButtonListener.onClick(this, 0);
            dismiss();
        }
    }

    public void setMessage(int id){
        mtvMsg.setText(id);
    }

    public void setMessage(CharSequence text) {
        mtvMsg.setText(text);
    }

    /**
     * Setting a title also forces the title view to be visible.
     */
    public void setTitle(int titleId) {
        mtvTitle.setVisibility(View.VISIBLE);
        mtvTitle.setText(titleId);
    }

    public void setTitle(CharSequence text) {
        mtvTitle.setVisibility(View.VISIBLE);
        mtvTitle.setText(text);
    }
}
