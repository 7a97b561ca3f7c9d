/*
 * Robolectric tests for the Message tab: the banner carousel (first from the LitePal cache, then
 * from the server), the four notice lists with their detail screens, JPush broadcasts that light
 * per-category red dots stored as PushInfoEntity counts, notification taps routed through
 * AppSplashActivity to MainActivity, and the class and teacher list whose last messages and unread
 * counts come from TIMManager. A push is simulated by broadcasting a JPush action whose JSON extra
 * carries a newId; in these tests that number picks the category or effect. Rows are read by
 * laying out the RecyclerView and joining the visible TextView texts with " | ". Started
 * activities are consumed from Robolectric's queue with a class check.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.BannerEntity;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.PushInfoEntity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.ui.activity.AppSplashActivity;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;
import com.dalmezo.edu.ui.activity.CourseNotifyActivity;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.SchoolNotifyActivity;
import com.dalmezo.edu.ui.activity.SchoolNotifyDetailActivity;
import com.dalmezo.edu.ui.activity.SystemNotifyActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.edu.ui.activity.WorkNotifyActivity;
import com.dalmezo.standin.StandinServer;
import com.dalmezo.tim.ui.ChatActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Message tab: banners, the four notice lists, push red dots and push taps, my classes and teachers.
 */
public class MessageTest extends AppTestBase {

    /**
     * Expected as the token query parameter appended to banner links once the user is logged in.
     */
    private static final String TOKEN = "T7-3f1c9a2b7d4e";

    /**
     * Logs in, then switches to the Message tab; the main activity is returned so that its red
     * dots and lists can be checked.
     */
    private MainActivity toMessageTab() {
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_message);
        return main;
    }

    /** Lays the list out and gives the texts of each row's text views, row by row. */
    private static List<String> rowTexts(RecyclerView rv) {
        // Height AT_MOST 20000 lets the list size itself to its content. The layout is then done
        // at the measured size so every row becomes a child and can be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(rv.getChildAt(i), sb);
            // Each row becomes one string. A row with the single text A gives "A | ", which trim
            // turns into "A |", the form the end-of-list check matches.
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        // GONE and INVISIBLE views are skipped along with their whole subtree, so hidden badges or
        // labels never appear in the row text. Visible children are visited depth-first in child
        // order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    private Intent nextStarted(Class<?> cls) {
        Intent[] started = new Intent[1];
        // Each poll removes one intent from Robolectric's started-activity queue. The wait stops
        // at the first intent it finds, so if another class was started first, the assertion below
        // fails on it.
        waitUntil("start of " + cls.getSimpleName(), () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private ViewPager bannerPager(MainActivity main) {
        // The banner widget's first child is taken as its ViewPager.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.mf_cb_banner)).getChildAt(0);
    }

    private void push(String action, int newId) {
        Intent intent = new Intent(action);
        // The JPush extra is a JSON object holding only newId; for example, newId 6 gives
        // {"newId":6}. Idling the main looper after the broadcast lets the receivers run before
        // the test checks anything.
        intent.putExtra("cn.jpush.android.EXTRA", "{\"newId\":" + newId + "}");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Splash started by a notification tap: it hands on to the main screen; returns that intent. */
    private Intent throughSplash(Intent launch) {
        // Sets up the splash activity with the tap's launch intent; it must start MainActivity.
        // That intent is returned so tests can read action_id or deliver it to a running main
        // activity.
        Robolectric.buildActivity(AppSplashActivity.class, launch).setup();
        return nextStarted(MainActivity.class);
    }

    private static boolean shown(MainActivity main, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as no dot.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bannersShowCacheAtOnceThenServerBannersAndOpenWebPage() {
        // A banner saved before login must appear at once as the only page, before any server
        // answer, and clicking it opens WebActivity with the token appended and no share extra.
        BannerEntity cached = new BannerEntity();
        cached.setTitle("旧活动");
        cached.setDetailurl("http://api.example/Page/Banner/9");
        cached.save();
        MainActivity main = loginToMain();
        ViewPager pager = bannerPager(main);
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent web = nextStarted(WebActivity.class);
        assertEquals("http://api.example/Page/Banner/9?token=" + TOKEN, web.getStringExtra("url"));
        assertNull(web.getParcelableExtra("share"));

        click(main, R.id.ma_tv_tab_message);
        // Once the server's two banners arrive, the table also holds exactly 2 rows, so the cached
        // one was replaced, not kept alongside them.
        waitUntil("server banners", () -> pager.getAdapter().getCount() == 2);
        assertEquals(2, DataSupport.findAll(BannerEntity.class).size());
        pager.getChildAt(0).performClick();
        web = nextStarted(WebActivity.class);
        assertEquals("http://api.example/Page/Banner/1?token=" + TOKEN, web.getStringExtra("url"));
        // A server banner carries a share entity whose web page URL is the link without the token
        // query.
        ShareDataEntity share = web.getParcelableExtra("share");
        assertEquals("1 分钱领绘本", share.getTitle());
        assertEquals("http://api.example/Page/Banner/1", share.getWebpageUrl());
    }

    @Test
    public void noticeRowsOpenTheirListsAndDetails() {
        MainActivity main = toMessageTab();
        click(main, R.id.mf_rl_notifi_course);
        CourseNotifyActivity course = nextActivity(CourseNotifyActivity.class);
        RecyclerView rv = course.findViewById(R.id.cna_rv_content);
        waitUntil("course notices", () -> rv.getAdapter().getItemCount() >= 2);
        List<String> rows = rowTexts(rv);
        assertTrue(rows.toString(), rows.get(0).contains("上课提醒") && rows.get(0).contains("A101 教室"));
        assertTrue(rows.toString(), rows.get(1).contains("在线课提醒"));
        // The detail link of course row 0 opens ClassTimeDetailActivity with the lesson whose
        // course time id is 9005; homework row 1 leads to 9002.
        rv.getChildAt(0).findViewById(R.id.ni_tv_detail).performClick();
        CourseEntity lesson = nextStarted(ClassTimeDetailActivity.class).getParcelableExtra("course");
        assertEquals(9005, lesson.getCoursetimeid());

        click(main, R.id.mf_rl_notifi_work);
        WorkNotifyActivity work = nextActivity(WorkNotifyActivity.class);
        RecyclerView wrv = work.findViewById(R.id.wna_rv_content);
        waitUntil("homework notices", () -> wrv.getAdapter().getItemCount() >= 2);
        rows = rowTexts(wrv);
        assertTrue(rows.toString(), rows.get(0).contains("作业提醒") && rows.get(1).contains("作业已批改"));
        wrv.getChildAt(1).findViewById(R.id.ni_tv_detail).performClick();
        lesson = nextStarted(ClassTimeDetailActivity.class).getParcelableExtra("course");
        assertEquals(9002, lesson.getCoursetimeid());

        click(main, R.id.mf_rl_notifi_sys);
        nextActivity(SystemNotifyActivity.class);

        click(main, R.id.mf_rl_notifi_school);
        SchoolNotifyActivity school = nextActivity(SchoolNotifyActivity.class);
        RecyclerView srv = school.findViewById(R.id.sna_rv_content);
        waitUntil("school notices", () -> srv.getAdapter().getItemCount() == 2);
        rows = rowTexts(srv);
        assertTrue(rows.toString(), rows.get(0).contains("暑期英语夏令营报名开始") && rows.get(1).contains("端午节放假通知"));
        // A school notice with a link opens that URL in WebActivity, with no token appended unlike
        // banners. A notice without a link opens SchoolNotifyDetailActivity showing its title and
        // text.
        srv.getChildAt(0).performClick();
        assertEquals("http://api.example/Page/Notice/7", nextStarted(WebActivity.class).getStringExtra("url"));
        srv.getChildAt(1).performClick();
        SchoolNotifyDetailActivity detail = nextActivity(SchoolNotifyDetailActivity.class);
        assertEquals("端午节放假通知", ((TextView) detail.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("端午节放假一天，课程顺延。",
                ((TextView) detail.findViewById(R.id.snda_tv_content)).getText().toString().trim());
    }

    @Test
    public void pushShowsRedDotOfItsCategoryAndOpeningTheListClearsIt() {
        MainActivity main = toMessageTab();
        // the push service reaches this device only once push runs and the server holds its registration id
        waitUntil("push on", () -> !JPushInterface.isPushStopped(app()) && StandinServer.current().dataJson()
                .contains("\"registrationId\":\"" + JPushInterface.getRegistrationID(app()) + "\""));
        assertTrue(!shown(main, R.id.mf_v_notifi_work) && !shown(main, R.id.mf_v_notifi_course));
        // newId 6 lights the homework dot and 9 the course dot, while the system and school dots
        // stay hidden. The homework category, type 2, then has a stored count of 1 for user id 7.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 6);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 9);
        assertTrue(shown(main, R.id.mf_v_notifi_work) && shown(main, R.id.mf_v_notifi_course));
        assertTrue(!shown(main, R.id.mf_v_notifi_sys) && !shown(main, R.id.mf_v_notifi_school));
        assertEquals(1, DataSupport.where("type = ? and userid = ?", "2", "7").findFirst(PushInfoEntity.class).getCount());

        // Opening the homework list clears its own dot and resets its stored count to 0, but the
        // course dot stays lit.
        click(main, R.id.mf_rl_notifi_work);
        nextActivity(WorkNotifyActivity.class);
        assertTrue(!shown(main, R.id.mf_v_notifi_work) && shown(main, R.id.mf_v_notifi_course));
        assertEquals(0, DataSupport.where("type = ? and userid = ?", "2", "7").findFirst(PushInfoEntity.class).getCount());
    }

    @Test
    public void tappedPushOpensAppThroughSplashOnMessageTabAndItsList() {
        loginToMain();
        // A tapped push with newId 4 starts the splash screen. The splash passes 4 on as
        // action_id, and MainActivity built from that intent opens page index 2 (the Message tab)
        // and then starts SchoolNotifyActivity.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", 4);
        Intent toMain = throughSplash(nextStarted(AppSplashActivity.class));
        assertEquals(4, toMain.getIntExtra("action_id", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.ma_vp_content)).getCurrentItem());
        nextStarted(SchoolNotifyActivity.class);
    }

    @Test
    public void runningMainScreenTakesTappedPushAndImNotification() {
        MainActivity main = loginToMain();
        ViewPager pager = main.findViewById(R.id.ma_vp_content);
        assertEquals(0, pager.getCurrentItem());
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", 6);
        Intent toMain = throughSplash(nextStarted(AppSplashActivity.class));
        // Delivered as a new intent to the already running main activity, a tapped homework push
        // moves the pager from 0 to 2 and starts WorkNotifyActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        assertEquals(2, pager.getCurrentItem());
        nextStarted(WorkNotifyActivity.class);

        click(main, R.id.ma_tv_tab_course);
        // A tap on an IM notification also goes through the splash screen and moves the pager to
        // the Message tab, but it opens no list.
        app().sendBroadcast(new Intent("com.dalmezo.edu.tim.notify.click"));
        shadowOf(Looper.getMainLooper()).idle();
        toMain = throughSplash(nextStarted(AppSplashActivity.class));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushOfUnknownKindOrWithoutLoginSetsNoDot() {
        // A push received before login stores nothing. After login, newIds 5 and 0 also store no
        // PushInfoEntity and light no dot, while 3 lights the system dot.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 4);
        MainActivity main = toMessageTab();
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 5);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 0);
        assertEquals(0, DataSupport.count(PushInfoEntity.class));
        assertTrue(!shown(main, R.id.mf_v_notifi_course) && !shown(main, R.id.mf_v_notifi_work)
                && !shown(main, R.id.mf_v_notifi_sys) && !shown(main, R.id.mf_v_notifi_school));
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 3);
        assertTrue(shown(main, R.id.mf_v_notifi_sys));
    }

    @Test
    public void pushOfLoginOnAnotherDeviceReturnsToLoginWithItsMessage() {
        loginToMain();
        // newId 8 sends the user back to LoginActivity with the message to show in a dialog, and
        // leaves the app logged out.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 8);
        assertEquals("您的账号已在其他设备登录", nextStarted(LoginActivity.class).getStringExtra("dialog_msg"));
        assertFalse(App.isUserLogin());
    }

    @Test
    public void homeworkNoticesLoadTheNextPageAndStopAtTheEnd() {
        addHomeworkNotices(15); // Tom then has 17: pages of 15 and 2
        loginToMain();
        WorkNotifyActivity work = Robolectric.buildActivity(WorkNotifyActivity.class).setup().get();
        RecyclerView rv = work.findViewById(R.id.wna_rv_content);
        // The first page is 15 notices plus the load-more bar, so 16 items. The second page adds 2
        // notices, giving 17 notices plus the end bar, 18 items.
        waitUntil("first page and load-more bar", () -> rv.getAdapter().getItemCount() == 16);
        rowTexts(rv); // the load-more bar comes into view and asks for page 2
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 18);
        List<String> rows = rowTexts(rv);
        // Index 17 is the end bar, and its only visible text is the end message.
        assertEquals("没有更多了 |", rows.get(17));
        // All 17 notice rows differ, so the second page repeated no row of the first.
        assertEquals(17, rows.subList(0, 17).stream().distinct().count());
        // The last row is added notice 14, the one with the earliest hour.
        assertTrue(rows.toString(), rows.get(0).contains("作业提醒") && rows.get(16).contains("旧作业提醒 14"));
    }

    @Test
    public void noticeListWithoutNoticesShowsEmptyHint() {
        // Another account, one that has no notices, logs in so that the homework list comes back
        // empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.la_et_accout, "13900000000");
        type(login, R.id.la_et_password, "654321");
        click(login, R.id.la_tv_login);
        waitForToast("登录成功");
        nextActivity(MainActivity.class);
        WorkNotifyActivity work = Robolectric.buildActivity(WorkNotifyActivity.class).setup().get();
        SwipeRefreshLayout srl = work.findViewById(R.id.wna_srl_refresh);
        // Waiting for the refresh spinner to stop means the server's answer has been handled
        // before the empty view is checked.
        waitUntil("answer", () -> !srl.isRefreshing());
        assertEquals(View.VISIBLE, work.findViewById(R.id.layout_content_null).getVisibility());
        assertEquals(0, ((RecyclerView) work.findViewById(R.id.wna_rv_content)).getAdapter().getItemCount());
    }

    /** Adds n older homework notices for Tom to the server's data. */
    @SuppressWarnings("unchecked")
    private static void addHomeworkNotices(int n) {
        // Adds the rows straight into the server's notices table; the function's return value is
        // not used here, hence null.
        StandinServer.current().withData(d -> {
            for (int i = 0; i < n; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", 100 + i);
                m.put("type", 2);
                m.put("studentid", 7);
                m.put("title", "旧作业提醒 " + i);
                m.put("content", "<p>第 " + i + " 课的作业</p>");
                // The hour counts down with i: i = 0 gives 23:00 and i = 14 gives 09:00, so later
                // notices sort as older.
                m.put("createtime", String.format("@-30 %02d:00", 23 - i));
                ((List<Object>) d.get("notices")).add(m);
            }
            return null;
        });
    }

    @Test
    public void myClassesAndTeachersShowLastMessageAndUnreadCount() {
        MainActivity main = loginToMain();
        // Messages can only be delivered once the IM login has finished.
        waitUntil("IM login", () -> TIMManager.getInstance().getLoginUser() != null);
        // Two direct messages from peer 101 make it the last message and raise the unread count
        // shown on that teacher's row.
        TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "101", "101", text("Hello Tom"));
        TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "101", "101", text("See you at nine"));
        click(main, R.id.ma_tv_tab_message);
        RecyclerView rv = main.findViewById(R.id.mf_rv_list);
        // There are five rows: two class groups, then three teacher conversations. Row 2 belongs
        // to peer 101 and must end with its unread count.
        waitUntil("my classes and teachers", () -> rv.getAdapter().getItemCount() == 5
                && rowTexts(rv).get(2).contains("See you at nine"));
        List<String> rows = rowTexts(rv);
        assertTrue(rows.toString(), rows.get(0).startsWith("我的班级 | K2 A 班"));
        assertTrue(rows.toString(), rows.get(1).startsWith("在线外教 1 对 2"));
        long lily = unread(TIMConversationType.C2C, "101");
        assertTrue(lily >= 2);
        assertTrue(rows.toString(), rows.get(2).startsWith("我的老师 | 莉莉 Lily") && rows.get(2).endsWith("| " + lily + " |"));
        assertTrue(rows.toString(), rows.get(3).startsWith("王芳 Fiona") && rows.get(4).startsWith("陈杰 Jack"));
        TextView tabCount = main.findViewById(R.id.ma_tv_msg_count);
        // The tab badge must equal the sum of unread counts over all five conversations the list
        // shows.
        assertEquals(String.valueOf(allUnread()), tabCount.getText().toString());

        // A message to the first class group updates row 0's last message and unread count, and
        // the badge total with them.
        TIMManager.getInstance().deliverMessage(TIMConversationType.Group, "@TGS#2K2SAT42", "102", text("明天带课本"));
        waitUntil("group message", () -> rowTexts(rv).get(0).contains("明天带课本")
                && rowTexts(rv).get(0).endsWith("| " + unread(TIMConversationType.Group, "@TGS#2K2SAT42") + " |"));
        assertEquals(String.valueOf(allUnread()), tabCount.getText().toString());

        // Tapping a teacher row opens ChatActivity with the peer id as identify and the teacher's
        // name as title.
        rv.getChildAt(2).findViewById(R.id.mli_ll_content).performClick();
        Intent chat = nextStarted(ChatActivity.class);
        assertEquals("101", chat.getStringExtra("identify"));
        assertEquals("莉莉 Lily", chat.getStringExtra("title"));
    }

    private static long unread(TIMConversationType type, String peer) {
        // Unread number of one conversation as the IM SDK reports it; the row and badge assertions
        // compare against it.
        return TIMManager.getInstance().getConversation(type, peer).getUnreadMessageNum();
    }

    private static long allUnread() {
        // The two group ids and three direct peers are the five conversations the list shows, so
        // this is what the tab badge must display.
        return unread(TIMConversationType.Group, "@TGS#2K2SAT42") + unread(TIMConversationType.Group, "@TGS#2ONLINE43")
                + unread(TIMConversationType.C2C, "101") + unread(TIMConversationType.C2C, "102") + unread(TIMConversationType.C2C, "103");
    }

    private static TIMMessage text(String s) {
        // A message with a single text element, the shape delivered to both direct and group
        // conversations in these tests.
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        msg.addElement(elem);
        return msg;
    }
}
