/*
 * Base activity that draws content behind a transparent status bar, inflates the subclass layout,
 * and offers a loading dialog plus chainable title-bar setters. onCreate runs the subclass hooks
 * in a fixed order: getLayoutResID for setContentView, then the dialog is built, then init, so
 * init may already show the dialog. Title setters act only after bindTitleFragment has found the
 * fragment. Until then each setter does nothing but still returns this. The dialog field is set in
 * onCreate and cancelled in onDestroy.
 */
package com.dalmezo.commlib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalmezo.commlib.widget.LoadingDialog;
import com.dalmezo.commlib.widget.TitleFragment;

/**
 * Activity基类 一般继承此Activity
 */
@Deprecated
public abstract class CommActivity extends AppCompatActivity {

    //提示框
    private LoadingDialog mProgressDialog;
    //TitleBar Fragment
    private TitleFragment mTitleFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the translucent flag is cleared and the layout extends under a transparent
        // status bar that the window paints itself. On API 19 and 20 only the translucent flag is
        // available, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout is set before init so that views exist when the subclass looks them up.
        setContentView(getLayoutResID());
        // Created after setContentView and before init, so calling showProgressDialog or
        // hideProgressDialog before onCreate reaches this line would hit a null field.
        mProgressDialog = new LoadingDialog(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.cancel();
    }

    /**
     * Starts cls through the given context rather than this activity, with a plain intent that
     * carries no extras or flags.
     */
    public void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    /**
     * 设置TitleBar 必须先调用此方法,才可使用TitleBar
     * 且需要检查titleFragment是否设置正确,即是否继承Fragment
     * @param titleFragmentId TitleBar Fragment ID
     */
    public CommActivity bindTitleFragment(int titleFragmentId) {
        // findFragmentById returns null when no fragment has this id, which leaves every title
        // setter a no-op. A fragment of another type makes the cast throw ClassCastException.
        mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(titleFragmentId);
        return this;
    }

    /**
     * Title 文字
     */
    public CommActivity setTitleText(String title) {
        // Every title setter uses this null guard and returns this, which allows chains such as
        // bindTitleFragment(id).setTitleText(t).setTitleBgColor(c).
        if (null != mTitleFragment) {
            mTitleFragment.setTitleText(title);
        }
        return this;
    }

    /**
     * Title 背景色
     */
    public CommActivity setTitleBgColor(int resId) {
        if (null != mTitleFragment) {
            mTitleFragment.setBackgroudColor(resId);
        }
        return this;
    }

    /**
     * 回退到上页按钮 显示|隐藏
     */
    public CommActivity setTitleActBackIconVisible(int visible) {
        if (null != mTitleFragment) {
            mTitleFragment.setBackIconVisible(visible);
        }
        return this;
    }

    /**
     * 回退按钮 图标 资源id
     */
    public CommActivity setTitleActBackIcon(int resId) {
        if (null != mTitleFragment) {
            mTitleFragment.setBackIcon(resId);
        }
        return this;
    }
    /**
     * 右侧按钮   显示|隐藏
     */
    public CommActivity setFunctionVisible(int visible) {
        if (null != mTitleFragment) {
            mTitleFragment.setFunVisible(visible);
        }
        return this;
    }

    /**
     * 右侧按钮 图标 资源id
     */
    public CommActivity setFunctionIcon(int resId) {
        if (null != mTitleFragment) {
            mTitleFragment.setFunIcon(resId);
        }
        return this;
    }
    /**
     * @param des 功能说明
    */
    public CommActivity setFunctionText(String des) {
        if (null != mTitleFragment) {
            mTitleFragment.setFunText(des);
        }
        return this;
    }
    /**
     * 设置功能按钮点击监听事件
     */
    public CommActivity addFunctionBtnClickListener(TitleFragment.FunctionBtnClickListener clickListener) {
        if (null != mTitleFragment) {
            mTitleFragment.addFunctionBtnClickListener(clickListener);
        }
        return this;
    }

    /**
     * 添加回退按钮点击回调
     */
    public CommActivity addActivityBackListener(TitleFragment.ActivityBackListener listener) {
        if (null != mTitleFragment) {
            mTitleFragment.addActivityBackListener(listener);
        }
        return this;
    }

    /**
     * 显示转圈 Dialog
     */
    public void showProgressDialog() {
        // Uses a fixed default message on each call, so text set earlier by the other overload is
        // replaced.
        mProgressDialog.setMessage("处理中...");
        mProgressDialog.show();
    }

    /**
     * 显示转圈 Dialog
     */
    public void showProgressDialog(String msg) {
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * 隐藏转圈Dialog
     */
    public void hideProgressDialog() {
        // Leaves the dialog object in place so it can be reused; it is cancelled only in
        // onDestroy.
        mProgressDialog.hide();
    }

    /**
     * Called once from onCreate, before init, to supply the layout resource for setContentView.
     */
    public abstract int getLayoutResID();

    /**
     * Setup hook for the subclass, run at the end of onCreate once the layout and the loading
     * dialog exist.
     */
    public abstract void init();
}
