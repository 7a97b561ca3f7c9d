/*
 * Shows an AlertDialog holding a PrograssView ring and a separate message text, for loading with
 * visible progress. setPrograss drives the ring and the text drawn inside it, setMessage sets the
 * separate text view, and show, hide and cancel pass straight to the dialog.
 */
package com.dalmezo.commlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.commlib.R;

public class LoadingPrograssDialog {
    AlertDialog alertDialog;
    TextView tvLoading;
    PrograssView pvLoading;

    public LoadingPrograssDialog(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.CustomDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading_prograss, null);
        pvLoading = v.findViewById(R.id.pv_load_dialog);
        tvLoading = v.findViewById(R.id.tv_load_dialog);
        b.setView(v);
        alertDialog = b.create();
    }

    public void setPrograss(float num,String msg) {
        // Duration 0 makes the ring reach the new value at once; msg replaces the text in the
        // ring's center, e.g. setPrograss(40, "40%") fills 40 of the default 100 units.
        pvLoading.setProgressNum(num,0,msg);
    }

    public void setCancelable(boolean cancelable) {
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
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
