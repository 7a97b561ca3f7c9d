/*
 * Shows a DialogPlus dialog that lists the share targets turned on through the add*Platform calls,
 * and shares the current page data to the app the user picks. Callers chain the add methods,
 * setShareDataEntity and setOnUnifyShareListener, then call show. The first show builds the entry
 * list and grid adapter from the platform flags. A tap goes to MyOnItemClickListener, which checks
 * that the target app is installed, branches on the entry's action code to shareToWX, shareToWB or
 * shareToQQ, and then closes the dialog. For WX and WB, an http icon is first fetched as a Bitmap
 * through Glide, with onLoadBitmap marking the start and end of that fetch.
 */
package com.dalmezo.edu.opensdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalmezo.edu.R;
import com.dalmezo.edu.opensdk.QQOpenAPI;
import com.dalmezo.edu.opensdk.WXOpenAPI;
import com.dalmezo.edu.opensdk.WeiboOpenAPI;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc  : 统一分享接口
 * </pre>
 */

public class UnifyShareInterface {
    /**
     * Host activity; the share methods check isDestroyed on it, and it is also used for inflation,
     * Glide and the package lookup.
     */
    private Activity mContext;
    /**
     * Built once by setup and never rebuilt; its positions match the adapter's rows, so the click
     * listener looks up entries by position.
     */
    private List<ShareEntity> mShareEntityList;
    private OnUnifyShareListener mOnUnifyShareListener;
    /**
     * Only the first run of setup reads the platform flags, so turning a platform on after the
     * first show does not change the list.
     */
    private boolean mWxPlatformEnable;
    private boolean mQqPlatformEnable;
    private boolean mWbPlatformEnable;
    private MyAdapter mMyAdapter;
    private DialogPlus mDialogPlus;
    private RecyclerView mRecyclerView;
    private WXOpenAPI mWXOpenAPI;
    private WeiboOpenAPI mWeiboOpenAPI;
    /**
     * Holds the title, description, page URL and icon read when an entry is tapped; it must be set
     * before the user taps, because the share methods call it directly.
     */
    private ShareDataEntity mShareDataEntity;

    /**
     * Builds the dialog view at once; no platform is on until an add method is called.
     */
    public UnifyShareInterface(Activity context) {
        this.mContext = context;
        mWXOpenAPI = new WXOpenAPI(mContext);
        mWeiboOpenAPI = new WeiboOpenAPI(mContext);
        initView();
    }

    private void initView() {
        // Inflated with no parent, then given to DialogPlus as its content holder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        mDialogPlus = DialogPlus.newDialog(mContext)
                .setContentBackgroundResource(R.color.colorDialogplusNomal)
                .setContentHolder(new ViewHolder(view))
                .create();

        // The grid has no layout manager or adapter until setup runs on the first show.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.sd_rv_content);
        //设置取消事件
        view.findViewById(R.id.sd_tv_cacel).setOnClickListener(v -> dismiss());
    }

    /**
     * setup must run before the dialog appears so the grid is filled; later calls reuse the same
     * list and adapter.
     */
    public void show() {
        setup();
        mDialogPlus.show();
    }

    /**
     * 根据已启用的平台初始化分享列表和适配器
     */
    private void setup() {
        //初始化 mShareEntityList
        if (mShareEntityList == null) {
            // The order of the adds sets the grid order: the WX pair, then WB, then the QQ pair.
            // The third argument is the action code that onItemClick branches on. For example,
            // addWBPlatform alone gives one entry with code 2 at position 0.
            mShareEntityList = new ArrayList<>();
            if (mWxPlatformEnable) {
                mShareEntityList.add(new ShareEntity(R.mipmap.ic_share_wechat, "微信", 0));
                mShareEntityList.add(new ShareEntity(R.mipmap.ic_share_moments, "朋友圈", 1));
            }
            if (mWbPlatformEnable) {
                mShareEntityList.add(new ShareEntity(R.mipmap.ic_share_weibo, "微博", 2));
            }
            if (mQqPlatformEnable) {
                mShareEntityList.add(new ShareEntity(R.mipmap.ic_share_qq, "QQ", 3));
                mShareEntityList.add(new ShareEntity(R.mipmap.ic_share_qzone, "QQ空间", 4));
            }
        }
        //初始化 mMyAdapter
        if (mShareEntityList.size() > 0 && mMyAdapter == null) {
            // If no platform was turned on, the list stays empty and no adapter is attached.
            // Because the list is not rebuilt, later shows also stay empty.
            mMyAdapter = new MyAdapter(mContext, R.layout.item_dialog_share, mShareEntityList);
            mMyAdapter.setOnItemClickListener(new MyOnItemClickListener());
            // The span count equals the entry count, so all entries sit in one row; with every
            // platform turned on that is 5 columns.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mShareEntityList.size()));
            mRecyclerView.setAdapter(mMyAdapter);
        }
    }


    /**
     * 隐藏 Dialog
     */
    public void dismiss() {
        mDialogPlus.dismiss();
    }


    /**
     * 设置分享的事件
     *
     * @param onUnifyShareListener
     */
    public UnifyShareInterface setOnUnifyShareListener(OnUnifyShareListener onUnifyShareListener) {
        this.mOnUnifyShareListener = onUnifyShareListener;
        return this;
    }

    public UnifyShareInterface addAllPlatform() {
        this.mWxPlatformEnable = true;
        this.mQqPlatformEnable = true;
        this.mWbPlatformEnable = true;
        return this;
    }

    public UnifyShareInterface addWXPlatform() {
        this.mWxPlatformEnable = true;
        return this;
    }

    public UnifyShareInterface addQQPlatform() {
        this.mQqPlatformEnable = true;
        return this;
    }

    public UnifyShareInterface addWBPlatform() {
        this.mWbPlatformEnable = true;
        return this;
    }


    public UnifyShareInterface setShareDataEntity(ShareDataEntity shareDataEntity) {
        this.mShareDataEntity = shareDataEntity;
        return this;
    }


    /**
     * action goes straight to mWXOpenAPI.shareUrl, and loadBitmap2Share also uses it as its switch
     * key; the click listener passes 0 for the 微信 entry and 1 for the 朋友圈 entry.
     */
    private void shareToWX(int action) {
        //微信和朋友圈 默认加载网络图片
        if (mContext == null || mContext.isDestroyed()) {
            return;
        }
        // startsWith("http") also accepts https URLs. Any other icon, or no icon, shares at once
        // with a null image and without calling onLoadBitmap.
        if (!TextUtils.isEmpty(mShareDataEntity.getIcon()) && mShareDataEntity.getIcon().startsWith("http")) {
            loadBitmap2Share(mShareDataEntity.getIcon(), action);
        } else {
            mWXOpenAPI.shareUrl(
                    mShareDataEntity.getTitle(),
                    mShareDataEntity.getDescription(),
                    mShareDataEntity.getWebpageUrl(),
                    null,
                    action
            );
        }
    }

    /**
     * QQ gets the icon string as it is, with no Glide fetch, so onLoadBitmap is never called for
     * QQ; 0 comes from the QQ entry and 1 from the QQ空间 entry.
     */
    private void shareToQQ(int action) {
        if (mContext == null || mContext.isDestroyed()) {
            return;
        }
        QQOpenAPI.getInstance().shareUrl(
                mContext,
                mShareDataEntity.getTitle(),
                mShareDataEntity.getDescription(),
                mShareDataEntity.getWebpageUrl(),
                mShareDataEntity.getIcon(),
                action
        );
    }

    /**
     * Passes the fixed code 2, the same value the WB entry carries, so the switch in
     * loadBitmap2Share sends the result to mWeiboOpenAPI.
     */
    private void shareToWB() {
        if (mContext == null || mContext.isDestroyed()) {
            return;
        }
        if (!TextUtils.isEmpty(mShareDataEntity.getIcon()) && mShareDataEntity.getIcon().startsWith("http")) {
            loadBitmap2Share(mShareDataEntity.getIcon(), 2);
        } else {
            mWeiboOpenAPI.shareUrl(
                    mShareDataEntity.getTitle(),
                    mShareDataEntity.getDescription(),
                    mShareDataEntity.getWebpageUrl(),
                    null
            );
        }
    }

    /**
     * 通过 Glide 获取 Bitmap ：微信 微博
     */
    private void loadBitmap2Share(String uri, int action) {
        // Loading is signalled before the request starts. The callbacks below signal the end, and
        // mFinished stops a later clear from ending it a second time.
        if (mOnUnifyShareListener != null) {
            mOnUnifyShareListener.onLoadBitmap(true);
        }
        // The request is tied to the activity through Glide.with, which rejects a destroyed
        // activity; that is why each caller checks isDestroyed first.
        Glide.with(mContext)
                .asBitmap()
                .load(uri)
                .into(new SimpleTarget<Bitmap>() {
                    // Set once the load succeeds or fails, so a clear that Glide issues afterwards
                    // does not share a second time.
                    private boolean mFinished;
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mFinished = true;
                        if (mOnUnifyShareListener != null) {
                            mOnUnifyShareListener.onLoadBitmap(false);
                        }
                        // Actions 0 and 1 send the fetched bitmap to WX and action 2 sends it to
                        // WB; any other value shares nothing but has already turned loading off.
                        switch (action) {
                            case 0:
                                mWXOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        resource,
                                        0
                                );
                                break;
                            case 1:
                                mWXOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        resource,
                                        1
                                );
                                break;
                            case 2:

                                mWeiboOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        resource
                                );
                                break;
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed fetch still shares, just without an image, so a bad icon URL
                        // never blocks the share.
                        mFinished = true;
                        if (mOnUnifyShareListener != null) {
                            mOnUnifyShareListener.onLoadBitmap(false);
                        }
                        switch (action) {
                            //返回图片失败 就直接share URL
                            case 0:
                                mWXOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        null,
                                        0
                                );
                                break;
                            case 1:
                                mWXOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        null,
                                        1
                                );
                                break;
                            case 2:

                                mWeiboOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        null
                                );
                                break;
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // Only calls the superclass; the loading signal was already raised before
                        // the request.
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        // A clear after success or failure is the normal release of the target and
                        // must not share again.
                        if (mFinished) {
                            return;
                        }
                        if (mOnUnifyShareListener != null) {
                            mOnUnifyShareListener.onLoadBitmap(false);
                        }
                        // A load cleared before it finished also turns the loading indicator off
                        // and shares without an image.
                        switch (action) {
                            //没有图片 就直接share URL
                            case 0:
                                mWXOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        null,
                                        0
                                );
                                break;
                            case 1:
                                mWXOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        null,
                                        1
                                );
                                break;
                            case 2:

                                mWeiboOpenAPI.shareUrl(
                                        mShareDataEntity.getTitle(),
                                        mShareDataEntity.getDescription(),
                                        mShareDataEntity.getWebpageUrl(),
                                        null
                                );
                                break;
                        }
                    }
                });
    }

    /**
     * 检测 PackInfo
     *
     * @param context     the context
     * @param packageName the package name
     * @return the boolean
     */
    private boolean checkPackInfo(Context context, String packageName) {
        // Flag 0 asks for no extra package details. A missing package throws
        // NameNotFoundException, which leaves packageInfo null and gives false.
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * 自定义 适配器
     */
    class MyAdapter extends CommonAdapter<ShareEntity> {

        public MyAdapter(Context context, int layoutId, List<ShareEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, ShareEntity item, int position) {
            // Binds only the icon and the label; the action code stays on the entity for the click
            // listener.
            viewHolder.setImageResource(R.id.dsi_iv_icon, item.icon)
                    .setText(R.id.dsi_iv_text, item.text);

        }
    }

    /**
     * One grid entry: a drawable resource, a label, and the action code that picks the target app
     * and the share mode.
     */
    class ShareEntity {
        int icon;
        String text;
        int action;

        public ShareEntity(int icon, String text, int action) {
            this.icon = icon;
            this.text = text;
            this.action = action;
        }
    }

    /**
     * 分享列表项点击事件
     */
    class MyOnItemClickListener implements MultiItemTypeAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            try {
                // position indexes the same list the adapter shows, so it gives the tapped entry.
                int action = mShareEntityList.get(position).action;
                switch (action) {
                    case 0:
                        // Each case first checks that the target app's package is installed; if it
                        // is not, onError gets a message and no share starts.
                        if (checkPackInfo(mContext, "com.tencent.mm")) {
                            shareToWX(0);
                        } else {
                            if (mOnUnifyShareListener != null) {
                                mOnUnifyShareListener.onError("请先安装微信");
                            }
                        }
                        break;
                    case 1:
                        if (checkPackInfo(mContext, "com.tencent.mm")) {
                            shareToWX(1);
                        } else {
                            if (mOnUnifyShareListener != null) {
                                mOnUnifyShareListener.onError("请先安装微信");
                            }
                        }
                        break;
                    case 2:
                        if (checkPackInfo(mContext, "com.sina.weibo")) {
                            shareToWB();
                        } else {
                            if (mOnUnifyShareListener != null) {
                                mOnUnifyShareListener.onError("请先安装微博");
                            }
                        }
                        break;
                    case 3:
                        if (checkPackInfo(mContext, "com.tencent.mobileqq")) {
                            shareToQQ(0);
                        } else {
                            if (mOnUnifyShareListener != null) {
                                mOnUnifyShareListener.onError("请先安装QQ");
                            }
                        }
                        break;
                    case 4:
                        if (checkPackInfo(mContext, "com.tencent.mobileqq")) {
                            shareToQQ(1);
                        } else {
                            if (mOnUnifyShareListener != null) {
                                mOnUnifyShareListener.onError("请先安装QQ");
                            }
                        }
                        break;
                }
                // Runs after a share and after a not-installed message alike; an image fetch for
                // WX or WB goes on after the dialog closes. An exception inside the try skips this
                // call, so the dialog stays open and the error is dropped without notice.
                dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            // Returning false leaves long presses unhandled.
            return false;
        }
    }

    /**
     * Callbacks for the host: onLoadBitmap(true) then onLoadBitmap(false) mark the start and end
     * of an image fetch, and onError reports a missing app.
     */
    public interface OnUnifyShareListener {

        void onLoadBitmap(boolean on);

        void onError(String errorMsg);
    }
}
