/*
 * Drives the picture-book reading screens through Robolectric: listening with automatic or manual
 * page turns, recording and scoring pages, the result screen, and listening back to a recording.
 * Every MediaPlayer source reports a 1000 ms duration, so the tests can advance main-looper time
 * by known amounts and predict when pages turn. The microphone is fed from a custom AudioRecord
 * source that fills buffers and sleeps for as long as that audio would last. For this reason,
 * recordings are timed with real `Thread.sleep` calls, while playback is timed with `idle`.
 * Server-side effects are checked through the inherited `stored` and `row` helpers, usually after
 * `settle()`.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.ui.activity.PictbookInfoActivity;
import com.dalmezo.edu.ui.activity.PictbookListenRecordActivity;
import com.dalmezo.edu.ui.activity.PictbookRecordActivity;
import com.dalmezo.edu.ui.activity.PictbookRecordFinishActivity;
import com.dalmezo.edu.ui.activity.PictbookReportActivity;
import com.dalmezo.edu.ui.activity.PictureBookActivity;
import com.dalmezo.edu.ui.activity.PictureBookTempActivity;
import com.dalmezo.standin.StandinServer;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Picture books: listening to a book, recording and scoring each page, the result screen and
 * listening back to a recording. Every sound "plays" for one second on Robolectric's MediaPlayer.
 */
public class PictureBookReadingTest extends AppTestBase {

    /**
     * Every MediaPlayer source reports a 1000 ms duration and a 0 ms preparation delay. The
     * playback timings used below (1000 ms of sound plus 2000 ms delays) rest on this.
     */
    @Before
    public void soundsPlayOneSecond() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Clears the microphone source so a voice or silence source set by one test does not carry
     * over into the next.
     */
    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears a steady voice (a 220 Hz tone at about -19 dBFS), in real time. */
    private static void microphoneHearsVoice() {
        // The source is static and shared by any AudioRecord the app opens until it is cleared
        // after the test.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample index kept across reads, so the sine stays continuous from one buffer
            // to the next instead of restarting at zero.
            long sample;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, two bytes per step; an odd trailing byte is
                // left untouched but still counted in the returned size. At 16000 Hz, a 220 Hz
                // tone repeats about every 72.7 samples.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short v = (short) (5000 * Math.sin(2 * Math.PI * 220 * sample++ / 16000.0));
                    buf[i] = (byte) v;
                    buf[i + 1] = (byte) (v >> 8);
                }
                // Real-time pacing: size bytes hold size/2 samples at 16000 per second, which is
                // size/32 ms. For example, 3200 bytes give 1600 samples and a 100 ms sleep.
                sleep(size / 32);
                return size;
            }
        });
    }

    /** The microphone hears nothing, in real time. */
    private static void microphoneHearsSilence() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // Zero-valued 16-bit samples, paced the same way as the voice source so a
                // recording lasts as long as the test sleeps.
                java.util.Arrays.fill(buf, offset, offset + size, (byte) 0);
                sleep(size / 32);
                return size;
            }
        });
    }

    /**
     * An interruption becomes an AssertionError, so the test fails instead of the interruption
     * being swallowed.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }






    /**
     * Advances the main looper's clock by ms and runs whatever falls due. The clock only moves
     * here, so delayed page turns never fire on their own.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The book page as the library opens it (ishorscreen: a landscape book). */
    private PictbookInfoActivity openBook(int id, String name, boolean ishorscreen) {
        // Builds the book the way a library tap would send it, in the "pictbook" extra, then waits
        // until the page-count label ends in "页" as the sign that details have loaded.
        PictbookInfoEntity book = new PictbookInfoEntity();
        book.setId(id);
        book.setName(name);
        book.setIshorscreen(ishorscreen);
        Intent intent = new Intent(app(), PictbookInfoActivity.class).putExtra("pictbook", book);
        PictbookInfoActivity a = Robolectric.buildActivity(PictbookInfoActivity.class, intent).setup().get();
        waitUntil("book details", () -> text(a, R.id.pbia_tv_pb_yema).endsWith("页"));
        return a;
    }

    /** The recording screen of book 4, "At the Zoo" (3 pages), on its first page. */
    private PictbookRecordActivity recordTheZooBook() {
        // Book 4 is opened straight on the recording screen without going through its book page.
        // The returned screen has already shown its first page of three.
        PictbookInfoEntity book = new PictbookInfoEntity();
        book.setId(4);
        book.setName("At the Zoo");
        PictbookRecordActivity rec = Robolectric.buildActivity(PictbookRecordActivity.class,
                new Intent(app(), PictbookRecordActivity.class).putExtra("pictbook", book)).setup().get();
        waitUntil("pages", () -> text(rec, R.id.prtv_tv_page).equals("1/3"));
        return rec;
    }

    /**
     * A scored recording whose values show up on the result and listen-back screens. Score 77,
     * fluency 75, integrity 95 and accuracy 79 are asserted there as "77分", "流利度75", "完整度95" and
     * "准确度79".
     */
    private static PictbookRecordEntity myDogRecording() {
        PictbookRecordEntity r = new PictbookRecordEntity();
        r.setSoundRecordId(2);
        r.setPictureBookId(2);
        r.setName("My Dog");
        r.setScore("77");
        r.setHavestart(2);
        r.setFluency(75);
        r.setAccuracy(79);
        r.setIntegrity(95);
        return r;
    }

    /**
     * Tapping the listen action must start PictureBookActivity; `nextActivity` returns that
     * started screen.
     */
    private PictureBookActivity listen(PictbookInfoActivity page) {
        click(page, R.id.pbia_ll_action_listen);
        return nextActivity(PictureBookActivity.class);
    }

    @Test
    public void listenTurnsPagesByItselfKeepsTheModeAndTheFinishPageMarksTheBookRead() {
        // Pages are indexed 0 to 2 for a three-page book, and index 3 is the finish page after the
        // last page.
        loginToMain();
        PictbookInfoActivity page = openBook(3, "Colors", true);
        PictureBookActivity book = listen(page);
        waitUntil("pages", () -> text(book, R.id.pba_tv_page).equals("1/3"));
        ViewPager pager = book.findViewById(R.id.pba_vp_viewpager);
        // page 1's sound plays (1 s), then auto mode turns the page 2 s later
        idle(3500);
        // Timing: 1000 ms of sound plus the 2000 ms auto-turn delay equals 3000 ms. The extra 500
        // ms is margin, so the pager sits on index 1 ("2/3").
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(book, R.id.pba_tv_page));

        click(book, R.id.pba_iv_mode);
        assertEquals("进入手动翻页模式", ShadowToast.getTextOfLatestToast());
        // Manual mode is kept in the app config, which is why the second listening later in this
        // test starts manual.
        assertTrue(App.getAppConfigEntity().isPictbookPlayModeManual());
        idle(5000);
        assertEquals(1, pager.getCurrentItem());

        // Checked before jumping to the finish page so that reaching it is shown to be what marks
        // book 3 read for student 7.
        assertFalse(stored("readbooks", "studentid", 7, "picturebookid", 3));
        pager.setCurrentItem(3, false);
        waitUntil("marked read", () -> stored("readbooks", "studentid", 7, "picturebookid", 3));
        // the mode button shares on the finish page
        click(book, R.id.pba_iv_mode);
        waitUntil("share sheet", () -> book.findViewById(R.id.sd_rv_content) != null);

        // the record button hands "record" back to the book page
        book.findViewById(R.id.pblfl_iv_pb_record).performClick();
        assertTrue(book.isFinishing());
        // Hands the listening screen's result intent back to the book page as if that screen had
        // returned RESULT_OK. The permission is granted before time is advanced, so the recording
        // screen can start.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(book).getResultIntent());
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The recording screen is only expected after about a second of main-looper time following
        // the result.
        idle(1100);
        nextActivity(PictbookRecordActivity.class);

        // the next listening starts in manual mode
        PictureBookActivity again = listen(page);
        waitUntil("pages", () -> text(again, R.id.pba_tv_page).equals("1/3"));
        // Five seconds would cover more than one auto turn, so staying on index 0 proves manual
        // mode persisted.
        idle(5000);
        assertEquals(0, ((ViewPager) again.findViewById(R.id.pba_vp_viewpager)).getCurrentItem());
    }

    @Test
    public void finishPageSuggestsUnreadBooksAndHandsThePickBackToTheBookPage() {
        loginToMain();
        PictbookInfoActivity page = openBook(1, "The Cat", false);
        PictureBookActivity book = listen(page);
        waitUntil("pages", () -> text(book, R.id.pba_tv_page).equals("1/3"));
        ((ViewPager) book.findViewById(R.id.pba_vp_viewpager)).setCurrentItem(3, false);
        View suggestion = book.findViewById(R.id.pblfl_iv_pb_suggest_1);
        // Suggestions get click listeners only once their books are known. Here the first slot is
        // filled and the second stays empty.
        waitUntil("suggestion", suggestion::hasOnClickListeners);
        assertFalse(book.findViewById(R.id.pblfl_iv_pb_suggest_2).hasOnClickListeners());
        suggestion.performClick();
        Intent picked = shadowOf(book).getResultIntent();
        // The pick goes back as a result extra rather than starting a screen itself; book 3 is
        // Colors.
        assertEquals(3, ((PictbookInfoEntity) picked.getParcelableExtra("pictbook")).getId());
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The title changes as soon as the result is received, but the dubbing area needs a later
        // load before its empty-state text shows.
        assertEquals("Colors", text(page, R.id.pbia_tv_title_text));
        waitUntil("Colors details", () -> text(page, R.id.pbia_tv_dubshow_null).length() > 0
                && page.findViewById(R.id.pbia_tv_dubshow_null).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordAPageGetsItScoredAndStoredThenTheReportIsGenerated() {
        loginToMain();
        PictbookInfoActivity page = openBook(3, "Colors", true);
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        click(page, R.id.pbia_ll_action_record);
        PictbookRecordActivity rec = nextActivity(PictbookRecordActivity.class);
        waitUntil("pages", () -> text(rec, R.id.prtv_tv_page).equals("1/3"));
        assertEquals("Red apple.", text(rec, R.id.pbri_tv_book));
        // The undo control is already visible on the first page before anything is recorded.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.prav_tv_undo).getVisibility());

        microphoneHearsVoice();
        click(rec, R.id.prav_ll_record);
        // The microphone paces itself in real time, so a real 2.2 s sleep between the start and
        // stop taps gives about 2.2 s of tone.
        sleep(2200);
        click(rec, R.id.prav_ll_record);
        waitUntil("score", () -> rec.findViewById(R.id.prav_ll_score).getVisibility() == View.VISIBLE);
        String score = text(rec, R.id.prav_tv_score);
        int points = Integer.parseInt(score.replace("分", ""));
        // Score text looks like "85分". The number is parsed out so it can be matched against the
        // stored page score and the report later.
        assertTrue(score, points >= 80);
        assertEquals(View.VISIBLE, rec.findViewById(R.id.prnv_iv_result).getVisibility());
        for (int star : new int[]{R.id.prav_iv_star1, R.id.prav_iv_star2, R.id.prav_iv_star3}) {
            ImageView v = rec.findViewById(star);
            // All three stars use the same drawable when the score is at least 80, matching the
            // havestart of 3 stored below.
            assertEquals(R.mipmap.ic_pb_book_record_aitest_star2, shadowOf(v.getDrawable()).getCreatedFromResId());
        }
        settle();
        // The first page of the book 3 recording for student 7 must hold the page id, the same
        // score and three stars. Its sound URL must point into the uploads location.
        JSONObject page1 = row("recordings", "studentid", 7, "picturebookid", 3).optJSONArray("pages").optJSONObject(0);
        assertEquals(301, page1.optInt("innerpageid"));
        assertEquals(points, page1.optInt("score"));
        assertEquals(3, page1.optInt("havestart"));
        assertTrue(page1.optString("mysoundurl").startsWith("http://api.example/uploads/tai/"));

        // the last page generates the report of the recording
        ((ViewPager) rec.findViewById(R.id.pbra_vp_pictbook)).setCurrentItem(3, false);
        click(rec, R.id.pbgrl_iv_generate_report);
        PictbookReportActivity report = nextActivity(PictbookReportActivity.class);
        // Generating the report closes the recording screen and opens the report, whose score must
        // equal the page score above.
        assertTrue(rec.isFinishing());
        waitUntil("report", () -> text(report, R.id.pbrpa_tv_book_score).equals(points + "分"));
        assertTrue(stored("recordings", "picturebookid", 3, "published", true));
    }

    @Test
    public void silenceScoresLowAndAReportNeedsARecording() {
        loginToMain();
        PictbookRecordActivity rec = recordTheZooBook();
        ViewPager pager = rec.findViewById(R.id.pbra_vp_pictbook);
        pager.setCurrentItem(3, false);
        click(rec, R.id.pbgrl_iv_generate_report);
        // With no page recorded, the report is refused with a toast and no screen is started.
        assertEquals("您有未录音的页面!", ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(0, false);
        microphoneHearsSilence();
        click(rec, R.id.prav_ll_record);
        sleep(1000);
        click(rec, R.id.prav_ll_record);
        waitUntil("score", () -> rec.findViewById(R.id.prav_ll_score).getVisibility() == View.VISIBLE);
        // A second of zero samples scores exactly 0, and the comment stored for that page is "Keep
        // trying".
        assertEquals("0分", text(rec, R.id.prav_tv_score));
        settle();
        assertEquals("Keep trying", row("recordings", "picturebookid", 4).optJSONArray("pages").optJSONObject(0).optString("comments"));
    }

    @Test
    public void aPageRecordedBeforeMovingToTheReportPageIsStillScoredAndStored() {
        loginToMain();
        PictbookRecordActivity rec = recordTheZooBook();
        microphoneHearsVoice();
        click(rec, R.id.prav_ll_record);
        // The stop tap is followed at once by a move to the report page, before any score is
        // shown. The page must still be scored and stored afterwards.
        sleep(1500);
        click(rec, R.id.prav_ll_record);
        ViewPager pager = rec.findViewById(R.id.pbra_vp_pictbook);
        pager.setCurrentItem(3, false);
        waitUntil("page 1 stored", () -> stored("recordings", "studentid", 7, "picturebookid", 4));
        pager.setCurrentItem(0, false);
        // Coming back to page 1 shows its score, so the result survived leaving the page
        // mid-scoring.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.prav_ll_score).getVisibility());
    }

    @Test
    public void resultScreenShowsScoresSuggestsSharesAndOpensTheListenBack() {
        loginToMain();
        PictbookRecordFinishActivity finish = Robolectric.buildActivity(PictbookRecordFinishActivity.class,
                new Intent(app(), PictbookRecordFinishActivity.class).putExtra("pictbook", myDogRecording())).setup().get();
        assertEquals("77分", text(finish, R.id.pbrfl_tv_book_score));
        assertEquals("流利度75", text(finish, R.id.pbrfl_tv_book_lld));
        assertEquals("完整度95", text(finish, R.id.pbrfl_tv_book_wzd));
        assertEquals("My Dog", text(finish, R.id.pbrfl_tv_book_name));

        // The share button opens the share sheet, detected by its RecyclerView appearing in the
        // window.
        click(finish, R.id.pbrfa_iv_tr_share);
        waitUntil("share sheet", () -> finish.findViewById(R.id.sd_rv_content) != null);

        View suggestion = finish.findViewById(R.id.pbrfl_iv_pb_suggest_1);
        waitUntil("suggestion", suggestion::hasOnClickListeners);
        suggestion.performClick();
        // On this screen the suggestion starts the book page directly, unlike the listening
        // screen, which returns a result.
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(3, ((PictbookInfoEntity) open.getParcelableExtra("pictbook")).getId());

        // A new result screen is built with the same recording before tapping the book image,
        // which opens listen-back and finishes this screen.
        PictbookRecordFinishActivity again = Robolectric.buildActivity(PictbookRecordFinishActivity.class,
                new Intent(app(), PictbookRecordFinishActivity.class).putExtra("pictbook", myDogRecording())).setup().get();
        click(again, R.id.pbrfl_iv_pb_img);
        PictbookListenRecordActivity listen = nextActivity(PictbookListenRecordActivity.class);
        assertTrue(again.isFinishing());
        waitUntil("pages", () -> text(listen, R.id.prtv_tv_page).equals("1/3"));
    }

    @Test
    public void listenBackPlaysEachPageWithItsScoreCountsTheViewAndEndsWithTheSummary() {
        loginToMain();
        PictbookListenRecordActivity listen = Robolectric.buildActivity(PictbookListenRecordActivity.class,
                new Intent(app(), PictbookListenRecordActivity.class).putExtra("pictbook", myDogRecording())).setup().get();
        waitUntil("pages", () -> text(listen, R.id.prtv_tv_page).equals("1/3"));
        // Per-page scores come from the recording: 78 on the first page and 72 on the second. The
        // book score of 77 appears only on the finish page.
        assertEquals("78分", text(listen, R.id.pblra_tv_record_play_score));
        settle();
        // Opening listen-back is counted on recording 2; its volumecount reads 4 after settling.
        assertTrue(stored("recordings", "id", 2, "volumecount", 4));
        ViewPager pager = listen.findViewById(R.id.pblra_vp_pictbook);
        // 1 s recording, then 2 s + 2 s to the next page
        idle(5500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("72分", text(listen, R.id.pblra_tv_record_play_score));

        pager.setCurrentItem(3, false);
        assertEquals("77分", text(listen, R.id.pbrfl_tv_book_score));
        assertEquals("准确度79", text(listen, R.id.pbrfl_tv_book_zqd));
        View suggestion = listen.findViewById(R.id.pbrfl_iv_pb_suggest_1);
        waitUntil("suggestion", suggestion::hasOnClickListeners);

        click(listen, R.id.pbrfl_iv_user_action);
        waitUntil("share sheet", () -> listen.findViewById(R.id.sd_rv_content) != null);
    }

    @Test
    public void listenBackShareSurvivesANetworkError() throws Exception {
        loginToMain();
        PictbookListenRecordActivity listen = Robolectric.buildActivity(PictbookListenRecordActivity.class,
                new Intent(app(), PictbookListenRecordActivity.class).putExtra("pictbook", myDogRecording())).setup().get();
        waitUntil("pages", () -> text(listen, R.id.prtv_tv_page).equals("1/3"));
        ((ViewPager) listen.findViewById(R.id.pblra_vp_pictbook)).setCurrentItem(3, false);
        // StandinServer is stopped so the voice-mode tap fails. The finally block starts a fresh
        // one, so later tests are not left without it.
        StandinServer.current().stop();
        try {
            click(listen, R.id.prtv_iv_voice_mode);
            waitForToast("网络异常(C -2 )");
            // After the error toast, no share sheet may have appeared.
            assertTrue(listen.findViewById(R.id.sd_rv_content) == null);
        } finally {
            StandinServer.startFresh();
        }
    }

    @Test
    public void oldListeningScreenTurnsPagesWhenStarted() {
        loginToMain();
        PictbookInfoEntity book = new PictbookInfoEntity();
        book.setId(1);
        PictureBookTempActivity temp = Robolectric.buildActivity(PictureBookTempActivity.class,
                new Intent(app(), PictureBookTempActivity.class).putExtra("pictbook", book)).setup().get();
        // Same pager and page label ids as the listening screen, and the same 3500 ms auto turn to
        // "2/3".
        waitUntil("pages", () -> text(temp, R.id.pba_tv_page).equals("1/3"));
        idle(3500);
        assertEquals("2/3", text(temp, R.id.pba_tv_page));
    }
}
