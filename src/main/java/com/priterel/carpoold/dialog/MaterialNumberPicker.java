package com.priterel.carpoold.dialog;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.NumberPicker;

/** A NumberPicker whose text size (in pixels) and colour the picker dialogs set, and that shows its formatted text. */
public class MaterialNumberPicker extends NumberPicker {
    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // NumberPicker's own filter keeps digits only; let the formatter's text ("今天", "18时") show.
        inputText().setFilters(new InputFilter[0]);
    }

    /** The picker's own EditText, which shows the selected value. */
    private EditText inputText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) return (EditText) getChildAt(i);
        }
        throw new IllegalStateException("NumberPicker without its EditText");
    }

    @Override
    public void setTextSize(float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) super.setTextSize(size);
        inputText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) super.setTextColor(color);
        inputText().setTextColor(color);
        invalidate();
    }
}
