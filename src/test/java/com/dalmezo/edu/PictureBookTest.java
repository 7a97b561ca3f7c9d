/*
 * Drives the picture-book library and its side screens through Robolectric, starting each run from
 * a logged-in main screen. Covered are the level tabs with their paged grids, search, a book's
 * page with collecting, likes, sharing and reports, the collection and recordings lists, and the
 * evaluation reports. Lists are measured and laid out at 1080x1920 before rows are read, since
 * view holders exist only after layout. Menu entries are picked through the latest popup window or
 * the latest AlertDialog. Server effects are checked with the inherited `stored` helper after
 * `settle()`, using student 7.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.PbMyCollectionActivity;
import com.dalmezo.edu.ui.activity.PbMyRecordingActivity;
import com.dalmezo.edu.ui.activity.PictbookInfoActivity;
import com.dalmezo.edu.ui.activity.PictbookListActivity;
import com.dalmezo.edu.ui.activity.PictbookListenRecordActivity;
import com.dalmezo.edu.ui.activity.PictbookRecordActivity;
import com.dalmezo.edu.ui.activity.PictbookRepListActivity;
import com.dalmezo.edu.ui.activity.PictbookReportActivity;
import com.dalmezo.edu.ui.activity.PictbookSearchActivity;
import com.dalmezo.edu.ui.activity.PictureBookActivity;
import com.dalmezo.edu.ui.activity.ReadPictBookListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/**
 * Picture books: the library by level, search, a book's page, my collection, my recordings
 * and the evaluation reports.
 */
public class PictureBookTest extends AppTestBase {

    /** The Me tab's "读绘本" entry. */
    private PictbookListActivity openLibrary() {
        // The Me tab's content must be attached before its entry is tapped, hence the main-looper
        // idle between the two clicks.
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_wode);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.wdf_ll_read_huib);
        return nextActivity(PictbookListActivity.class);
    }

    private static RecyclerView grid(Fragment f) {
        // Needs the fragment's view to exist; for a page that was never created, `getView()` is
        // null and this throws.
        return f.getView().findViewById(R.id.rpblf_rv_pictbook);
    }

    /** Lays a list out so its rows exist as views. */
    private static void layout(View v) {
        // Exact 1080x1920 specs force a full measure and layout, so RecyclerView binds the visible
        // rows. Without this, `findViewHolderForAdapterPosition` returns null.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The read/recorded badge of a book in a grid (0: none shown). */
    private static int badge(RecyclerView grid, int position) {
        ImageView status = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rpbi_iv_status);
        // A hidden badge (GONE or INVISIBLE) counts as 0; otherwise the result is the drawable's
        // resource id, to compare with the read or recorded icons.
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }






    private PictbookInfoActivity openBook(int id, String name) {
        // Logs in only when needed, so two books can be opened in one test without going back to
        // the main screen in between.
        if (!com.dalmezo.edu.app.App.isUserLogin()) {
            loginToMain();
        }
        PictbookInfoEntity book = new PictbookInfoEntity();
        book.setId(id);
        book.setName(name);
        Intent intent = new Intent(app(), PictbookInfoActivity.class).putExtra("pictbook", book);
        PictbookInfoActivity a = Robolectric.buildActivity(PictbookInfoActivity.class, intent).setup().get();
        waitUntil("book details", () -> text(a, R.id.pbia_tv_pb_yema).endsWith("页"));
        return a;
    }

    /** Clicks the n-th item of the popup menu the screen shows last. */
    private void clickMenu(int position) {
        // Takes whichever popup was shown last, so it must be called right after the tap that
        // opens the menu.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = popup.getContentView().findViewById(com.dalmezo.commlib.R.id.vbm_lv_content);
        // Clicks with a null view, passing the position as both position and row id.
        list.performItemClick(null, position, position);
    }

    /** Long-presses a row and picks the (only) entry of the context menu it opens. */
    private void contextMenuOnRow(RecyclerView list, int position, String entry) {
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(row.performLongClick());
        // The long press opens an AlertDialog-style context menu. The first entry's label is
        // asserted before it is clicked, so a wrong menu fails here.
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(entry, items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
    }

    @Test
    public void libraryShowsFourteenLevelsAsPagedGridsAndOpensABook() {
        PictbookListActivity library = openLibrary();
        assertEquals("读绘本", text(library, R.id.pbla_tv_title_text));
        RecyclerView levels = library.findViewById(R.id.pbla_rv_level);
        // Both the tab strip and the pager have 14 entries, one per level.
        assertEquals(14, levels.getAdapter().getItemCount());
        ViewPager pager = library.findViewById(R.id.pbla_tl_viewpager);
        assertEquals(14, pager.getAdapter().getCount());

        // The first fragment is the K-S level, whose grid loads three books.
        Fragment ks = library.getSupportFragmentManager().getFragments().get(0);
        waitUntil("K-S books", () -> grid(ks).getAdapter().getItemCount() == 3);
        layout(grid(ks));
        // The Cat was read (已读), My Dog has a published recording (已录), Colors neither
        assertEquals(R.mipmap.ic_pb_status_yd, badge(grid(ks), 0));
        assertEquals(R.mipmap.ic_pb_status_yl, badge(grid(ks), 1));
        assertEquals(0, badge(grid(ks), 2));

        // tap level P1: its page loads the one P1 book
        layout(levels);
        // Position 8 of the level strip is P1. The assertion message carries the tab's label and
        // position to help diagnose a mismatch.
        RecyclerView.ViewHolder p1Tab = levels.findViewHolderForAdapterPosition(8);
        p1Tab.itemView.performClick();
        assertEquals(text(p1Tab.itemView, R.id.plsi_tv_level) + "@" + p1Tab.getAdapterPosition(), 8, pager.getCurrentItem());
        // Index 8 in the fragment manager's list is taken as P1's page, the one created for the
        // selected tab.
        Fragment p1 = library.getSupportFragmentManager().getFragments().get(8);
        waitUntil("P1 books", () -> grid(p1).getAdapter().getItemCount() == 1);
        layout(grid(p1));
        grid(p1).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The grid tap starts the book page with the book in the "pictbook" extra: id 6, "Rainy
        // Day".
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(PictbookInfoActivity.class.getName(), open.getComponent().getClassName());
        PictbookInfoEntity book = open.getParcelableExtra("pictbook");
        assertEquals(6, book.getId());
        assertEquals("Rainy Day", book.getName());
    }

    @Test
    public void levelWithoutBooksShowsTheEmptyView() {
        PictbookListActivity library = openLibrary();
        ViewPager pager = library.findViewById(R.id.pbla_tl_viewpager);
        // Level index 4 has no books, so its page shows the empty layout and its grid adapter
        // stays at zero items.
        pager.setCurrentItem(4, false);
        Fragment k4 = library.getSupportFragmentManager().getFragments().get(4);
        View empty = k4.getView().findViewById(R.id.layout_content_null);
        waitUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, grid(k4).getAdapter().getItemCount());
    }

    @Test
    public void searchFindsBooksByNameAndSaysWhenNothingMatches() {
        PictbookListActivity library = openLibrary();
        click(library, R.id.pbla_rl_act_search);
        PictbookSearchActivity search = nextActivity(PictbookSearchActivity.class);
        RecyclerView results = search.findViewById(R.id.pbsa_rv_content);

        type(search, R.id.pbsa_et_editer, "cat");
        // Only an ACTION_DOWN Enter key event is sent to the editor to run the search.
        search.findViewById(R.id.pbsa_et_editer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil("results", () -> results.getAdapter().getItemCount() == 1);
        // A match leaves the not-found hint empty.
        assertEquals("", text(search, R.id.pbsa_tv_null));

        type(search, R.id.pbsa_et_editer, "zebra");
        search.findViewById(R.id.pbsa_et_editer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // No match writes a hint that quotes the query back.
        waitUntil("not found", () -> text(search, R.id.pbsa_tv_null).equals("未搜到名称包含\"zebra\"的绘本"));
        assertEquals(0, results.getAdapter().getItemCount());

        // an empty search sends nothing and only blanks the hint
        type(search, R.id.pbsa_et_editer, "");
        search.findViewById(R.id.pbsa_et_editer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", text(search, R.id.pbsa_tv_null));

        // An upper-case query still finds "My Dog", so matching ignores case.
        type(search, R.id.pbsa_et_editer, "DOG");
        search.findViewById(R.id.pbsa_et_editer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil("dog", () -> results.getAdapter().getItemCount() == 1);
        layout(results);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        PictbookInfoActivity info = nextActivity(PictbookInfoActivity.class);
        assertEquals("My Dog", text(info, R.id.pbia_tv_title_text));
    }

    @Test
    public void bookPageShowsDetailsDubbingsAndCollectsAndUncollects() {
        PictbookInfoActivity page = openBook(1, "The Cat");
        assertEquals("The Cat", text(page, R.id.pbia_tv_title_text));
        // View count before this visit is 35. Tapping listen later bumps the stored browse volume
        // to 36.
        assertEquals("35", text(page, R.id.pbia_tv_look_num));
        assertEquals("K-S", text(page, R.id.pbia_tv_pb_k));
        assertEquals("3页", text(page, R.id.pbia_tv_pb_yema));
        ViewGroup dubs = page.findViewById(R.id.pbia_ll_dub_show);
        // The Cat has one dubbing row, scored 88 and liked once.
        assertEquals(1, dubs.getChildCount());
        View row = dubs.getChildAt(0);
        assertEquals("88分", text(row, R.id.pbii_tv_mark));
        assertEquals("1", text(row, R.id.pbii_tv_zan_num));

        ImageView collect = page.findViewById(R.id.pbia_iv_collect);
        assertEquals(R.mipmap.ic_pb_uncollect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Each tap flips both the stored collection row for student 7 and the icon, so two taps
        // return to the start.
        click(page, R.id.pbia_iv_collect);
        settle();
        assertTrue(stored("collections", "studentid", 7, "picturebookid", 1));
        assertEquals(R.mipmap.ic_pb_collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        click(page, R.id.pbia_iv_collect);
        settle();
        assertFalse(stored("collections", "studentid", 7, "picturebookid", 1));
        assertEquals(R.mipmap.ic_pb_uncollect, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void likeAndUnlikeAnotherPupilsDubbingAndOpenIt() {
        PictbookInfoActivity page = openBook(1, "The Cat");
        View row = ((ViewGroup) page.findViewById(R.id.pbia_ll_dub_show)).getChildAt(0);
        // already liked: a tap takes the like back
        row.findViewById(R.id.pbii_ll_zan).performClick();
        assertEquals("0", text(row, R.id.pbii_tv_zan_num));
        settle();
        assertTrue(stored("recordings", "id", 1, "praisedby", "[]"));
        row.findViewById(R.id.pbii_ll_zan).performClick();
        assertEquals("1", text(row, R.id.pbii_tv_zan_num));
        settle();
        assertTrue(stored("recordings", "id", 1, "praisedby", "[7]"));

        row.findViewById(R.id.pbii_ll_dub_layout).performClick();
        Intent listen = shadowOf(app()).getNextStartedActivity();
        assertEquals(PictbookListenRecordActivity.class.getName(), listen.getComponent().getClassName());
        // The dubbing opens listen-back for recording 1. The "share" extra is read with a default
        // of true, so only an explicit false passes.
        assertEquals(1, ((PictbookRecordEntity) listen.getParcelableExtra("pictbook")).getSoundRecordId());
        assertFalse(listen.getBooleanExtra("share", true));
    }

    @Test
    public void bookPageSharesCountsBrowsesAndOpensListenRecordAndReports() {
        PictbookInfoActivity page = openBook(1, "The Cat");
        click(page, R.id.pbia_iv_share);
        waitUntil("share sheet", () -> page.findViewById(R.id.sd_rv_content) != null);
        RecyclerView targets = page.findViewById(R.id.sd_rv_content);
        // The share sheet offers five targets.
        assertEquals(5, targets.getAdapter().getItemCount());

        click(page, R.id.pbia_ll_action_listen);
        Intent listen = shadowOf(app()).getNextStartedActivity();
        assertEquals(PictureBookActivity.class.getName(), listen.getComponent().getClassName());
        settle();
        assertTrue(stored("picturebooks", "id", 1, "browsevolume", 36));

        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        click(page, R.id.pbia_ll_action_record);
        nextActivity(PictbookRecordActivity.class);

        // the newest dubbing of The Cat is another pupil's: no report of mine, the dialog offers to record
        click(page, R.id.pbia_ll_action_report);
        // Nothing is started; the report tap shows a dialog instead. Its go button opens the
        // recording screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pbrd_tv_go).performClick();
        nextActivity(PictbookRecordActivity.class);

        PictbookInfoActivity dog = openBook(2, "My Dog");
        click(dog, R.id.pbia_ll_action_report);
        PictbookRepListActivity reports = nextActivity(PictbookRepListActivity.class);
        // My Dog has a report of this student's, so the tap opens the report list titled with a
        // count of one.
        waitUntil("report list", () -> text(reports, R.id.tv_title_text).equals("评测报告(1)"));
    }

    @Test
    public void myCollectionListsBooksWithCountAndRemovesOneByLongPress() {
        PictbookListActivity library = openLibrary();
        click(library, R.id.pbla_rl_act_menu);
        // Menu entry 0 opens my collection; entry 1 opens my recordings.
        clickMenu(0);
        PbMyCollectionActivity mine = nextActivity(PbMyCollectionActivity.class);
        RecyclerView list = mine.findViewById(R.id.pbmca_rv_list);
        waitUntil("collection", () -> text(mine, R.id.tv_title_text).equals("我的收藏(1)"));
        layout(list);
        assertEquals("My Dog", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.pbmci_tv_name));

        contextMenuOnRow(list, 0, "取消收藏");
        waitUntil("removed", () -> text(mine, R.id.tv_title_text).equals("我的收藏(0)"));
        // After removal, no collection row is left for student 7, and the empty layout shows.
        assertFalse(stored("collections", "studentid", 7));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_content_null).getVisibility());
    }

    @Test
    public void myRecordingsLikeDeleteAndOpenByScore() {
        PictbookListActivity library = openLibrary();
        click(library, R.id.pbla_rl_act_menu);
        clickMenu(1);
        PbMyRecordingActivity mine = nextActivity(PbMyRecordingActivity.class);
        RecyclerView list = mine.findViewById(R.id.pbmca_rv_list);
        waitUntil("recordings", () -> text(mine, R.id.tv_title_text).equals("我的录音(2)"));
        layout(list);
        View draft = list.findViewHolderForAdapterPosition(0).itemView;
        View scored = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 0 is an unfinished draft with one of three pages recorded; row 1 is the scored 77
        // recording.
        assertEquals("未完成（1/3页）", text(draft, R.id.pbmri_tv_mark));
        assertEquals("77分", text(scored, R.id.pbmri_tv_mark));

        scored.findViewById(R.id.pbmri_ll_zan).performClick();
        settle();
        assertTrue(stored("recordings", "id", 2, "praisedby", "[7]"));
        // Laid out again so the rebound row's like count is read rather than a stale holder.
        layout(list);
        assertEquals("1", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.pbmri_tv_zan_num));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent listen = shadowOf(app()).getNextStartedActivity();
        assertEquals(PictbookListenRecordActivity.class.getName(), listen.getComponent().getClassName());
        layout(list);
        // A finished recording opens listen-back, while a draft reopens the recording screen for
        // its book (id 1).
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent record = shadowOf(app()).getNextStartedActivity();
        assertEquals(PictbookRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, ((PictbookInfoEntity) record.getParcelableExtra("pictbook")).getId());

        contextMenuOnRow(list, 0, "删除");
        waitUntil("deleted", () -> text(mine, R.id.tv_title_text).equals("我的录音(1)"));
        // Row 0 is recording 3; the delete removes it from storage and drops the title count to
        // one.
        assertFalse(stored("recordings", "id", 3));
    }

    @Test
    public void actionsTheServerRefusesAreUndoneWithAMessage() {
        PictbookInfoActivity page = openBook(1, "The Cat");
        // A second page for the same book keeps an outdated like state after the first page takes
        // the like back.
        PictbookInfoActivity stale = openBook(1, "The Cat");
        View row = ((ViewGroup) page.findViewById(R.id.pbia_ll_dub_show)).getChildAt(0);
        row.findViewById(R.id.pbii_ll_zan).performClick();
        settle();
        // the other screen still shows the like: taking it back again is refused and the count comes back
        View staleRow = ((ViewGroup) stale.findViewById(R.id.pbia_ll_dub_show)).getChildAt(0);
        staleRow.findViewById(R.id.pbii_ll_zan).performClick();
        // The count drops at once, before the server answers. After the refusal, a toast shows and
        // the count returns to "1".
        assertEquals("0", text(staleRow, R.id.pbii_tv_zan_num));
        settle();
        assertEquals("取消点赞失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(staleRow, R.id.pbii_tv_zan_num));

        PbMyRecordingActivity first = Robolectric.buildActivity(PbMyRecordingActivity.class).setup().get();
        PbMyRecordingActivity second = Robolectric.buildActivity(PbMyRecordingActivity.class).setup().get();
        // Two recordings lists are loaded before either deletes, so the second still holds the row
        // the first removes.
        waitUntil("lists", () -> text(first, R.id.tv_title_text).equals("我的录音(2)")
                && text(second, R.id.tv_title_text).equals("我的录音(2)"));
        contextMenuOnRow(first.findViewById(R.id.pbmca_rv_list), 0, "删除");
        waitUntil("deleted", () -> text(first, R.id.tv_title_text).equals("我的录音(1)"));
        contextMenuOnRow(second.findViewById(R.id.pbmca_rv_list), 0, "删除");
        waitForToast("录音不存在");
        // The refused delete leaves the second list's title and adapter at two rows.
        assertEquals("我的录音(2)", text(second, R.id.tv_title_text));
        assertEquals(2, ((RecyclerView) second.findViewById(R.id.pbmca_rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void reportListAndOneReportWithShare() {
        loginToMain();
        PictbookInfoEntity book = new PictbookInfoEntity();
        book.setId(2);
        PictbookRepListActivity reports = Robolectric.buildActivity(PictbookRepListActivity.class,
                new Intent(app(), PictbookRepListActivity.class).putExtra("pictbook", book)).setup().get();
        RecyclerView list = reports.findViewById(R.id.pbrla_rv_content);
        // Book 2 has one report, scored 77.
        waitUntil("reports", () -> text(reports, R.id.tv_title_text).equals("评测报告(1)"));
        layout(list);
        assertEquals("77分", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.pbmri_tv_mark));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PictbookReportActivity report = nextActivity(PictbookReportActivity.class);
        waitUntil("report detail", () -> text(report, R.id.pbrpa_tv_comment).equals("Great"));
        assertEquals("77分", text(report, R.id.pbrpa_tv_book_score));
        assertEquals("流利度75", text(report, R.id.pbrpa_tv_book_lld));
        ImageView third = report.findViewById(R.id.pbrpa_iv_book_star3);
        ImageView second = report.findViewById(R.id.pbrpa_iv_book_star2);
        // The second star uses the same drawable the three-star case uses for every star, while
        // the third uses the star1 drawable.
        assertEquals(R.mipmap.ic_pb_book_record_aitest_star2, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_pb_book_record_aitest_star1, shadowOf(third.getDrawable()).getCreatedFromResId());
        assertEquals("My Dog", text(report, R.id.pbrpa_tv_book_name));
        click(report, R.id.pbrpa_tv_share);
        waitUntil("share sheet", () -> report.findViewById(R.id.sd_rv_content) != null);
    }

    @Test
    public void oldReadPictBookListScreenRunsWhenStarted() {
        loginToMain();
        ReadPictBookListActivity old = Robolectric.buildActivity(ReadPictBookListActivity.class).setup().get();
        ViewPager pager = old.findViewById(R.id.rpbla_tl_viewpager);
        // The older list screen has three pager pages, and its menu button opens the search
        // screen.
        assertEquals(3, pager.getAdapter().getCount());
        click(old, R.id.rpbla_rl_act_menu);
        nextActivity(PictbookSearchActivity.class);
    }
}
