/*
 * Base activity that makes the status bar transparent with the layout drawn under it, inflates the
 * layout named by the subclass's BaseConfig, and sizes an optional placeholder view to the real
 * status bar height. When the config asks for black text, it switches the status bar icons to
 * dark. It also owns one LoadingDialog, created at the end of onCreate and used by the progress
 * methods, plus an optional title TextView and an empty-content view that later helper calls find
 * and toggle. If getActivityBaseConfig returns null, layout and status bar setup are skipped
 * entirely.
 */
package com.dalmezo.commlib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.widget.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 基类Activity对象
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Starts as CommUtil.dp2Px of 22 and is replaced by the system status_bar_height dimension
     * only when a config exists and that lookup returns more than 0.
     */
    private int mStatusBarHight;

    public int getStatusBarHight() {
        return mStatusBarHight;
    }

    private BaseConfig mBaseConfig;

    public abstract BaseConfig getActivityBaseConfig();

    private LoadingDialog mProgressDialog;
    private TextView mTitleTextView;
    private View mContentNullView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the window draws its own transparent bar with the layout extending beneath
        // it; on API 19 and 20 only the translucent flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //清除透明状态栏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏下方
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            //全透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mStatusBarHight = (int) CommUtil.dp2Px(this, 22);
        if (getActivityBaseConfig() != null) {
            this.mBaseConfig = getActivityBaseConfig();
            setContentView(mBaseConfig.getLayoutResId());
            View statusLayout = null;
            // A statusBarViewId of 0 means there is no placeholder, so statusLayout stays null and
            // setupStatusBar does nothing. A nonzero color takes precedence; with color 0, black
            // text mode gives the view a white background so that dark icons stay readable, and
            // other modes leave the layout's own background.
            if (mBaseConfig.getStatusBarViewId() != 0) {
                statusLayout = findViewById(mBaseConfig.getStatusBarViewId());
                if (mBaseConfig.getStatusBarColor() != 0) {
                    statusLayout.setBackgroundColor(mBaseConfig.getStatusBarColor());
                } else {
                    if (mBaseConfig.getTextMode() != null && mBaseConfig.getTextMode() == BaseConfig.StatusBarTextMode.black) {
                        statusLayout.setBackgroundColor(Color.WHITE);
                    }
                }
            }
            int statusBarHeight1 = getStatusBarHeight(this);//获取状态栏高度的像素值
            if (statusBarHeight1 > 0) {
                mStatusBarHight = statusBarHeight1;
                setupStatusBar(statusLayout, statusBarHeight1);
            }
            // On API 23 and later the platform light-status-bar flag is used. Below that, the two
            // reflection helpers are tried in turn, the second only when the first returns false.
            // This replaces the flags set earlier: SYSTEM_UI_FLAG_LAYOUT_STABLE is dropped and
            // full-screen layout is kept.
            if (mBaseConfig.getTextMode() != null && mBaseConfig.getTextMode() == BaseConfig.StatusBarTextMode.black) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    if (!flymeSetStatusBarLightMode(this, true)) {
                        miuiSetStatusBarLightMode(this, true);
                    }
                }
            }
        }
        // Created after the layout is set; every progress method and onDestroy depend on onCreate
        // having reached this line.
        mProgressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.cancel();
    }

    /**
     * Has an effect only on API 23 and later. true clears the light flag so the icons turn white;
     * false sets it so the icons turn dark.
     */
    public void setStatusBarTextColor(boolean white) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (white) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * The left view finishes the activity when clicked; the title view is stored so that
     * setupTitleView(String) can change its text later.
     */
    public void setupTitleView(int leftId, int titlteId, String title) {
        findViewById(leftId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTextView = findViewById(titlteId);
        mTitleTextView.setText(title);
    }

    public void setupTitleView(int leftId, int titlteId) {
        findViewById(leftId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTextView = findViewById(titlteId);
    }

    public void setupTitleView(int leftId) {
        findViewById(leftId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the text once without storing the view, so a later setupTitleView(String) call will not
     * update it.
     */
    public void setupTitleView(int titlteId, String title) {
        ((TextView) findViewById(titlteId)).setText(title);
    }

    /**
     * Does nothing unless an earlier overload has stored the title view.
     */
    public void setupTitleView(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void updateProgressDialogText(String text) {
        mProgressDialog.setMessage(text);
    }

    public void showProgressDialog(String text) {
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void showProgressDialog() {
        mProgressDialog.setMessage("处理中...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * 显示不可以取消的进度条
     */
    public void showUnCancleableProgressDialog() {
        mProgressDialog.setMessage("处理中...");
        // The showProgressDialog methods set cancelable back to true.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }


    public void hideProgressDialog() {
        mProgressDialog.hide();
    }

    /**
     * The show and hide helpers below ignore calls until this has found a view.
     */
    public void setupContentNull(int contentNullViewId) {
        mContentNullView = findViewById(contentNullViewId);
    }

    public void showContentNullHint() {
        if (mContentNullView != null) {
            mContentNullView.setVisibility(View.VISIBLE);
        }
    }

    public void hideContentNullHint() {
        if (mContentNullView != null) {
            mContentNullView.setVisibility(View.GONE);
        }
    }

    private void setupStatusBar(View statusBar, int statusBarHeight) {
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = statusBarHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            statusBar.setLayoutParams(params);
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度的像素值
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name. A missing resource gives id 0, and the method
        // then returns 0, which onCreate reads as "keep the default height".
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads a flag bit and a flags field of the window attributes by reflection, sets or clears
     * the bit, and reapplies the attributes. Any reflection failure is caught and reported as
     * false so that the caller can try the other helper.
     */
    private boolean flymeSetStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Reads a dark-mode flag from a vendor LayoutParams class and calls setExtraFlags(value, mask)
     * on the window. Passing the flag as both value and mask sets it; passing 0 with the flag as
     * mask clears it. If that fails, the method returns false at once. Otherwise it also sets the
     * platform light flag on API 23 and later, and a failure there does not change the result.
     */
    private boolean miuiSetStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
