/*
 * Wraps an AlertDialog around a custom view. The caller fills in the version, the notes and the
 * APK URL, sets force mode, then calls show. The update button passes the URL to the listener and
 * closes the dialog unless the update is forced; the cancel button only closes it.
 */
package com.dalmezo.edu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.edu.R;

/**
 * 版本更新对话框：显示新版本号和更新内容；强制更新时不能取消
 */
public class AppVersionDialog {

    private AlertDialog mDialog;
    private TextView mTvVersion;
    private TextView mTvContent;
    private TextView mTvCancel;
    private String mApkUrl;
    /**
     * Read on every update tap, so changing it after construction takes effect.
     */
    private boolean mForceUpdate;
    private OnVersionDialogActionClickListener mListener;

    public AppVersionDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_version, null);
        mTvVersion = view.findViewById(R.id.avd_tv_version);
        mTvContent = view.findViewById(R.id.avd_tv_content);
        mTvCancel = view.findViewById(R.id.avd_tv_cancel);
        mTvCancel.setOnClickListener(v -> hide());
        view.findViewById(R.id.avd_tv_update).setOnClickListener(v -> {
            // Nothing is sent when no listener is set or the URL is empty; the force rule below
            // still applies.
            if (mListener != null && !TextUtils.isEmpty(mApkUrl)) {
                mListener.onUpdateClick(mApkUrl);
            }
            // 强制更新时保留对话框
            if (!mForceUpdate) {
                hide();
            }
        });
        mDialog = new AlertDialog.Builder(context).setView(view).create();
    }

    public void setOnVersionDialogActionClick(OnVersionDialogActionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 强制更新：隐藏"以后再说"，对话框不能取消
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.mForceUpdate = forceUpdate;
        mTvCancel.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        // The back key and outside touches follow the same flag as the hidden cancel button, so no
        // control in this class closes a forced dialog.
        mDialog.setCancelable(!forceUpdate);
        mDialog.setCanceledOnTouchOutside(!forceUpdate);
    }

    public void setVersion(String version) {
        // Example: "2.3.1" shows as "V2.3.1".
        mTvVersion.setText("V" + version);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setApkUrl(String apkUrl) {
        this.mApkUrl = apkUrl;
    }

    public void show() {
        try {
            // The isShowing check prevents a second show on repeated calls; exceptions from show
            // are ignored.
            if (!mDialog.isShowing()) {
                mDialog.show();
                // Set after show, once the window exists, so the window draws no background around
                // the inflated view.
                if (mDialog.getWindow() != null) {
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        } catch (Exception e) {
        }
    }

    private void hide() {
        try {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 点击"立即更新"
     */
    public interface OnVersionDialogActionClickListener {
        void onUpdateClick(String apkUrl);
    }
}
