/*
 * A title-less dialog whose only content is an indeterminate progress spinner on a transparent
 * window.
 */
package com.priterel.carpoold.web;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** The spinner shown while a web request runs. */
public class LodingDialog extends Dialog {
    /**
     * msg is not shown anywhere.
     */
    public LodingDialog(Context context, String msg) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so only the spinner appears over the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
    }
}
