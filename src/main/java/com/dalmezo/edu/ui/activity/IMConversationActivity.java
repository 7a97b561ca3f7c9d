/*
 * Shows a conversation screen whose content area is resized to fit between the title bar and the
 * soft keyboard. onCreate reads the launching intent's data URI, so that URI must be non-null. It
 * then installs a global layout listener on the content layout, and the listener recomputes the
 * content height after every layout pass. The helper methods open the teacher info, group notice
 * and chat history screens, and each forwards the URI's targetId query parameter. finish posts a
 * refresh event for the message list when the change flag is set, clearing the flag first so the
 * event goes out once.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.widget.SimpleBottomDialog;
import com.dalmezo.commlib.widget.viewbottommenu.ViewBottomMenu;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.event.MsgListRefreshEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * IM会话界面
 */
@Deprecated
public class IMConversationActivity extends BaseActivity {
    private ViewBottomMenu mMenuDialog;
    private SimpleBottomDialog mMsgClearDialog;
    /**
     * Checked and reset in finish; when true, a MsgListRefreshEvent is posted so the message list
     * reloads.
     */
    private boolean mMessageChangeTag;
    private LinearLayout mContent;
    /**
     * Pixel heights: the display height, a fixed 22dp status bar allowance and a 50dp title bar;
     * the last two are subtracted from the window height when sizing the content area.
     */
    private int screenHeight, stateHeight, titlebarHeight;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_im_conversation,
                BaseConfig.StatusBarTextMode.black,
                R.id.v_status_bar
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back);

        mMessageChangeTag = false;
        getIntent().getData().getLastPathSegment().toUpperCase(Locale.US);

        mContent = (LinearLayout) findViewById(R.id.ll_ca_content);
        setupMenuDialog();
        setupMsgListChangeListener();

        //获取屏幕高度
        screenHeight = getScreenHeightPixels(this);
        // Converted once here so the layout listener, which runs on every pass, does no unit
        // conversion; at a density of 3 these give 66 and 150 px.
        stateHeight = (int) CommUtil.dp2Px(this, 22); //状态栏固定22dp
        titlebarHeight = (int) CommUtil.dp2Px(this, 50);
        controlKeyboardLayout(mContent, null);
    }

    private void setupMsgListChangeListener() {
    }

    private void setupMenuDialog() {
        RelativeLayout titleBarRight = (RelativeLayout) findViewById(R.id.rl_act_menu);
    }

    // 查看老师信息
    private void funTeacherInfo() {
        Intent intent = new Intent(this, IMTeacherInfoActivity.class);
        intent.putExtra("targetId", getIntent().getData().getQueryParameter("targetId"));
        startActivity(intent);
    }

    // 群通知
    private void funGroupNotice() {
        Intent intent = new Intent(this, IMGroupNoticeActivity.class);
        intent.putExtra("targetId", getIntent().getData().getQueryParameter("targetId"));
        startActivity(intent);
    }

    /**
     * 找到历史记录
     */
    private void funFindHistory(int type) {
        Intent intent = new Intent(this, IMFindChatHistoryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("targetId", getIntent().getData().getQueryParameter("targetId"));
        // Besides the type and target id, passes the current user's phone1 value under the key
        // userid.
        intent.putExtra("userid", App.getCurrentUser().getPhone1());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        if (mMessageChangeTag) {
            mMessageChangeTag = false;
            EventBus.getDefault().post(new MsgListRefreshEvent());
        }
        super.finish();
    }

    /**
     * 根据软键盘占用的高度，动态设置内容区域的高度
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener stays attached for the activity's life, so it reruns whenever the keyboard
        // shows or hides and the window relayouts.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Reused across callbacks so each layout pass fills the same Rect instead of
                    // allocating a new one.
                    private Rect r = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        //获取屏幕的高度
                        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                        //计算键盘的高度
                        int heightDifference = screenHeight - r.bottom;

                        // Worked example: a root view of 2000 px and a visible frame bottom of
                        // 1200 px give a keyboard height of 800; with a 150 px title bar and a 66
                        // px status bar the content gets 2000 - 150 - 800 - 66 = 984 px. With the
                        // keyboard hidden, the bottom equals the root height and the difference is
                        // 0.
                        ViewGroup.LayoutParams layoutParams = mContent.getLayoutParams();
                        int valueHeight = screenHeight - titlebarHeight
                                - heightDifference - stateHeight;
                        // requestLayout triggers another layout pass and so this callback again;
                        // changing the height only when it differs ends that cycle instead of
                        // relayouting forever.
                        if (valueHeight != layoutParams.height) {
                            //当键盘弹出时，重置内容部分底部布局的大小
                            layoutParams.height = valueHeight;
                            mContent.requestLayout();
                        }
                    }
                });
    }

    //获取屏幕高度
    public int getScreenHeightPixels(Context context) {
        // Reads the default display's metrics, so heightPixels is the display height in pixels,
        // which need not equal the decor view height the layout listener measures.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

}
