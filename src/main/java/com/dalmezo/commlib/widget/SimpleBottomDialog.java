/*
 * Builds a DialogPlus bottom sheet with a title, a confirm button and a cancel button. The
 * constructor inflates the layout and creates the dialog at once; the chained setters then change
 * texts, listeners and the auto-dismiss flag, which the click handlers read when a button is
 * tapped. Without a listener either button just closes the sheet; with one, the cancel button
 * leaves closing to the listener, and the confirm button closes after its listener only when
 * setPositiveClickedAotuDismiss(true) was called.
 */
package com.dalmezo.commlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.commlib.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class SimpleBottomDialog {

    private Context                   mContext;
    private DialogPlus                mDialogPlus;
    private PositiveClickListener     mPositiveClickListener;
    private NegativeClickListener     mNegativeClickListener;
    /**
     * Affects only the confirm button, and only while a confirm listener is set.
     */
    private boolean                   mAotuDismissFlag;
    private TextView                  mTitleText;
    private TextView                  mPositive;
    private TextView                  mNegative;


    public SimpleBottomDialog(Context context) {
        this.mContext = context;
        this.mAotuDismissFlag = false;
        initView();
    }

    //初始化布局，未设置监听时点击确认或取消都会关闭窗口
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_buttom_simple, null);
        mDialogPlus = DialogPlus.newDialog(mContext)
                .setContentBackgroundResource(R.color.colorDialogplusNomal)
                .setContentHolder(new ViewHolder(view))
                .create();

        mPositive = (TextView) view.findViewById(R.id.btn_sbd_confirm);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before any dismiss, so it sees the sheet still showing.
                if(mPositiveClickListener != null) {
                    mPositiveClickListener.onPositiveClick();
                    if(mAotuDismissFlag){
                        mDialogPlus.dismiss();
                    }
                }else {
                    mDialogPlus.dismiss();
                }
            }
        });

        mNegative = (TextView) view.findViewById(R.id.btn_sbd_cancle);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the sheet stays open unless the listener calls dismiss.
                if(mNegativeClickListener != null)
                    mNegativeClickListener.onNegativeClick();
                else
                    mDialogPlus.dismiss();
            }
        });

        mTitleText = (TextView) view.findViewById(R.id.tv_sbd_title);

    }

    public void show() {
        mDialogPlus.show();
    }

    public void dismiss() {
        mDialogPlus.dismiss();
    }
    
    //添加确认按钮事件监听
    public SimpleBottomDialog setPositiveClickListener(PositiveClickListener listener) {
        // One listener slot; a new call replaces the old one, and null brings back the
        // close-on-click default.
        if(mDialogPlus != null)
            mPositiveClickListener = listener;
        return this;
    }
    
    //添加取消按钮事件监听
    public SimpleBottomDialog setNegativeClickListener(NegativeClickListener listener) {
        if(mDialogPlus != null)
            mNegativeClickListener = listener;
        return this;
    }

    //设置窗口标题
    public SimpleBottomDialog setTitle(String title) {
        if (mDialogPlus != null)
            mTitleText.setText(title);
        return this;
    }

    //设置确认按钮文本
    public SimpleBottomDialog setPositiveText(String postiveText) {
        if (mDialogPlus != null)
            mPositive.setText(postiveText);
        return this;
    }

    //设置取消按钮文本
    public SimpleBottomDialog setNegativeText(String negativeText) {
        if (mDialogPlus != null)
            mNegative.setText(negativeText);
        return this;
    }

    //点击确认按钮关闭窗口，默认为false,仅在监听对象不为空有效
    public SimpleBottomDialog setPositiveClickedAotuDismiss(boolean isDismiss) {
        // e.g. with a listener and true, a confirm tap calls onPositiveClick and then closes; with
        // false it only calls onPositiveClick.
        if (mDialogPlus != null)
            mAotuDismissFlag = isDismiss;
        return this;
    }

    public interface PositiveClickListener {
        void onPositiveClick();
    }

    public interface NegativeClickListener {
        void onNegativeClick();
    }



    private int what;
    private int obj;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getObj() {
        return obj;
    }

    public void setObj(int obj) {
        this.obj = obj;
    }


}
