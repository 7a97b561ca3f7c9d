/*
 * Provides a title bar fragment with a back area, a title text, a function button and a status-bar
 * placeholder view, all inflated from one toolbar layout. onCreateView looks up the views and
 * wires their clicks to three optional listeners held in fields; the setters change the found
 * views, so they only work once onCreateView has run. The back area finishes the host activity
 * unless an ActivityBackListener is set, while the function button and status-bar view do nothing
 * without their listeners.
 */
package com.dalmezo.commlib.widget;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalmezo.commlib.R;

public class TitleFragment extends Fragment {
    /**
     * Placeholder at the top of the layout; hidden below API 19, clickable otherwise.
     */
    private View                      mTitleBarView;
    private RelativeLayout            mActivityBackLayout;
    private RelativeLayout            mFunLayout;
    private TextView                  mTitleTextView;
    private RelativeLayout            mTitleLayout;
    private FunctionBtnClickListener  mFunctionBtnClickListener;
    private ActivityBackListener      mActivityBackListener;
    private StatusBarClickListener    mStatusBarClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container supplies layout params only; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.include_toolbar, container, false);
        // Views are looked up before the view is returned; setters called before this point find
        // the fields still null.
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitleBarView = view.findViewById(R.id.v_inc_title_view);
        mActivityBackLayout = (RelativeLayout) view.findViewById(R.id.rl_inc_act_back);
        mFunLayout = (RelativeLayout) view.findViewById(R.id.rl_inc_fun_layout);
        mTitleTextView = (TextView) view.findViewById(R.id.tv_inc_act_title);
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.rv_inc_layout);
        // Below API 19 the placeholder is removed from layout with GONE and gets no click handler,
        // so a status bar listener never fires there.
        if (Build.VERSION.SDK_INT < 19) {
            mTitleBarView.setVisibility(View.GONE);
        }else{
            mTitleBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStatusBarClickListener != null)
                        mStatusBarClickListener.onStatusBarClick();
                }
            });
        }
        mActivityBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are read on click, so one added after the view exists still takes
                // effect; without one the host activity is finished.
                if(mActivityBackListener != null)
                    mActivityBackListener.onActivityBack();
                else
                    getActivity().finish();
            }
        });
        mFunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFunctionBtnClickListener!=null)
                    mFunctionBtnClickListener.onFunctionBtnClick();
            }
        });
    }

    //设置标题内容
    public void setTitleText(String title) {
        mTitleTextView.setText(title);
    }

    //设置标题背景颜色
    public void setBackgroudColor(int color) {
        mTitleLayout.setBackgroundColor(color);
    }

    //设置返回图标可不可见
    public void setBackIconVisible(int visible) {
        // visible takes a View constant such as View.VISIBLE, View.INVISIBLE or View.GONE, passed
        // straight to setVisibility.
        mActivityBackLayout.setVisibility(visible);
    }

    //修改返回图标
    public void setBackIcon(int iconId) {
        ((ImageView) mActivityBackLayout.findViewById(R.id.iv_inc_act_back_image)).setImageResource(iconId);
    }

    //设置功能按钮可不可见
    public void setFunVisible(int visible) {
        mFunLayout.setVisibility(visible);
    }

    //修改功能按钮图标
    public void setFunIcon(int iconId) {
        ((ImageView) mFunLayout.findViewById(R.id.iv_inc_fun_layout_image)).setImageResource(iconId);
    }

    //修改功能按钮文字
    public void setFunText(String text) {
        ((TextView) mFunLayout.findViewById(R.id.tv_inc_fun_layout_text)).setText(text);
    }

    //设置功能按钮点击事件
    public void addFunctionBtnClickListener(FunctionBtnClickListener linstener) {
        // Single slot; a later call replaces the listener and null makes the button do nothing.
        this.mFunctionBtnClickListener = linstener;
    }

    //设置返回按钮点击事件
    public void addActivityBackListener(ActivityBackListener linstener) {
        // A listener here replaces the default finish, so if the activity should still close, the
        // listener has to do it.
        this.mActivityBackListener = linstener;
    }

    //设置状态栏点击事件
    public void addStatusBarClickListener(StatusBarClickListener linstener) {
        this.mStatusBarClickListener = linstener;
    }


    public interface FunctionBtnClickListener{
        void onFunctionBtnClick();
    }
    public interface ActivityBackListener{
        void onActivityBack();
    }

    public interface StatusBarClickListener{
        void onStatusBarClick();
    }

}
