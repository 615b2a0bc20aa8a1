/*
 * A bottom-aligned dialog for choosing one entry from a list of strings, each labelled with the
 * sit suffix. The second and third pickers of the shared popup_picker layout are hidden. The
 * constructor styles the window, builds the picker over alStr, and then preselects the entry that
 * matches the first character of state. OK passes the selected index to the listener, and Prev
 * only dismisses.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priterel.carpoold.R;
import com.priterel.carpoold.UserUtil.Util_Ui;

import java.util.ArrayList;

public class AccomPrev2Dialog extends Dialog implements View.OnClickListener {

    Context mContext;

    Button btn_prev;
    Button btn_ok;

    StateComListener listener;

    MaterialNumberPicker number_picker;
    MaterialNumberPicker number_picker2;
    MaterialNumberPicker number_picker3;

    ArrayList<String> alStr;

    TextView tv_title;

    public AccomPrev2Dialog(Context context, ArrayList<String> alStr, String state) {
        super(context);
        mContext = context;

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_picker);

        // The window slides in with the custom animation, sits at the bottom of the screen and
        // spans the full width.
        getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.alStr = alStr;
        initResource();
        getData(state);
    }

    /**
     * Only the first character of state is compared. For example, a state starting with "3"
     * selects the index whose entry equals "3". If nothing matches, the picker stays at 0 as set
     * in initResource. An empty state throws.
     */
    private void getData(String state){
        String sit = state.substring(0, 1);

        for(int i = 0; i < alStr.size(); i++){
            if(sit.equals(alStr.get(i))){
                number_picker.setValue(i);
                break;
            }
        }
    }

    private void initResource() {
        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(this);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        number_picker = (MaterialNumberPicker) findViewById(R.id.number_picker);
        number_picker2= (MaterialNumberPicker) findViewById(R.id.number_picker2);
        number_picker2.setVisibility(View.GONE);
        number_picker3= (MaterialNumberPicker) findViewById(R.id.number_picker3);
        number_picker3.setVisibility(View.GONE);

        number_picker.setMinValue(0);
        // The picker values are indices from 0 to size - 1 into alStr, and the formatter turns
        // each index into its label.
        number_picker.setMaxValue(alStr.size() - 1);
        number_picker.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
        number_picker.setTextColor(Color.argb(255, 49, 49, 49));
        number_picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return alStr.get(i).toString() +  mContext.getString(R.string.sit);
            }
        });
        number_picker.setWrapSelectorWheel(true);
        number_picker.setValue(0);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.sit_title));

    }

    @Override
    public void onClick(View v) {
        // OK dismisses first and then reports the index. setListener must have been called
        // beforehand, because the listener is used without a null check.
        if (v == btn_prev) dismiss();
        else {
            dismiss();
            listener.onState(number_picker.getValue());
        }
    }

    public void setListener(StateComListener listener) {
        this.listener = listener;
    }

    public interface StateComListener {
        void onState(int sel);
    }




}
