/*
 * Shows a web page whose address, optional title and optional share data arrive as Intent extras,
 * with back navigation through page history, a close button, a progress bar and a share button.
 * initWebView configures the WebView, exposes this activity to page script as nativeMethod and
 * loads the address; the WebViewClient and WebClient then drive the progress bar and close button
 * as pages load. Page script may call pay, which opens UnifyPayActivity only while the page is on
 * the opened address's host, tracked in mPageHost. While alive the activity listens on EventBus
 * for WebviewActionEvent to reload; registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.dalmezo.edu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.event.WebviewActionEvent;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.opensdk.share.UnifyShareInterface;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseActivity {

    RelativeLayout mWebClose;
    RelativeLayout mShare;
    TextView mTitleText;
    WebView mWebview;
    ProgressBar mProgressBar;
    /**
     * 只在onCreate时初始化
     */
    UnifyShareInterface mUnifyShareInterface;
    /**
     * 是否加载成功
     */
    private boolean mIsLoadingSucess;
    /**
     * Address from the url extra; its host is what pay compares the current page's host against.
     */
    private String mWebURL;
    /** Host of the page on screen: only pages of the opened address's host may call pay. */
    private volatile String mPageHost;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_web, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_act_back).setOnClickListener(v -> {
            //返回键 能后退则回到上一个网页 否则关闭该页面
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
        });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mWebClose = findViewById(R.id.rl_act_close);
        mShare = findViewById(R.id.rl_act_share);
        mTitleText = (TextView) findViewById(R.id.tv_title_text);
        mWebview = (WebView) findViewById(R.id.wa_wv_webview);
        mProgressBar = findViewById(R.id.wa_pb_progress);
        EventBus.getDefault().register(this);
        //init var
        mWebURL = getIntent().getStringExtra("url");
        if (getIntent().hasExtra("title")) {
            mTitleText.setText(getIntent().getStringExtra("title"));
        }
        // The share button and share interface are set up only when a share extra is present;
        // otherwise the button is hidden and mUnifyShareInterface stays null.
        if (getIntent().hasExtra("share")) {
            mShare.setVisibility(View.VISIBLE);
            ShareDataEntity shareDataEntity = getIntent().getParcelableExtra("share");
            mUnifyShareInterface = new UnifyShareInterface(this)
                    .addAllPlatform()
                    .setShareDataEntity(shareDataEntity);
        } else {
            mShare.setVisibility(View.GONE);
        }
        //listener
        mWebClose.setOnClickListener(v -> finish());
        mShare.setOnClickListener(v -> mUnifyShareInterface.show());
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destroying the WebView keeps a reload event from reaching a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        mWebview.destroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebviewActionEvent event) {
        Log.d("debug_tag", "WebActivity-WebviewActionEvent : " + event.getAction());
        // 0: reload request
        if (event.getAction() == 0) {
            // Any other action value is only logged.
            mWebview.reload();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //webview与h5交互
        mWebview.addJavascriptInterface(this, "nativeMethod");
        // Set before the first load, so a pay call arriving before onPageStarted already compares
        // against the opened address's host.
        mPageHost = Uri.parse(mWebURL).getHost();
        mWebview.loadUrl(mWebURL);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading into this same view keeps followed links inside
                // this activity.
                view.loadUrl(url);// 使用当前WebView加载页面
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page updates the host that pay checks; for example, opening a.example
                // and then following a link to b.example makes pay ignore calls from b.example.
                mPageHost = Uri.parse(url).getHost();
                mIsLoadingSucess = false;//初始化
                // Clearing the flag above lets WebClient resume progress updates, which stop once
                // a page reaches 100.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Close shows only while there is history; without history the back control
                // already finishes the activity.
                if (view.canGoBack()) {
                    mWebClose.setVisibility(View.VISIBLE);
                } else {
                    mWebClose.setVisibility(View.INVISIBLE);
                }
            }
        });
        mWebview.setWebChromeClient(new WebClient());
    }

    @JavascriptInterface
    public void pay(String ids, String money) {
        // All three conditions must hold: non-empty ids and money, and the current page on the
        // opened address's host; otherwise the call is ignored. mPageHost is volatile, so this
        // read sees the host last written by onPageStarted.
        if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(money) && TextUtils.equals(mPageHost, Uri.parse(mWebURL).getHost())) {
            Intent intent = new Intent(this, UnifyPayActivity.class);
            intent.putExtra("id", ids);
            intent.putExtra("money", money);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键 能后退则回到上一个网页 否则关闭该页面
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
            // Back is consumed in both branches, so the default handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drives the progress bar: it follows progress until the page reports 100, then holds at 100
     * and hides 800 ms later. mIsLoadingSucess blocks further updates until onPageStarted clears
     * it.
     */
    private class WebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!mIsLoadingSucess) {
                mProgressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                mIsLoadingSucess = true;
                mProgressBar.setProgress(newProgress);
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, 800);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
