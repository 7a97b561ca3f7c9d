/*
 * Builds a bottom sheet with an optional title row, a list of text items and a cancel button,
 * using DialogPlus for the sheet and a CommonAdapter for the rows. The constructor inflates the
 * layout and creates the dialog at once, so the chained setters only change views and fields, and
 * show can be called any time after construction. Row clicks read the current listener, tag and
 * auto-dismiss flag at click time, so setting them before or after setItems gives the same
 * behaviour.
 */
package com.dalmezo.commlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmezo.commlib.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.zhy.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class BottomItemsDialog {

    private Context                 mContext;
    private DialogPlus              mDialogPlus;
    private BottomItemsClickListener mBottomItemsClickListener;
    private BottomCancleClickListener mBottomCancleClickListener;
    private LinearLayout            mTitleLayout;
    private TextView                mTitleText;
    private ListView                mDialogList;
    private List<String>            mStringLists;
    /**
     * When true, a row click dismisses the sheet after the item listener runs; it starts false, so
     * rows leave the sheet open unless this is set.
     */
    private boolean                 mAotuDismissFlag;
    /**
     * Passed back with every item click so one listener can tell several item sets apart; it
     * starts as an empty string.
     */
    private String                  mTag;


    public BottomItemsDialog(Context context) {
        this.mContext = context;
        mAotuDismissFlag = false;
        mStringLists = new ArrayList<>();
        mTag = "";
        initView();
    }

    //初始化布局，未设置取消监听时点击取消会关闭窗口
    private void initView() {
        // Inflated with no parent because DialogPlus hosts the view through its ViewHolder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_buttom_items, null);
        mDialogPlus = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setContentBackgroundResource(R.color.colorDialogplusNomal)
                .create();
        TextView mCancle = (TextView) view.findViewById(R.id.btn_bid_cancle);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener set, only the listener runs and the sheet stays open
                // unless the listener calls dismiss; with none, the sheet closes.
                if (mBottomCancleClickListener != null) {
                    mBottomCancleClickListener.onCancleClick();
                } else {
                    mDialogPlus.dismiss();
                }
            }
        });

        mTitleLayout = (LinearLayout) view.findViewById(R.id.ll_bid_title_layout);
        mTitleText = (TextView) view.findViewById(R.id.tv_bid_title);

        mDialogList = (ListView) view.findViewById(R.id.lv_bid_content);

    }

    //设置title
    public BottomItemsDialog setTitle(String titleString) {
        if (mDialogPlus != null) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleText.setText(titleString);
        }
        return this;
    }

    //设置item条目
    public BottomItemsDialog setItems(List<String> items) {
        if (mDialogPlus != null) {
            // Items are copied into the dialog's own list, so later changes to the caller's list
            // don't show; a null list throws from addAll. A new adapter replaces the old rows on
            // every call.
            mStringLists.clear();
            mStringLists.addAll(items);
            MyAdapter mMyAdapter = new MyAdapter(mContext, R.layout.dialog_buttom_items_text, mStringLists);
            mDialogList.setAdapter(mMyAdapter);
        }
        return this;
    }

    public BottomItemsDialog setItemsTag(String tag) {
        if (mDialogPlus != null) {
            // Only the tag changes; rows already shown pick it up because the click handler reads
            // mTag when tapped.
            this.mTag = tag;
        }
        return this;
    }

    //设置item条目和其Tag（用于一个界面多种需要区分的样式）
    public BottomItemsDialog setItems(List<String> items, String tag) {
        if (mDialogPlus != null) {
            // Same as setItems(items) but stores the tag too; e.g. setItems(list, "sex") makes a
            // tap on the second row report (1, "sex").
            this.mTag = tag;
            mStringLists.clear();
            mStringLists.addAll(items);
            MyAdapter mMyAdapter = new MyAdapter(mContext, R.layout.dialog_buttom_items_text, mStringLists);
            mDialogList.setAdapter(mMyAdapter);
        }
        return this;
    }

    //设置item点击事件
    public BottomItemsDialog addBottomItemsClickListener(BottomItemsClickListener listener) {
        if(mDialogPlus != null){
            // One listener slot; a later call replaces the earlier listener, and null turns item
            // callbacks off.
            mBottomItemsClickListener = listener;
        }
        return this;
    }

    //设置取消项点击事件
    public BottomItemsDialog addBottomCancleClickListener(BottomCancleClickListener listener) {
        if(mDialogPlus != null){
            mBottomCancleClickListener = listener;
        }
        return this;
    }

    //设置选项点击后自动关闭布局，默认为false
    public BottomItemsDialog setItemClickedAotuDismiss(boolean aotuDismiss) {
        if(mDialogPlus != null){
            mAotuDismissFlag = aotuDismiss;
        }
        return this;
    }

    public void show() {
        mDialogPlus.show();
    }

    public void dismiss() {
        mDialogPlus.dismiss();
    }


    /**
     * Binds each string to the row's text view and attaches a click handler that captures that
     * row's position.
     */
    class MyAdapter extends CommonAdapter<String> {
        public MyAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, String s, final int position) {
            holder.setText(R.id.btn_bid_items_text, s).setOnClickListener(R.id.btn_bid_items_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first and the dismiss after, so the listener sees the
                    // sheet still showing.
                    if (mBottomItemsClickListener != null) {
                        mBottomItemsClickListener.onItemClick(position, mTag);
                    }
                    if (mAotuDismissFlag) {
                        mDialogPlus.dismiss();
                    }
                }
            });

        }
    }


    public interface BottomItemsClickListener {
        /**
         * position is the zero-based index in the list last passed to setItems.
         */
        void onItemClick(int position, String tag);
    }

    /**
     * 与 BottomItemsClickListener 相同，第二个参数为 setItemsTag 设置的标记
     */
    public interface OnBottomItemsClickListener extends BottomItemsClickListener {
    }

    public interface BottomCancleClickListener {
        void onCancleClick();
    }

}
