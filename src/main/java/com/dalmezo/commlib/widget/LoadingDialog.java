/*
 * Wraps an AlertDialog in the CustomDialog style whose view is a loading layout with one message
 * text. Each method calls into the dialog or text view inside a try block and drops any exception,
 * so a failing call does nothing instead of throwing.
 */
package com.dalmezo.commlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.commlib.R;

public class LoadingDialog {
    AlertDialog alertDialog;
    TextView tvLoading;

    public LoadingDialog(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.CustomDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        tvLoading = v.findViewById(R.id.tv_load_dialog);
        b.setView(v);
        alertDialog = b.create();
    }

    public void setCancelable(boolean cancelable) {
        try {
            if (alertDialog != null) {
                alertDialog.setCancelable(cancelable);
            }
        } catch (Exception e) {
        }
    }

    public void setMessage(String msg) {
        try {
            if (tvLoading != null) {
                tvLoading.setText(msg);
            }
        } catch (Exception e) {
        }
    }

    public void show() {
        try {
            if (alertDialog != null) {
                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void hide() {
        try {
            // Dismisses only while showing, so calling hide on a dialog that is not up does
            // nothing.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void cancel() {
        try {
            if (alertDialog != null) {
                // Unlike hide, cancel goes through the dialog's cancel path, which fires any
                // cancel listener registered on the dialog before dismissing it.
                alertDialog.cancel();
            }
        } catch (Exception e) {
        }
    }
}
