/*
 * Robolectric tests that log in, open each media screen from an entry on the Me tab, and drive its
 * list rows, video player, web page and JavaScript bridge, checking both what the screens show and
 * what StandinServer stores. Helpers lay a RecyclerView out at a fixed size so its rows get bound,
 * run the StatisticsService intent by hand because Robolectric only records started services, and
 * read StandinServer's private tables by reflection. They also record what ShadowMediaPlayer is
 * asked to play. For view counts, a test waits for the server row to change, then calls onRefresh
 * so the list shows the new number.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.edu.service.StatisticsService;
import com.dalmezo.edu.ui.activity.GoDubbingListActivity;
import com.dalmezo.edu.ui.activity.JzVideoPlayActivity;
import com.dalmezo.edu.ui.activity.LookVideoListActivity;
import com.dalmezo.edu.ui.activity.LookVideoPlayActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.ParentClassListActivity;
import com.dalmezo.edu.ui.activity.StudySongListActivity;
import com.dalmezo.edu.ui.activity.UnifyPayActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.standin.StandinServer;
import com.tencent.smtt.sdk.WebView;

import cn.jzvd.JzvdStd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cartoons, children's songs, parent-class articles, web pages and dubbing, from the Me tab.
 */
public class MediaPagesTest extends AppTestBase {

    /**
     * Logs in through loginToMain, clicks the entry with entryId on the main activity that holds
     * the Me tab, and returns the activity of class cls that nextActivity yields.
     */
    private <T extends Activity> T openFromMe(int entryId, Class<T> cls) {
        MainActivity main = loginToMain();
        click(main, entryId);
        return nextActivity(cls);
    }

    /** Lays the list out and returns the row (or, with footer, the load-more footer) at this position once it is there. */
    private View row(RecyclerView rv, int position, boolean footer) {
        // One-element array, because the lambda can only capture an effectively final local; it
        // hands the found view back out.
        View[] found = new View[1];
        waitUntil("row " + position, () -> {
            // Measuring 1080 wide and 100000 tall (both EXACTLY) is meant to let the layout
            // manager bind every row in one pass; without a layout pass,
            // findViewHolderForAdapterPosition returns null. The layout is redone on each poll so
            // that rows delivered by a later server answer get bound too.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 100000);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            // View type 0 counts as an ordinary row and any other type as the footer; the holder's
            // kind must match the footer flag. The assignment inside the condition stores the item
            // view, and its non-null check is only there to let the store sit in the expression.
            // For example, row(rv, 12, true) is satisfied only once position 12 is bound as a
            // non-zero type.
            return h != null && (h.getItemViewType() != 0) == footer && (found[0] = h.itemView) != null;
        });
        return found[0];
    }

    /**
     * Shorthand for ordinary rows, never the footer.
     */
    private View row(RecyclerView rv, int position) {
        return row(rv, position, false);
    }


    /** Runs the service the app started, as Android would. */
    private Intent runStartedService(String expectedUrl) {
        // Takes the next service start that Robolectric queued and checks that it targets
        // StatisticsService and carries the expected url extra.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(StatisticsService.class.getName(), started.getComponent().getClassName());
        assertEquals(expectedUrl, started.getStringExtra("url"));
        // Builds the IntentService around that exact intent and calls startCommand with flags 0
        // and startId 1, so its request reaches the server. The view-count tests then wait for
        // that change. The intent is returned so callers can check other extras, such as the
        // article id.
        Robolectric.buildIntentService(StatisticsService.class, started).create().startCommand(0, 1);
        return started;
    }

    /** The stand-in server's stored rows of a table (test-only access, to set up data). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> serverTable(String name) throws Exception {
        // The private field data of the current StandinServer maps table names to row lists. The
        // list is returned as it is, with no copy, so clearing it changes what the server answers
        // afterwards; an unknown table name gives null.
        Field f = StandinServer.class.getDeclaredField("data");
        f.setAccessible(true);
        return (List<Map<String, Object>>) ((Map<String, Object>) f.get(StandinServer.current())).get(name);
    }

    /**
     * Reads a numeric cell as int through Number, so Integer or Long values both work, and
     * rethrows any failure as an AssertionError so that callers, including waitUntil conditions,
     * need not declare checked exceptions.
     */
    private static int serverNumber(String table, int index, String field) {
        try {
            return ((Number) serverTable(table).get(index).get(field)).intValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plain HTTP GET through URL.openStream, read whole and decoded as UTF-8. A ShadowWebView
     * loads no content, so this is how the page body itself is checked.
     */
    private static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static ShadowWebView web(WebActivity a) {
        // The com.tencent.smtt WebView wraps a platform view; getView returns it, and after the
        // cast to android.webkit.WebView, shadowOf gives the ShadowWebView with the last loaded
        // URL, the client and the JavaScript interfaces.
        return shadowOf((android.webkit.WebView) ((WebView) a.findViewById(R.id.wa_wv_webview)).getView());
    }

    /** Records what the media player is asked to play (each plays for a minute). */
    private static List<DataSource> requestedMedia() {
        // The provider is static in ShadowMediaPlayer, so it also serves players created later in
        // the test. It must be installed before playback is requested. Every DataSource passed in
        // is appended to the returned list, and MediaInfo(60000, 0) gives a 60000 ms duration with
        // no preparation delay.
        List<DataSource> asked = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            asked.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        return asked;
    }

    private static void assertPlays(List<DataSource> asked, JzvdStd player, String url) {
        // Runs queued main-thread work first so the player's prepare and start have happened. Then
        // exactly one source, equal to url, must have been requested, and the player's thumbnail
        // must be GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(DataSource.toDataSource(url)), asked);
        assertEquals(View.GONE, player.thumbImageView.getVisibility());
    }

    @Test
    public void cartoonListOpensPlayerWithEpisodesAndAnotherEpisodePlays() {
        LookVideoListActivity list = openFromMe(R.id.wdf_ll_look_video, LookVideoListActivity.class);
        RecyclerView rv = list.findViewById(R.id.lvla_rv_content);
        // Waiting for position 1 makes sure the list has filled before the first row is clicked.
        row(rv, 1); // one row per series: Peppa, Maisy
        row(rv, 0).performClick();
        LookVideoPlayActivity play = nextActivity(LookVideoPlayActivity.class);
        assertEquals("Peppa Pig 1 - Muddy Puddles", ((TextView) play.findViewById(R.id.lvpa_tv_title)).getText().toString());

        android.view.ViewGroup episodes = play.findViewById(R.id.lvpa_ll_select_layout);
        // Episodes are plain child views, not RecyclerView rows, so the test waits for the child
        // count to reach 3.
        waitUntil("episodes", () -> episodes.getChildCount() == 3);
        assertEquals("Peppa Pig 3 - Best Friend", text(episodes.getChildAt(2), R.id.vsi_tv_name));

        // The recorder is installed before the episode click so the newly chosen episode's source
        // is captured.
        List<DataSource> media = requestedMedia();
        episodes.getChildAt(1).findViewById(R.id.vsi_ll_layout).performClick();
        assertEquals("Peppa Pig 2 - Mr Dinosaur Is Lost", ((TextView) play.findViewById(R.id.lvpa_tv_title)).getText().toString());
        assertPlays(media, play.findViewById(R.id.lvpa_vp_videoplayer), "http://api.example/files/video/cartoon2.mp4");
    }

    @Test
    public void songListOpensThePlayerAndCountsTheView() {
        StudySongListActivity list = openFromMe(R.id.wdf_ll_study_song, StudySongListActivity.class);
        RecyclerView rv = list.findViewById(R.id.ssla_rv_content);
        // The first song row shows a view count of 300; the click below starts StatisticsService.
        View first = row(rv, 0);
        assertEquals("Twinkle Twinkle Little Star", text(first, R.id.ssi_tv_name));
        assertEquals("300", text(first, R.id.ssi_tv_num));
        first.performClick();
        runStartedService("http://api.example/PersonalInfo/UpdateChildrenBrowsingVolume");

        JzVideoPlayActivity player = nextActivity(JzVideoPlayActivity.class);
        JzvdStd video = player.findViewById(R.id.jvcpa_jvd_videoplayer);
        List<DataSource> media = requestedMedia();
        video.startButton.performClick();
        assertPlays(media, video, "http://api.example/files/video/song1.mp4");

        // Running the service should raise the stored browsingvolume from 300 to 301; onRefresh
        // then reloads the list so row 0 shows 301.
        waitUntil("view counted", () -> serverNumber("songs", 0, "browsingvolume") == 301);
        list.onRefresh();
        waitUntil("new count shown", () -> text(row(rv, 0), R.id.ssi_tv_num).equals("301"));
    }

    @Test
    public void parentClassArticleOpensInTheWebPageAndCountsTheView() throws Exception {
        ParentClassListActivity list = openFromMe(R.id.wdf_ll_parent_class, ParentClassListActivity.class);
        RecyclerView rv = list.findViewById(R.id.pcla_rv_list);
        // Waits until three articles are bound before reading the first.
        row(rv, 2);
        View first = row(rv, 0);
        assertEquals("如何陪孩子读英文绘本", text(first, R.id.pci_iv_title));
        assertEquals("52", text(first, R.id.pci_tv_see_num));
        first.performClick();
        Intent service = runStartedService("http://api.example/PersonalInfo/UpdateArticleVolume");
        // The id extra names the article whose view count is raised, here the first row, id 1.
        assertEquals("1", service.getStringExtra("id"));

        WebActivity article = nextActivity(WebActivity.class);
        assertEquals("http://api.example/Page/Article/1", web(article).getLastLoadedUrl());
        // Confirms that the server actually serves the page the WebActivity loaded.
        assertTrue(fetch("http://api.example/Page/Article/1").contains("每天 15 分钟"));

        // The stored hadnum goes from 52 to 53 once the service has run; the refreshed row must
        // then show 53.
        waitUntil("view counted", () -> serverNumber("parentcourses", 0, "hadnum") == 53);
        list.onRefresh();
        waitUntil("new count shown", () -> text(row(rv, 0), R.id.pci_tv_see_num).equals("53"));
    }

    @Test
    public void webPageShowsTitleAndUrlSharesWhenAskedAndHandsPayToThePayScreen() {
        // Opened with no share extra, the page shows its title and URL and keeps the share button
        // GONE.
        WebActivity about = openFromMe(R.id.wdf_ll_about, WebActivity.class);
        assertEquals("示例英语", ((TextView) about.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("http://m.demo-school.example", web(about).getLastLoadedUrl());
        assertEquals(View.GONE, about.findViewById(R.id.rl_act_share).getVisibility());

        ShareDataEntity share = new ShareDataEntity();
        share.setTitle("1 分钱领绘本");
        share.setWebpageUrl("http://api.example/Page/Banner/1");
        // A url plus a ShareDataEntity in the intent makes the share button VISIBLE, and clicking
        // it shows the sd_rv_content list.
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", "http://api.example/Page/Banner/1").putExtra("share", share);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_act_share).getVisibility());
        click(page, R.id.rl_act_share);
        assertTrue(page.findViewById(R.id.sd_rv_content).isShown());

        // The object registered as the JavaScript interface nativeMethod is the activity itself,
        // so pay is called directly as the page would call it.
        WebActivity bridge = (WebActivity) web(page).getJavascriptInterface("nativeMethod");
        // An empty id starts nothing; id 1 with money 0.01 starts UnifyPayActivity carrying both
        // values as extras.
        bridge.pay("", "0.01");
        assertNull(shadowOf(app()).getNextStartedActivity());
        bridge.pay("1", "0.01");
        Intent pay = shadowOf(app()).getNextStartedActivity();
        assertEquals(UnifyPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("id"));
        assertEquals("0.01", pay.getStringExtra("money"));
    }

    @Test
    public void aLinkedPageOfAnotherSiteCannotPay() {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", "http://api.example/Page/Banner/1");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) page.findViewById(R.id.wa_wv_webview)).getView();
        WebActivity bridge = (WebActivity) web(page).getJavascriptInterface("nativeMethod");
        // what the web engine does when the page's link to another site is followed, and when back comes to the page
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/offer");
        web(page).getWebViewClient().onPageStarted(view, "http://other.example/offer", null);
        bridge.pay("1", "0.01");
        assertNull(shadowOf(app()).getNextStartedActivity());
        web(page).getWebViewClient().onPageStarted(view, "http://api.example/Page/Banner/1", null);
        bridge.pay("1", "0.01");
        assertEquals(UnifyPayActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dubbingScreenOpensFromMe() {
        GoDubbingListActivity dubbing = openFromMe(R.id.wdf_ll_qu_peiy, GoDubbingListActivity.class);
        // The dubbing screen opens with its title, and the back button finishes it.
        assertEquals("去配音", ((TextView) dubbing.findViewById(R.id.tv_title_text)).getText().toString());
        click(dubbing, R.id.rl_act_back);
        assertTrue(dubbing.isFinishing());
    }

    // ------------------------------------------------------------------ rules the lists rest on

    @Test
    public void songsComeTenAPageOnAPhoneAndLoadingStopsAtTheEnd() throws Exception {
        StudySongListActivity list = openFromMe(R.id.wdf_ll_study_song, StudySongListActivity.class);
        RecyclerView rv = list.findViewById(R.id.ssla_rv_content);
        // On the default screen size the song grid has 2 columns.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Position 9 is the end of the first page of 10. The footer at position 12 appears once
        // the second page has brought rows 10 and 11, and it must then show the end-of-list view.
        row(rv, 9);
        View footer = row(rv, 12, true);
        waitUntil("end of list", () -> footer.findViewById(R.id.qalm_tv_end).getVisibility() == View.VISIBLE);
        assertEquals("Hickory Dickory Dock", text(row(rv, 11), R.id.ssi_tv_name));
    }

    @Test
    @Config(qualifiers = "large")
    public void songsComeTwentyAPageInFourColumnsOnAPad() throws Exception {
        StudySongListActivity list = openFromMe(R.id.wdf_ll_study_song, StudySongListActivity.class);
        RecyclerView rv = list.findViewById(R.id.ssla_rv_content);
        // With the large qualifier the grid has 4 columns, and all 12 songs arrive in one page of
        // up to 20, so the adapter count is exactly 12.
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        row(rv, 11);
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void noArticlesShowsTheEmptyView() throws Exception {
        // Emptying the table before the list opens makes the server answer with no articles, so
        // the empty view must show and the adapter must hold 0 items.
        serverTable("parentcourses").clear();
        ParentClassListActivity list = openFromMe(R.id.wdf_ll_parent_class, ParentClassListActivity.class);
        View empty = list.findViewById(R.id.layout_content_null);
        waitUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.pcla_rv_list)).getAdapter().getItemCount());
    }
}
