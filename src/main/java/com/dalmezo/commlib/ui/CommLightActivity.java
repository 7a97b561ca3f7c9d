/*
 * Same base behaviour as the other activity, plus dark status bar icons over a white strip. On API
 * 23 and later this uses the public light-status-bar flag. Below that it uses two vendor-specific
 * reflective helpers, tried one after the other. The subclass names the view to paint white
 * through getWhiteStatusBarId, where 0 means none, and that view is painted only on the paths that
 * request dark icons. Title setters work only after bindTitleFragment, and the loading dialog
 * lives from onCreate to onDestroy.
 */
package com.dalmezo.commlib.ui;

import android.app.Activity;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@Deprecated
public abstract class CommLightActivity  extends AppCompatActivity {

    //提示框
    private LoadingDialog mProgressDialog;
    //TitleBar Fragment
    private TitleFragment mTitleFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the transparent status bar the same way as the other base activity, before
        // setContentView. The API 23 branch below then replaces the system UI flags set here.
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
        setContentView(getLayoutResID());

        // setSystemUiVisibility replaces the whole flag set, so LAYOUT_STABLE from above is
        // dropped and only full-screen layout plus dark icons remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // A value of 0 skips painting. A nonzero id that is not in the layout makes
            // findViewById return null, and the setBackgroundColor call then throws.
            if (getWhiteStatusBarId()!=0){
                findViewById(getWhiteStatusBarId()).setBackgroundColor(Color.WHITE);
            }
        } else {
            // Because of the else-if, the second helper runs only when the first returned false.
            // If both fail, the status bar keeps its default icons and no view is painted.
            if (flymeSetStatusBarLightMode(this,true)){
                if (getWhiteStatusBarId()!=0){
                    findViewById(getWhiteStatusBarId()).setBackgroundColor(Color.WHITE);
                }
            }else if(miuiSetStatusBarLightMode(this,true)) {
                if (getWhiteStatusBarId()!=0){
                    findViewById(getWhiteStatusBarId()).setBackgroundColor(Color.WHITE);
                }
            }
        }

        mProgressDialog = new LoadingDialog(this);
        // init runs last, once the layout, the status bar setup and the dialog are all in place.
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
    public CommLightActivity bindTitleFragment(int titleFragmentId) {
        // Returns null when no fragment has this id, which makes every title setter a no-op. A
        // fragment of another type makes the cast throw ClassCastException.
        mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(titleFragmentId);
        return this;
    }

    /**
     * Title 文字
     */
    public CommLightActivity setTitleText(String title) {
        // Every title setter uses this null guard and returns this so that calls can be chained
        // after bindTitleFragment.
        if (null != mTitleFragment) {
            mTitleFragment.setTitleText(title);
        }
        return this;
    }

    /**
     * Title 背景色
     */
    public CommLightActivity setTitleBgColor(int resId) {
        if (null != mTitleFragment) {
            mTitleFragment.setBackgroudColor(resId);
        }
        return this;
    }

    /**
     * 回退到上页按钮 显示|隐藏
     */
    public CommLightActivity setTitleActBackIconVisible(int visible) {
        if (null != mTitleFragment) {
            mTitleFragment.setBackIconVisible(visible);
        }
        return this;
    }

    /**
     * 回退按钮 图标 资源id
     */
    public CommLightActivity setTitleActBackIcon(int resId) {
        if (null != mTitleFragment) {
            mTitleFragment.setBackIcon(resId);
        }
        return this;
    }
    /**
     * 右侧按钮   显示|隐藏
     */
    public CommLightActivity setFunctioVisible(int visible) {
        if (null != mTitleFragment) {
            mTitleFragment.setFunVisible(visible);
        }
        return this;
    }

    /**
     * 右侧按钮 图标 资源id
     */
    public CommLightActivity setFunctionIcon(int resId) {
        if (null != mTitleFragment) {
            mTitleFragment.setFunIcon(resId);
        }
        return this;
    }

    /**
     * 设置功能按钮点击监听事件
     */
    public CommLightActivity addFunctionBtnClickListener(TitleFragment.FunctionBtnClickListener clickListener) {
        if (null != mTitleFragment) {
            mTitleFragment.addFunctionBtnClickListener(clickListener);
        }
        return this;
    }

    /**
     * 添加回退按钮点击回调
     */
    public CommLightActivity addActivityBackListener(TitleFragment.ActivityBackListener listener) {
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
        // Only hides the dialog; it is cancelled in onDestroy.
        mProgressDialog.hide();
    }

    /**
     * Called once from onCreate, before the status bar colours are set and before init.
     */
    public abstract int getLayoutResID();

    /**
     * Setup hook for the subclass, run after the layout, the status bar setup and the dialog are
     * ready.
     */
    public abstract void init();


    /**
     * Sets or clears a vendor flag bit by reflection on the window's LayoutParams, and returns
     * true only if every reflective step succeeded. On builds without these fields the lookups
     * throw, and the empty catch turns that into false.
     */
    private boolean flymeSetStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The mask comes from a static field, so getInt(null) reads it; the current flags
                // are read from this window's params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // OR-ing with the mask sets its bit, while AND-ing with its complement clears
                    // only that bit and keeps all the others.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The params object is changed in place, so this call is what makes the window
                // apply the new flags.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Has the same contract as the helper above, for a class loaded by name. A flag constant is
     * read from that class and passed to a setExtraFlags(int, int) method looked up on the
     * window's runtime class. A missing class, field or method lands in the catch and yields
     * false.
     */
    private  boolean miuiSetStatusBarLightMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // getField finds only public fields, and because the field is static the object
                // passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // Set as soon as the reflective call succeeds; the public-API step after it does
                // not change the result.
                result=true;
                //同时通过系统API设置状态栏字体颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both branches replace the whole flag set. The dark case sets full-screen
                    // layout with dark icons, and the other case sets SYSTEM_UI_FLAG_VISIBLE,
                    // which also drops full-screen layout.
                    if (darkmode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 需要设置白色背景的控件ID, 为0时不设置
     */
    public abstract int getWhiteStatusBarId();
}
