/*
 * Tests of the app's share sheet and its WeChat Pay and Alipay flows, run under Robolectric
 * against StandinServer. Other apps exist only as package records that install() puts into the
 * shadow package manager. What the app sends them is read back as the intents it starts, which
 * sentTo() takes off the shadow application's started-activity queue. For pay, the test plays
 * WeChat's part twice: it reads the PayReq the app sent, then wechatAnswers() hands a PayResp to
 * WXPayEntryActivity, and payResult() waits for the order query that follows. sentTo(),
 * wechatAnswers() and nextActivity() all take intents off that one queue, so each test must take
 * them in the order the app starts them.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.PictbookInfoActivity;
import com.dalmezo.edu.ui.activity.SalesPromotionActivity;
import com.dalmezo.edu.ui.activity.UnifyPayActivity;
import com.dalmezo.edu.ui.activity.UnifyPayResultActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.edu.wxapi.WXPayEntryActivity;
import com.dalmezo.standin.StandinServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Sharing a link to WeChat, Moments, Weibo, QQ and Qzone, and paying an order by WeChat Pay or Alipay.
 */
public class SharePayTest extends AppTestBase {

    /**
     * Package name used both for the installed WeChat record and for matching the intents sentTo()
     * looks for.
     */
    private static final String WECHAT = "com.tencent.mm";

    /** Installs an app on the device; WeChat as WeChat ships: its signature and its pay entry. */
    private void install(String pkg) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // Weibo and QQ get a bare record with no signature or meta-data; only this branch adds
        // them.
        if (pkg.equals(WECHAT)) {
            // Read by reflection from the SDK's own WXApiImplComm, so the installed record carries
            // exactly the signature that SDK class holds for WeChat.
            Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            sig.setAccessible(true);
            p.signatures = new Signature[]{new Signature((String) sig.get(null))};
            p.applicationInfo.metaData = new Bundle();
            // The pay tests install WeChat through this branch before the app sends its PayReq, so
            // this pay-entry meta-data is present for them.
            p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.OrderHandler");
        }
        // Without this record the share tests expect the install-first toasts instead of an
        // intent.
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /** The next screen the app opened in another app. */
    private Intent sentTo(String pkg) {
        // One-element array so the lambda can hand the found intent out.
        Intent[] found = new Intent[1];
        waitUntil("an intent to " + pkg, () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            // Intents for other packages are taken off the queue and dropped, so a later
            // nextActivity() or sentTo() never sees them. An intent with a component is matched by
            // that component's package, one without by its explicit package. Example: if the app
            // started WebActivity and then WeChat, sentTo(WECHAT) discards the WebActivity intent
            // and returns the WeChat one.
            while (i != null && !pkg.equals(i.getComponent() != null ? i.getComponent().getPackageName() : i.getPackage())) {
                i = shadowOf(app()).getNextStartedActivity();
            }
            // False while nothing matches, so waitUntil polls again.
            return (found[0] = i) != null;
        });
        return found[0];
    }

    /** Shows the share sheet and taps the platform at this position. */
    private void tapShareItem(Activity a, int position) {
        RecyclerView[] sheet = new RecyclerView[1];
        waitUntil("share sheet", () -> {
            RecyclerView grid = sheet[0] = a.findViewById(R.id.sd_rv_content);
            if (grid == null) return false;
            // RecyclerView only creates view holders after a measure and layout pass, so each poll
            // lays the grid out at a fixed 1080x400 until the holder for this position exists; a
            // position that never fits in that area is never found.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 400);
            return grid.findViewHolderForAdapterPosition(position) != null;
        });
        sheet[0].findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Id 1 and the name "The Cat" are what the share test expects back in the title and the
     * .../Page/Book/1 link; the cover URL is what becomes the thumbnail.
     */
    private PictbookInfoActivity openBook() {
        PictbookInfoEntity book = new PictbookInfoEntity();
        book.setId(1);
        book.setName("The Cat");
        book.setImageurl("http://api.example/files/img/book1.png");
        Intent intent = new Intent(app(), PictbookInfoActivity.class).putExtra("pictbook", book);
        return Robolectric.buildActivity(PictbookInfoActivity.class, intent).setup().get();
    }

    /** Logs in, taps the first banner of the message tab and returns the web page it opens. */
    private WebActivity openBannerPage() {
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_message);
        ViewGroup banner = main.findViewById(R.id.mf_cb_banner);
        ViewPager pager = null;
        // Takes the ViewPager child of the banner container; with several, the last one wins.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) pager = (ViewPager) banner.getChildAt(i);
        }
        // Final copy so the lambda can use it.
        ViewPager pages = pager;
        View decor = main.getWindow().getDecorView();
        waitUntil("banner pages", () -> {
            // The whole window is laid out at 1080x1920 on each poll so the pager attaches its
            // pages; the wait ends once the adapter reports exactly 2 banners and one page view
            // exists.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return pages.getAdapter() != null && pages.getAdapter().getCount() == 2 && pages.getChildCount() > 0;
        });
        pages.getChildAt(0).performClick();
        return nextActivity(WebActivity.class);
    }

    private static ShadowWebView web(WebActivity a) {
        // getView() of the com.tencent.smtt.sdk.WebView is here an android.webkit.WebView, which
        // ShadowWebView can wrap to report JavaScript interfaces and reloads.
        return shadowOf((android.webkit.WebView) ((WebView) a.findViewById(R.id.wa_wv_webview)).getView());
    }

    /** From the banner's page, the page's pay button (its JavaScript calls nativeMethod.pay) opens the pay screen. */
    private UnifyPayActivity payFromBannerPage(WebActivity page) {
        // The object registered under "nativeMethod" is the WebActivity itself, so pay() is called
        // directly on the test thread rather than from a script.
        WebActivity js = (WebActivity) web(page).getJavascriptInterface("nativeMethod");
        js.pay("1", "0.01");
        return nextActivity(UnifyPayActivity.class);
    }

    /** Delivers WeChat's answer to the app's pay entry, as WeChat does after the user pays or cancels. */
    private void wechatAnswers(int errCode) {
        // The tests send 0 for a completed payment and -2 for a cancel.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // Adds the token entry that messages from WeChat carry beside the response fields.
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        // send() starts an activity in this app aimed at WXPayEntryActivity. The next line takes
        // whatever intent comes first, so any earlier one must already be gone; the tests call
        // sentTo(WECHAT) before this.
        MMessageActV2.send(app(), args);
        Intent toApp = shadowOf(app()).getNextStartedActivity();
        // The entry activity is created with WeChat's answer as its intent.
        Robolectric.buildActivity(WXPayEntryActivity.class, toApp).setup();
    }

    /** The result screen the app opens once the server has answered its order query (asked 1 s after WeChat's answer). */
    private UnifyPayResultActivity payResult() {
        // Each poll advances the main looper by 200 ms, so the query delayed 1 s runs after about
        // five polls; peek leaves the result screen's intent for nextActivity().
        waitUntil("order query answer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        return nextActivity(UnifyPayResultActivity.class);
    }

    /** Test-only: marks the order paid in the stand-in's store, as the pay gateway's notice to the server would. */
    @SuppressWarnings("unchecked")
    private static void markPaid(String outTradeNo) throws Exception {
        // StandinServer's private "data" map, reached by reflection; its "orders" list holds one
        // map per order.
        Field f = StandinServer.class.getDeclaredField("data");
        f.setAccessible(true);
        for (Map<String, Object> o : (List<Map<String, Object>>) ((Map<String, Object>) f.get(StandinServer.current())).get("orders")) {
            // Every order with this number is marked; an unknown number changes nothing. This must
            // run before wechatAnswers(0) so the query finds the order paid.
            if (outTradeNo.equals(o.get("outTradeNo"))) o.put("paid", true);
        }
    }

    // ------------------------------------------------------------------ share

    @Test
    public void bookShareSendsTheLinkToWeChatAndMoments() throws Exception {
        // Without WeChat installed the share shows the install toast instead of sending.
        install(WECHAT);
        loginToMain();
        PictbookInfoActivity info = openBook();
        click(info, R.id.pbia_iv_share);
        // Position 0 is the WeChat chat; position 1 below is Moments.
        tapShareItem(info, 0);
        // Rebuilt from the intent's extras, as WeChat would read them.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentTo(WECHAT).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("我在读英文绘本《The Cat》", req.message.title);
        assertEquals("http://api.example/Page/Book/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData); // the book's cover, downloaded by Glide

        click(info, R.id.pbia_iv_share);
        tapShareItem(info, 1);
        req = new SendMessageToWX.Req(sentTo(WECHAT).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void closingTheBookAfterAShareSendsNoSecondShare() throws Exception {
        install(WECHAT);
        loginToMain();
        PictbookInfoEntity entity = new PictbookInfoEntity();
        entity.setId(1);
        entity.setName("The Cat");
        entity.setImageurl("http://api.example/files/img/book1.png");
        ActivityController<PictbookInfoActivity> book = Robolectric.buildActivity(PictbookInfoActivity.class,
                new Intent(app(), PictbookInfoActivity.class).putExtra("pictbook", entity)).setup();
        PictbookInfoActivity info = book.get();
        click(info, R.id.pbia_iv_share);
        tapShareItem(info, 0);
        // Takes the first share's intent so the check below sees only intents started later.
        sentTo(WECHAT);
        // Destroying the screen and idling lets pending work run; a second intent now would fail
        // the assertion.
        book.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void webPageShareGoesToWeiboQQAndQzone() throws Exception {
        install("com.sina.weibo");
        install("com.tencent.mobileqq");
        WebActivity page = openBannerPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_act_share).getVisibility());
        // Positions 2, 3 and 4 are Weibo, QQ and Qzone; QQ and Qzone both go to the QQ package.
        String[] targets = {"com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mobileqq"};
        for (int i = 0; i < 3; i++) {
            click(page, R.id.rl_act_share);
            tapShareItem(page, 2 + i);
            Intent sent = sentTo(targets[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            // The banner title comes first, the banner page's link last.
            assertTrue(text, text.startsWith("1 分钱领绘本\n") && text.endsWith("http://api.example/Page/Banner/1"));
        }
    }

    @Test
    public void shareToAnAppNotInstalledSaysSoAndSendsNothing() {
        loginToMain();
        PictbookInfoActivity info = openBook();
        // Expected toasts for positions 0 to 4 with nothing installed; WeChat and Moments share
        // one text, as do QQ and Qzone.
        String[] says = {"请先安装微信", "请先安装微信", "请先安装微博", "请先安装QQ", "请先安装QQ"};
        for (int i = 0; i < says.length; i++) {
            // Reset so each repeated text is matched to this tap's toast, not the previous one.
            ShadowToast.reset();
            click(info, R.id.pbia_iv_share);
            tapShareItem(info, i);
            waitForToast(says[i]);
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ pay

    @Test
    public void wechatPayFromTheWebPageShowsSuccessAndReloadsThePage() throws Exception {
        install(WECHAT);
        WebActivity page = openBannerPage();
        UnifyPayActivity pay = payFromBannerPage(page);
        // The amount passed to pay() is what the pay screen shows.
        assertEquals("0.01", ((TextView) pay.findViewById(R.id.upa_tv_money)).getText().toString());
        click(pay, R.id.upa_tv_pay);

        PayReq req = new PayReq();
        req.fromBundle(sentTo(WECHAT).getExtras());
        assertEquals("Sign=WXPay", req.packageValue);
        // nonceStr must be 32 lowercase hex digits and timeStamp 10 digits, seconds since the
        // epoch.
        assertTrue(req.nonceStr, req.nonceStr.matches("[0-9a-f]{32}"));
        assertTrue(req.timeStamp, req.timeStamp.matches("\\d{10}"));
        String order = StandinServer.current().dataJson();
        // 14 is the length of "outTradeNo":" including its quotes and colon; the split stops at
        // the next quote. Example: ..."outTradeNo":"A1","paid"... gives A1, the first order's
        // number.
        String tradeNo = order.substring(order.indexOf("\"outTradeNo\":\"") + 14).split("\"")[0];
        markPaid(tradeNo);

        wechatAnswers(0);
        UnifyPayResultActivity result = payResult();
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.upra_tv_result_txt)).getText().toString());
        // Success finishes the pay screen and reloads the page exactly once.
        assertTrue(pay.isFinishing());
        assertEquals(1, web(page).getReloadInvocations());
    }

    @Test
    public void unpaidOrderShowsFailureAndCancelSaysSo() throws Exception {
        install(WECHAT);
        WebActivity page = openBannerPage();
        UnifyPayActivity pay = payFromBannerPage(page);
        click(pay, R.id.upa_tv_pay);
        sentTo(WECHAT);
        // The cancel gives a toast and no result screen.
        wechatAnswers(-2);
        waitForToast("已取消");

        // A new order is answered with success by WeChat but never marked paid, so the server's
        // query says unpaid and the page is not reloaded.
        click(pay, R.id.upa_tv_pay);
        sentTo(WECHAT);
        wechatAnswers(0);
        UnifyPayResultActivity result = payResult();
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.upra_tv_result_txt)).getText().toString());
        assertEquals(0, web(page).getReloadInvocations());
    }

    @Test
    public void alipayNotPaidShowsTheFailureToast() {
        WebActivity page = openBannerPage();
        UnifyPayActivity pay = payFromBannerPage(page);
        // With Alipay chosen, its failure code appears in the toast and the pay screen stays open.
        click(pay, R.id.upa_ll_alipay);
        click(pay, R.id.upa_tv_pay);
        waitForToast("支付失败(alipay:4000)");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void promotionPageSendsNoProductAndShowsTheServerMessage() {
        loginToMain();
        // The promotion's action opens the pay screen without a product; the server refuses it and
        // no order is stored.
        SalesPromotionActivity promo = Robolectric.buildActivity(SalesPromotionActivity.class).setup().get();
        click(promo, R.id.spa_tv_action);
        UnifyPayActivity pay = nextActivity(UnifyPayActivity.class);
        click(pay, R.id.upa_tv_pay);
        waitForToast("商品不存在");
        assertFalse(StandinServer.current().dataJson().contains("outTradeNo"));
    }
}
