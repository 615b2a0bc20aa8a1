/*
 * A bottom-aligned picker for a departure time, with day, hour and minute pickers whose values are
 * indices into alStr, alStr2 and alStr3. initResource sets the ranges and formatters. It also
 * raises the hour and minute minimums against the current clock, so day index 0 cannot offer a
 * past slot. The value-change listeners apply that clamp again whenever the day or the hour
 * changes. getData is called separately to preselect all three pickers from a state string and
 * recompute the minimums. OK sends the three indices to the listener.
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

import com.priterel.carpoold.R;
import com.priterel.carpoold.UserUtil.Util_Ui;

import java.util.ArrayList;
import java.util.Calendar;

public class AccomPrevDialog extends Dialog implements View.OnClickListener {

    Context mContext;

    Button btn_prev;
    Button btn_ok;

    StateComListener listener;

    MaterialNumberPicker number_picker;
    MaterialNumberPicker number_picker2;
    MaterialNumberPicker number_picker3;

    ArrayList<String> alStr;
    ArrayList<String> alStr2;
    ArrayList<String> alStr3;

    public AccomPrevDialog(Context context, ArrayList<String> alStr, ArrayList<String> alStr2, ArrayList<String> alStr3, String state) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_picker);

        getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.alStr = alStr;
        this.alStr2 = alStr2;
        this.alStr3 = alStr3;

        initResource();
    }

    /**
     * The state string is read at fixed positions: characters 0-1 are the day, 3-4 the hour and
     * 6-7 the minute. For example, "09" at 3-4 and "30" at 6-7 give hour "09" and minute "30".
     * state needs at least eight characters.
     */
    public void getData(String state){
        String day = state.substring(0, 2);
          String hour = state.substring(3, 5);
        String min = state.substring(6, 8);
        // The minimums are lowered to 0 first, so values below the clock-based minimums from
        // initResource can be selected.
        number_picker2.setMinValue(0);
        number_picker3.setMinValue(0);

        for(int i = 0; i < alStr.size(); i++){
            if(day.equals(alStr.get(i))){
                number_picker.setValue(i);
                break;
            }
        }

        for(int i = 0; i < alStr2.size(); i++){
            // Parsing and then formatting drops leading zeros, so "09" becomes "9" to match the
            // hour entries.
            String accel = String.format("%d", Integer.parseInt(hour));
            if(accel.equals(alStr2.get(i))){
                number_picker2.setValue(i);
                break;
            }
        }

        // An exact minute match selects its index. Otherwise, the first index i with i*10 above
        // the minute selects i-1. For example, minute 35 reaches i=4 (35 < 40) and selects index
        // 3. This relies on the entries stepping by 10 from index 0.
        int min_num =  Integer.parseInt(min);
        for(int i = 0; i < alStr3.size(); i++){
            String accel = String.format("%d", Integer.parseInt(min));
            if(accel.equals(alStr3.get(i))){
                number_picker3.setValue(i);
                break;
            }
            else if(min_num < i*10){
                number_picker3.setValue(i-1);
                break;
            }
        }

        Calendar cal = Calendar.getInstance();
        int current_hour = cal.get(cal.HOUR_OF_DAY);
        int current_min= cal.get(cal.MINUTE);
        cal =null;
        // When the day contains the day1 text, the minimums follow the clock as in initResource.
        // The minute minimum is applied only when the saved hour equals the current hour. For
        // example, at 14:23 with a saved hour of 14, the hour minimum is 14 and the minute minimum
        // is 3.
        if (day.contains((mContext.getString(R.string.day1)))) {
            if ((current_min/ 10) >= 5){
                number_picker2.setMinValue(current_hour+1);
                number_picker3.setMinValue(0);
            } else {
                number_picker2.setMinValue(current_hour);
                int cal_num = Integer.parseInt(hour);
                if(current_hour == cal_num){
                    number_picker3.setMinValue(current_min/10+1);
                } else {
                    number_picker3.setMinValue(0);
                }
            }
        }else{
            // Other days reopen the full range.
            number_picker2.setMinValue(0);
            number_picker3.setMinValue(0);
            // The saved hour is selected again after its minimum has dropped to 0.
            for(int i = 0; i < alStr2.size(); i++){
                String accel = String.format("%d", Integer.parseInt(hour));
                if(accel.equals(alStr2.get(i))){
                    number_picker2.setValue(i);
                    break;
                }
            }
            return;
        }
    }

    private void initResource() {
        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(this);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        number_picker = (MaterialNumberPicker) findViewById(R.id.number_picker);
        number_picker2= (MaterialNumberPicker) findViewById(R.id.number_picker2);
        number_picker3= (MaterialNumberPicker) findViewById(R.id.number_picker3);

        number_picker.setMinValue(0);
        // The day values are indices into alStr, like the hour and minute values below.
        number_picker.setMaxValue(alStr.size() - 1);
        number_picker.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
        number_picker.setTextColor(Color.argb(255, 49, 49, 49));
        number_picker.setWrapSelectorWheel(true);

        number_picker2.setMinValue(0);
        number_picker2.setMaxValue(alStr2.size()-1);
        number_picker2.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
        number_picker2.setTextColor(Color.argb(255, 49, 49, 49));
        number_picker2.setWrapSelectorWheel(true);

        number_picker3.setMinValue(0);
        number_picker3.setMaxValue(alStr3.size()-1);
        number_picker3.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
        number_picker3.setWrapSelectorWheel(true);

        Calendar cal = Calendar.getInstance();
        int current_hour = cal.get(cal.HOUR_OF_DAY);
        int current_min = cal.get(cal.MINUTE);

        cal = null;
        // From minute 50 the earliest hour is the next one; for example, 14:52 makes it 15.
        // Otherwise the minute minimum is the next 10-minute slot, for example 4 at 14:37.
        if ((current_min / 10) >= 5){
            number_picker2.setMinValue(current_hour+1);
            number_picker3.setMinValue(0);
        } else {
            number_picker2.setMinValue(current_hour);
            number_picker3.setMinValue(current_min/ 10 + 1);
        }

        number_picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return alStr.get(i).toString();
            }
        });
        // Choosing day index 0 clamps the hour to the clock. Any other day removes both minimums
        // and restores the full hour range.
        number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                if (i2 == 0) {
                    Calendar cal = Calendar.getInstance();
                    int chour = cal.get(cal.HOUR_OF_DAY);
                    int cmin = cal.get(cal.MINUTE);

                    // The cutoff here is minute 45. For example, at 14:30 the hour minimum and
                    // value both become 14 and the minute minimum becomes 4. At 14:47 only the
                    // hour minimum is raised, to 15.
                    if (cmin < 45) {
                        number_picker2.setMinValue(cal.get(Calendar.HOUR_OF_DAY));
                        number_picker2.setMaxValue(alStr2.size()-1);
                        number_picker2.setValue(cal.get(cal.HOUR_OF_DAY));
                        // Setting the hour by code fires no hour listener, so the minute minimum
                        // of the current hour is set here.
                        number_picker3.setMinValue(cmin / 10 + 1);
                    } else {
                        // From 23:45 onward no hour is left today, so the day picker moves to
                        // index 1.
                        if (chour >= 23) {
                            number_picker.setValue(1);
                        } else {
                            number_picker2.setMinValue(chour + 1);
                            number_picker2.setMaxValue(alStr2.size()-1);
                            number_picker2.invalidate();
                        }
                    }
                } else {
                    number_picker2.setMinValue(0);
                    number_picker2.setMaxValue(alStr2.size()-1);
                    number_picker3.setMinValue(0);
                }
            }
        });
        number_picker2.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Indices of 24 or more wrap back by 24, and negative ones become 0. For example,
                // index 25 shows the entry at index 1, so a minimum of current hour + 1 after
                // 23:00 still formats.
                if (i >= 24){
                    i = i -24;
                }

                if (i < 0){
                    i = 0;
                }

                return alStr2.get(i).toString() + mContext.getString(R.string.hour);
            }
        });
        number_picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                Calendar cal = Calendar.getInstance();
                int current_hour= cal.get(cal.HOUR_OF_DAY);
                int current_min_ = cal.get(cal.MINUTE);

                // On day 0, moving to the current hour applies the minute limit again. For
                // example, at 14:23 choosing 14 sets the minute minimum to 3, while at 14:55 the
                // hour minimum moves up to 15. Any other hour or day allows every minute.
                if (number_picker.getValue() == 0 && current_hour == i2) {
                    if ((current_min_/ 10) >= 5){
                        number_picker2.setMinValue(current_hour+1);
                        number_picker3.setMinValue(0);
                    } else {
                        number_picker3.setMinValue(current_min_/ 10+1);
                    }
                }else{
                    number_picker3.setMinValue(0);
                }
            }
        });
        number_picker3.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Minute labels are the alStr3 entry followed by the min string.
                return alStr3.get(i).toString() + mContext.getString(R.string.min);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // OK dismisses and then reports the three picker indices. setListener must have been
        // called first, because the listener is used without a null check.
        if (v == btn_prev) dismiss();
        else {
            dismiss();
            listener.onState(number_picker.getValue(), number_picker2.getValue(), number_picker3.getValue());
        }
    }

    public void setListener(StateComListener listener) {
        this.listener = listener;
    }

    public interface StateComListener {
        void onState(int day, int hour, int min);
    }




}
