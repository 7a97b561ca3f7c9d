/*
 * Shows a two-button dialog from dialog_pictbook_report_null: cancel hides it, and the go button
 * calls the inherited positive-click listener if one is set.
 */
package com.dalmezo.edu.widget;

import android.content.Context;
import android.view.View;

import com.dalmezo.commlib.widget.CustomDialog;
import com.dalmezo.edu.R;

public class PictbookReportNullDialog extends CustomDialog {
    public PictbookReportNullDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView(View rootView) {

        rootView.findViewById(R.id.pbrd_tv_cancel).setOnClickListener(v -> {
            PictbookReportNullDialog.this.hide();
        });

        // The go button does not hide the dialog itself; closing it is left to the listener.
        rootView.findViewById(R.id.pbrd_tv_go).setOnClickListener(v -> {
            if (mOnDialogPositiveClickListener != null) {
                mOnDialogPositiveClickListener.onCustomDialogPositiveClick();
            }
        });

    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.dialog_pictbook_report_null;
    }
}
