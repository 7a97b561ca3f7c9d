/*
 * Base for dialogs that use a custom layout. The constructor inflates the subclass layout, lets
 * initView bind its views and builds one AlertDialog that is reused across show and hide.
 */
package com.dalmezo.commlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalmezo.commlib.R;

/**
 * 自定义布局的对话框基类。子类给出布局(getCustomLayoutId)，并在 initView 中绑定控件；
 * 对象可以反复 show / hide。
 */
public abstract class CustomDialog {

    protected AlertDialog mDialog;
    protected View mRootView;
    protected OnDialogPositiveClickListener mOnDialogPositiveClickListener;

    public CustomDialog(Context context) {
        // getCustomLayoutId and initView run inside this constructor, before any subclass field
        // initializers, so they must not rely on those fields.
        mRootView = LayoutInflater.from(context).inflate(getCustomLayoutId(), null);
        initView(mRootView);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(mRootView);
        mDialog = builder.create();
    }

    /**
     * 绑定布局中的控件
     *
     * @param rootView getCustomLayoutId 加载出的根布局
     */
    protected abstract void initView(View rootView);

    /**
     * @return 对话框内容布局
     */
    protected abstract int getCustomLayoutId();

    public void setOnDialogPositiveClickListener(OnDialogPositiveClickListener listener) {
        this.mOnDialogPositiveClickListener = listener;
    }

    public void show() {
        try {
            // Showing is skipped when the dialog is already showing, and any exception is caught
            // and dropped.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 关闭对话框，对象保留，可再次 show
     */
    public void hide() {
        try {
            // dismiss keeps the built dialog, so show can display it again.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 确定按钮点击回调
     */
    public interface OnDialogPositiveClickListener {
        void onCustomDialogPositiveClick();
    }
}
