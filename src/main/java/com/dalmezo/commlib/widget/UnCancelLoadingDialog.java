/*
 * Shows an AlertDialog with the loading layout that the user cannot dismiss, because the builder
 * is made non-cancelable before the dialog is created. Only code can close it, through hide or
 * cancel.
 */
package com.dalmezo.commlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.commlib.R;

public class UnCancelLoadingDialog {
    AlertDialog alertDialog;
    TextView tvLoading;

    public UnCancelLoadingDialog(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.CustomDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        tvLoading = v.findViewById(R.id.tv_load_dialog);
        b.setView(v);
        // Set on the builder before create, so the back key and outside touches don't close the
        // dialog; cancel and dismiss from code still do.
        b.setCancelable(false);
        alertDialog = b.create();
    }

    public void setMessage(String msg) {
        if (tvLoading != null) {
            tvLoading.setText(msg);
        }
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    public void hide() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }
}
