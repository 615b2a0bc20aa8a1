/*
 * Shows a plain message dialog whose single OK button only dismisses it; the constructor's context
 * is not kept.
 */
package com.priterel.carpoold.web;

import android.app.AlertDialog;
import android.content.Context;

import com.priterel.carpoold.R;

public class CommonDialogs {
    public CommonDialogs(Context context) {
    }

    public void showAlertDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }
}
