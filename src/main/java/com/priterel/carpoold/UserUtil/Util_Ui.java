/*
 * Converts a dp length to pixels by multiplying by the screen density, e.g. 10 dp at density 2.0
 * gives 20 px.
 */
package com.priterel.carpoold.UserUtil;

import android.content.Context;

public class Util_Ui {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
