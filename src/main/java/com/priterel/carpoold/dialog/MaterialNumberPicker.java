package com.priterel.carpoold.dialog;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/** A NumberPicker whose text size (in pixels) and colour the picker dialogs set. */
public class MaterialNumberPicker extends NumberPicker {
    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextSize(float size) {
        if (Build.VERSION.SDK_INT >= 29) super.setTextSize(size);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) super.setTextColor(color);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) ((EditText) child).setTextColor(color);
        }
        invalidate();
    }
}
