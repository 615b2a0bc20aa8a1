/*
 * Shows a fare breakdown computed entirely in the constructor from fare, gamsawon and percent. The
 * total is fare plus gamsawon, the percent share applies only to fare, and the total minus that
 * share goes to tv_car_pay. The end method closes the dialog.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.priterel.carpoold.R;

import java.util.Locale;

public class WonDialog extends Dialog implements View.OnClickListener{

    Context mContext;
    TextView tv_pay, tv_car_pay, tv_pay_decimal, tv_pay_susu, tv_gamsawon;

    public WonDialog(Context context, double fare,  double gamsawon,double percent) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_won);
        this.mContext = context;

        // Example: fare 10.0, gamsawon 2.0 and percent 0.1 give a total of 12.0, shown as "12."
        // and "0"; pay_susu is 1.0, and tv_car_pay shows 11.0.
        double total_pay = fare + gamsawon;

        String s = String.format(Locale.US, "%.1f",total_pay);

        tv_pay = findViewById(R.id.tv_pay);
        // Formatted with a period in every locale, so the split always yields both parts.
        String[] a = s.split("\\.");
        // The integer part is shown with its trailing period in one view, and the single decimal
        // digit in another.
        if(a.length > 0)
            tv_pay.setText(a[0] + ".");

        tv_pay_decimal = findViewById(R.id.tv_pay_decimal);
        if(a.length > 1)
            tv_pay_decimal.setText(a[1]);

        // percent multiplies fare directly, so 0.1 takes a tenth of fare; gamsawon is added to the
        // total but never reduced by percent.
        double pay_susu = fare * percent;
        s = String.format("%.1f",total_pay-pay_susu);
        tv_car_pay = findViewById(R.id.tv_car_pay);
        tv_car_pay.setText(s);

        s = String.format("%.1f",pay_susu);
        tv_pay_susu = findViewById(R.id.tv_pay_susu);
        tv_pay_susu.setText(s);

        tv_gamsawon = findViewById(R.id.tv_gamsawon);
        // The gamsabi string resource is used as a format pattern that receives gamsawon as a
        // double.
        s = String.format(mContext.getString(R.string.gamsabi), gamsawon);
        tv_gamsawon.setText(s);
    }

    /**
     * Lets callers close the dialog from outside; it does the same as dismiss.
     */
    public void end(){
        dismiss();
    }

    @Override
    public void onClick(View v) {

    }
}
