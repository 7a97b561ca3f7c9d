/*
 * Shows a list of menu items in a popup anchored below a view, and dims the host activity's window
 * while the popup is open. The constructor inflates the layout and attaches an adapter over an
 * item list, and the add methods append to that list and refresh the adapter. The popup is built
 * on the first show and reused after that, so the animation choice must be set before that first
 * show. dimBackground is read at each show and at each dismiss. A row click passes its position to
 * the listener, then closes the popup, and closing fades the window back to full opacity.
 */
package com.dalmezo.commlib.widget.viewbottommenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalmezo.commlib.R;
import com.dalmezo.commlib.util.CommUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewBottomMenu implements AdapterView.OnItemClickListener {

    /**
     * Must be an Activity, because dimming changes the alpha of its window.
     */
    private Activity mContext;
    private ListView mContentView;
    private PopupWindow mPopupWindow;
    private MenuAdapter mMenuAdapter;
    private View content;
    private List<MenuItem> menuItemList;
    /**
     * needAnimationStyle is read only when the popup is first built.
     */
    @SuppressWarnings("unused")
    private boolean showIcon = true, dimBackground = true, needAnimationStyle = true;
    private static final int DEFAULT_ANIM_STYLE = R.style.VBM_ANIM_STYLE;
    /**
     * Only a value above 0 is used; 0 or less selects DEFAULT_ANIM_STYLE.
     */
    private int animationStyle;
    /**
     * Dimmed window alpha: showing animates 1 to 0.75 over 240 ms, and dismissing animates 0.75
     * back to 1 over 300 ms.
     */
    private float alpha = 0.75f;

    public ViewBottomMenu(Activity context) {
        this.mContext = context;
        init();
    }

    private void init() {
        content = LayoutInflater.from(mContext).inflate(R.layout.vbm_popup_menu, null);
        mContentView = (ListView) content.findViewById(R.id.vbm_lv_content);

        // The add methods append here and then call notifyDataSetChanged, so the adapter redraws
        // its rows.
        menuItemList = new ArrayList<>();
        mMenuAdapter = new MenuAdapter(mContext, R.layout.vbm_item_popup_menu_list, menuItemList);
        mContentView.setAdapter(mMenuAdapter);
        mContentView.setOnItemClickListener(this);
    }

    /**
     * Creates a new popup on each call and stores it in mPopupWindow; it is called only while that
     * field is null.
     */
    private PopupWindow getPopupWindow() {
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(content);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is fixed at 142 dp, converted to pixels; the height follows the list.
        mPopupWindow.setWidth((int) CommUtil.dp2Px(mContext, 142f));
        if (needAnimationStyle)
            mPopupWindow.setAnimationStyle(animationStyle > 0 ? animationStyle : DEFAULT_ANIM_STYLE);
        // With focus, outside touch and a background drawable set, a touch outside the popup
        // closes it and runs the dismiss listener below.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the flag again at dismiss time, so the window returns to alpha 1 only if
                // the flag is still true.
                if (dimBackground)
                    setBackgroundAlpha(alpha, 1f, 300);
            }
        });
        return mPopupWindow;
    }


    // ---------------------- begin builder -----------------------

    public ViewBottomMenu showIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public ViewBottomMenu addMenuItem(MenuItem menuItem) {
        menuItemList.add(menuItem);
        mMenuAdapter.notifyDataSetChanged();
        return this;
    }

    public ViewBottomMenu addMenuList(List<MenuItem> menuItemList) {
        // An empty list returns without a refresh; a null list throws at isEmpty.
        if (menuItemList.isEmpty())
            return this;
        this.menuItemList.addAll(menuItemList);
        mMenuAdapter.notifyDataSetChanged();
        return this;
    }

    public ViewBottomMenu dimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        return this;
    }

    public ViewBottomMenu needAnimationStyle(boolean needAnimationStyle) {
        this.needAnimationStyle = needAnimationStyle;
        return this;
    }

    /**
     * Receives the clicked row's index, which matches the order in which items were added.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    private OnMenuItemClickListener mOnMenuItemClickListener;

    public ViewBottomMenu setOnMenuItemClickListener(OnMenuItemClickListener mOnMenuItemClickListener) {
        this.mOnMenuItemClickListener = mOnMenuItemClickListener;
        return this;
    }

    // ---------------------- end builder -----------------------

    public ViewBottomMenu showAsDropDown(View view) {
        return showAsDropDown(view, 0, 0);
    }

    public ViewBottomMenu showAsDropDown(View attachView, int xOff, int yOff) {
        // Later calls reuse the same popup and content view.
        if (mPopupWindow == null)
            getPopupWindow();
        mPopupWindow.showAsDropDown(attachView, xOff, yOff);

        if (dimBackground)
            setBackgroundAlpha(1f, alpha, 240);

        return this;
    }

    /**
     * Animates the window alpha from start to end, writing each frame's value into the same
     * LayoutParams and reapplying it. For example, 1f to 0.75f over 240 ms.
     */
    private void setBackgroundAlpha(float start, float end, int duration) {
        final WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                mContext.getWindow().setAttributes(lp);
            }
        });
        // Start animating
        va.start();
    }

    public void dismiss() {
        // Does nothing if the popup was never built or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before the popup closes; with no listener set, a click only closes the
        // popup.
        if (mOnMenuItemClickListener != null)
            mOnMenuItemClickListener.onMenuItemClick(position);
        dismiss();
    }
}
