/*
 * Robolectric tests drive the app's course tab, lesson detail screen, my-courses list, calendar,
 * course detail with its class records, and homework tab against StandinServer, logging in through
 * the base class first. Tests seed or change server rows before or after login by reaching into
 * StandinServer's private data map through table(), and build new rows with lesson() and
 * homework(). Screens are read through bound RecyclerView rows from rvRow(), further pages are
 * pulled in by scrollToEndUntil(), and refreshes are started by calling the SwipeRefreshLayout's
 * private listener. Lesson detail controllers are kept in a list so a test can later destroy one
 * it did not hold on to.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.VideoEntity;
import com.dalmezo.edu.ui.activity.CalendarActivity;
import com.dalmezo.edu.ui.activity.ClassRecordActivity;
import com.dalmezo.edu.ui.activity.ClassReviewActivity;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;
import com.dalmezo.edu.ui.activity.CourseDetailActivity;
import com.dalmezo.edu.ui.activity.DoHomeworkNewActivity;
import com.dalmezo.edu.ui.activity.JzVideoPlayActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.MyCourseActivity;
import com.dalmezo.edu.ui.fragment.TaskFragment;
import com.dalmezo.media.activity.MediaPrevActivity;
import com.dalmezo.media.model.MediaResEntity;
import com.dalmezo.standin.StandinServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The course and homework tabs, lesson detail, my courses, calendar, course detail and its records.
 */
public class CourseTest extends AppTestBase {

    // ---------------------------------------------------------------- course tab

    @Test
    public void courseTabShowsWeekProgressAndTaskCountAndPullRefreshes() {
        // Checks the undone-lesson count label, that rows with ishadclass set never come before
        // rows without it, the name of online lesson 9103 and of AI rows, and the three-row
        // schedule progress list, then confirms a refresh brings in a newly added lesson.
        MainActivity main = loginToMain();
        ListView list = main.findViewById(R.id.cf_lv_course_undo);
        waitUntil("week courses", () -> list.getAdapter().getCount() > 0);
        assertEquals("2", text(main, R.id.cf_tv_course_undo_size));
        // rows is captured before the new lesson is added, so the refresh check below can expect
        // exactly one more row than now.
        int rows = list.getAdapter().getCount();
        // lessons not yet held come first; the online lesson starting in ten minutes is among them
        boolean seenHeld = false;
        // seenOnline must turn true somewhere in the list, so the test fails if lesson 9103 is
        // missing from the week, not only if it is misnamed.
        boolean seenOnline = false;
        for (int i = 0; i < rows; i++) {
            CourseEntity c = (CourseEntity) list.getAdapter().getItem(i);
            // seenHeld becomes true at the first held lesson; after that any not-held row fails
            // here, so an order such as not-held, held, not-held is rejected.
            assertFalse("held lessons last", seenHeld && !c.isIshadclass());
            seenHeld |= c.isIshadclass();
            // getView with a null convertView inflates and binds a fresh row, so the name comes
            // from the adapter's own binding even for rows the ListView has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.cui_tv_course)).getText().toString();
            if (c.getCoursetimeid() == 9103) {
                seenOnline = true;
                assertEquals("在线外教口语", name);
            }
            // AI rows must show the course type itself as their name rather than the lesson's
            // course name.
            if ("AI互动课".equals(c.getCoursetype())) {
                assertEquals("AI互动课", name);
            }
        }
        assertTrue(seenOnline);
        RecyclerView progress = main.findViewById(R.id.cf_rv_course_schedule);
        assertEquals(3, progress.getAdapter().getItemCount());
        View first = rvRow(progress, 0);
        assertEquals("K2 综合课程", text(first, R.id.csi_tv_name));
        assertEquals("课时数：4/48", text(first, R.id.csi_tv_course_num));
        // A positive width shows the bar was sized from the 4 of 48 lessons rather than left at
        // zero.
        assertTrue(first.findViewById(R.id.csi_v_schedule).getLayoutParams().width > 0);

        // a lesson added this week shows after a pull to refresh
        table("lessons").add(lesson(9301, 42, "@0 23:50", "第 99 课"));
        // The added row only changes the server's live data, so it appears only after a new
        // request; pullToRefresh triggers that request the way a swipe would.
        pullToRefresh(main.findViewById(R.id.cf_srl_refresh));
        waitUntil("new lesson", () -> list.getAdapter().getCount() == rows + 1);
    }

    @Test
    public void courseTabEmptyWeekShowsEmptyView() {
        // Removing every contract with studentid 7 before login leaves the week's lesson list
        // empty for this test.
        table("contracts").removeIf(c -> ((Number) c.get("studentid")).intValue() == 7);
        MainActivity main = loginToMain();
        View empty = main.findViewById(R.id.cf_ll_course_list_empty);
        waitUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.cf_lv_course_undo).getVisibility());
        assertEquals("0", text(main, R.id.cf_tv_course_undo_size));
    }

    @Test
    public void openCourseFromTabAiShowsNoticeOthersOpenLessonDetail() {
        MainActivity main = loginToMain();
        ListView list = main.findViewById(R.id.cf_lv_course_undo);
        waitUntil("week courses", () -> list.getAdapter().getCount() > 0);
        // The loop keeps the index of the last AI row and of lesson 9103's row; both are clicked
        // below.
        int ai = -1;
        int other = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CourseEntity c = (CourseEntity) list.getAdapter().getItem(i);
            if ("AI互动课".equals(c.getCoursetype())) ai = i;
            else if (c.getCoursetimeid() == 9103) other = i;
        }
        // performItemClick with a null view still calls the list's item-click listener for that
        // position; the AI row must show the notice dialog and start no activity.
        list.performItemClick(null, ai, 0);
        assertNoticeDialog();
        // getNextStartedActivity removes the intent it returns, so null here means the AI click
        // started nothing at all.
        assertNull(shadowOf(app()).getNextStartedActivity());

        list.performItemClick(null, other, 0);
        ClassTimeDetailActivity detail = nextActivity(ClassTimeDetailActivity.class);
        waitUntil("lesson detail", () -> "在线外教口语".equals(text(detail, R.id.ctda_tv_course)));
    }

    // ---------------------------------------------------------------- lesson detail

    @Test
    public void lessonDetailShowsInfoTeachingContentAchievementsAndHomework() {
        loginToMain();
        // openLesson returns only once the refresh spinner is off, so the header fields are filled
        // by the time they are read.
        ClassTimeDetailActivity detail = openLesson(9001);
        assertEquals("少儿英语 K2", text(detail, R.id.ctda_tv_class_full_name));
        assertEquals("K2 A 班", text(detail, R.id.ctda_tv_class));
        assertEquals("A101 教室", text(detail, R.id.ctda_tv_class_room));
        assertEquals("第 9 课", text(detail, R.id.ctda_tv_class_time));
        assertEquals("已完成", text(detail, R.id.ctda_tv_status));
        assertEquals(View.GONE, detail.findViewById(R.id.ctda_iv_join_tic).getVisibility());
        ViewPager pager = detail.findViewById(R.id.ctda_vp_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Three pager pages; the sections below check the teaching content, achievement and
        // homework views in turn.
        assertEquals(3, pager.getAdapter().getCount());

        // 教学内容
        LinearLayout content = detail.findViewById(R.id.tcf_ll_content);
        waitUntil("teaching content", () -> content.getChildCount() > 0);
        // texts() collects only visible text views, so a content item that shows media instead of
        // text adds nothing here.
        List<String> texts = texts(content, R.id.tci_tv_text);
        assertTrue(texts.toString(), texts.contains("Unit 9 单词") && texts.contains("cat, dog, pig"));
        assertEquals(2, countVisible(content, R.id.tci_fl_media));

        // 课堂成就: 4 stars, four skill rows and three behaviour rows
        assertEquals(View.VISIBLE, detail.findViewById(R.id.caf_iv_star_4).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.caf_iv_star_5).getVisibility());
        LinearLayout skills = detail.findViewById(R.id.caf_ll_content_layout);
        LinearLayout behaviour = detail.findViewById(R.id.caf_ll_achievement_layout);
        assertEquals(4, skills.getChildCount());
        assertEquals(3, behaviour.getChildCount());
        assertEquals("Mastered 熟练掌握", text(skills.getChildAt(0), R.id.cai_tv_info));
        assertEquals("Developing 逐渐提高", text(skills.getChildAt(1), R.id.cai_tv_info));
        assertEquals("Sometimes 有时", text(behaviour.getChildAt(2), R.id.cai_tv_info));

        // 课后作业: the reviewed submission, image first, video last
        RecyclerView homework = detail.findViewById(R.id.hf_rv_content);
        waitUntil("homework", () -> homework.getAdapter().getItemCount() == 1);
        View row = rvRow(homework, 0);
        assertEquals("朗读课本第 9 课的单词，拍照上传练习册第 12 页。", text(row, R.id.hwi_tv_hw_content));
        assertEquals("修改作业", text(row, R.id.hwi_tv_action));
        assertEquals("Great job, Tom! 发音很清楚。", text(row, R.id.hwi_tv_pg_content));
        assertEquals(6, ((ViewGroup) row.findViewById(R.id.hwi_ll_pg_images)).getChildCount()); // 5 stars + badge
        RecyclerView images = row.findViewById(R.id.hwi_rv_images);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rvRow(images, 1).findViewById(R.id.hwii_iv_play).getVisibility());
        // reviewed homework cannot be redone
        row.findViewById(R.id.hwi_tv_action).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // tapping the video opens the preview at that item
        rvRow(images, 1).performClick();
        Intent prev = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaPrevActivity.class.getName(), prev.getComponent().getClassName());
        MediaResEntity res = prev.getParcelableExtra("data");
        assertEquals(1, res.getPosition());
        assertEquals(2, res.getDatas().get(1).getType());
        assertEquals("http://api.example/files/video/hw7001-7.mp4", res.getDatas().get(1).getVideoUrl());

        // a reload replaces the achievement rows instead of adding more
        pullToRefresh(detail.findViewById(R.id.ctda_srl_refresh));
        SwipeRefreshLayout srl = detail.findViewById(R.id.ctda_srl_refresh);
        // pullToRefresh turned the spinner on, so the wait ends only when the reload has turned it
        // off again.
        waitUntil("reload", () -> !srl.isRefreshing());
        assertEquals(4, skills.getChildCount());
        assertEquals(3, behaviour.getChildCount());
    }

    @Test
    public void homeworkButtonOpensHomeworkDoing() {
        loginToMain();
        // For lesson 9004 the row offers 做作业 and hides the submission area, since nothing has been
        // handed in yet.
        ClassTimeDetailActivity detail = openLesson(9004);
        RecyclerView homework = detail.findViewById(R.id.hf_rv_content);
        waitUntil("homework", () -> homework.getAdapter().getItemCount() == 1);
        View row = rvRow(homework, 0);
        assertEquals("做作业", text(row, R.id.hwi_tv_action));
        assertEquals(View.GONE, row.findViewById(R.id.hwi_ll_hw).getVisibility());
        row.findViewById(R.id.hwi_tv_action).performClick();
        Intent doing = shadowOf(app()).getNextStartedActivity();
        assertEquals(DoHomeworkNewActivity.class.getName(), doing.getComponent().getClassName());
        // The extra is read with getStringExtra, so it must have been put as the String "7004"; an
        // int extra would read as null here.
        assertEquals("7004", doing.getStringExtra("homeworkid"));
    }

    @Test
    public void replayOpensPlayerAndComingLessonCountsDown() {
        loginToMain();
        ClassTimeDetailActivity held = openLesson(9101);
        ImageView join = held.findViewById(R.id.ctda_iv_join_tic);
        // Held lesson 9101 shows the join button, which opens the replay player when clicked.
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(JzVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the video as a parcelable VideoEntity under the key "res".
        VideoEntity video = play.getParcelableExtra("res");
        assertEquals("http://api.example/files/video/replay9101.mp4", video.getVideourl());

        // several replays: a chooser lists them, each opens the player
        setLesson(9102, "returnvideourl", "http://v.example/a.mp4|http://v.example/b.mp4");
        click(openLesson(9102), R.id.ctda_iv_join_tic);
        ClassReviewActivity review = nextActivity(ClassReviewActivity.class);
        RecyclerView replays = review.findViewById(R.id.cra_rv_videos);
        assertEquals(2, replays.getAdapter().getItemCount());
        View second = rvRow(replays, 1);
        assertEquals("回放2", text(second, R.id.crai_tv_name));
        second.findViewById(R.id.crai_tv_name).performClick();
        JzVideoPlayActivity player = nextActivity(JzVideoPlayActivity.class);
        // The player must receive the URL of the chosen row, which is the second part of the
        // '|'-split value.
        assertEquals("http://v.example/b.mp4", ((VideoEntity) player.getIntent().getParcelableExtra("res")).getVideourl());

        // an online lesson starting in half an hour: countdown, and no tabs before it is held
        setLesson(9103, "start", LocalDateTime.now().plusMinutes(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        ClassTimeDetailActivity coming = openLesson(9103);
        TextView remain = coming.findViewById(R.id.ctda_tv_remain_time);
        waitUntil("countdown", () -> remain.getText().toString().startsWith("距离开课"));
        assertEquals(View.VISIBLE, remain.getVisibility());
        assertEquals("待完成", text(coming, R.id.ctda_tv_status));
        // Before the lesson is held, the no-detail view takes the pager's place and no tabs are
        // shown.
        assertEquals(View.VISIBLE, coming.findViewById(R.id.ctda_nsl_detail_null).getVisibility());
        assertEquals(View.GONE, coming.findViewById(R.id.ctda_vp_view_pager).getVisibility());
        lessons.get(lessons.size() - 1).destroy(); // stops the countdown timer
    }

    @Test
    public void lessonDetailOfUnknownLessonShowsServerMessage() {
        loginToMain();
        // Lesson 123 is absent from the server's data; the toast text checked below comes from the
        // failing response.
        Intent intent = new Intent(app(), ClassTimeDetailActivity.class);
        CourseEntity course = new CourseEntity();
        course.setCoursetimeid(123);
        intent.putExtra("course", course);
        // This controller is not added to lessons; setup runs create, start and resume, which
        // starts the load.
        Robolectric.buildActivity(ClassTimeDetailActivity.class, intent).setup();
        waitForToast("课次不存在");
    }

    // ---------------------------------------------------------------- my courses, calendar, course detail

    @Test
    public void myCoursesListsHeldLessonsAndOpensThem() {
        setLesson(9103, "start", "@3 19:00"); // not held, however long the server has run
        MainActivity main = loginToMain();
        click(main, R.id.cf_tv_my_course);
        MyCourseActivity my = nextActivity(MyCourseActivity.class);
        RecyclerView rv = my.findViewById(R.id.mca_rv_content);
        waitUntil("my courses", () -> rv.getAdapter().getItemCount() > 0);
        // held lessons, newest first: 9102, 9201 (AI), 9004, 9101, 9003, 9002, 9001
        assertEquals(7, rv.getAdapter().getItemCount());
        // Row 1 is the AI lesson 9201 in that order; its title joins course type and name with a
        // hyphen, and clicking it shows the same notice as on the course tab.
        View ai = rvRow(rv, 1);
        assertEquals("AI互动课-AI 自然拼读", text(ai, R.id.thi_tv_course_name));
        ai.performClick();
        assertNoticeDialog();

        // Row 2 is lesson 9004, whose detail header reads 第 12 课.
        rvRow(rv, 2).performClick();
        ClassTimeDetailActivity detail = nextActivity(ClassTimeDetailActivity.class);
        waitUntil("lesson detail", () -> "第 12 课".equals(text(detail, R.id.ctda_tv_class_time)));
    }

    @Test
    public void myCoursesLoadsMorePagesUntilTheEnd() {
        setLesson(9103, "start", "@3 19:00");
        // Twenty extra lessons with start strings @-30 09:00 through @-49 09:00 are added before
        // login so held lessons run past one page.
        for (int i = 0; i < 20; i++) {
            table("lessons").add(lesson(9400 + i, 42, "@-" + (30 + i) + " 09:00", "旧课 " + i));
        }
        loginToMain();
        // MyCourseActivity is built directly instead of opened from the course tab, since only its
        // paging is tested.
        MyCourseActivity my = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView rv = my.findViewById(R.id.mca_rv_content);
        // Fifteen rows mark the first page; 27 is the 7 seeded held lessons plus these 20, and the
        // + 1 is the load-more footer row.
        waitUntil("first page", () -> rv.getAdapter().getItemCount() >= 15);
        scrollToEndUntil(rv, () -> rv.getAdapter().getItemCount() == 27 + 1);
        // the footer says there is no more, and scrolling asks for nothing further
        View footer = rvRow(rv, 27);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.qalm_tv_end).getVisibility());
    }

    @Test
    public void calendarShowsMonthGrid() {
        MainActivity main = loginToMain();
        click(main, R.id.cf_iv_calender);
        CalendarActivity calendar = nextActivity(CalendarActivity.class);
        RecyclerView rv = calendar.findViewById(R.id.ca_rv_content);
        int cells = rv.getAdapter().getItemCount();
        // Each grid row is one week, so the cell count must divide by 7 whatever months are shown.
        assertEquals(0, cells % 7);
        // April 2018 starts on a Sunday: six blanks in a Monday-first week, then "4月" with day 1
        View blank = rvRow(rv, 0);
        // Blank cells before the first day hide their day text.
        assertEquals(View.GONE, blank.findViewById(R.id.cia_tv_day).getVisibility());
        // Index 6 is the seventh cell, Sunday, after blanks at 0 to 5; this first day also carries
        // the month label.
        View first = rvRow(rv, 6);
        assertEquals("4月", text(first, R.id.cia_tv_month));
        assertEquals("1", text(first, R.id.cia_tv_day));
        assertEquals("2", text(rvRow(rv, 7), R.id.cia_tv_day));
    }

    @Test
    public void courseDetailShowsRegistrationAndOpensClassRecords() {
        loginToMain();
        // The course id goes in as an int extra, while ClassRecordActivity is checked below for
        // coursealias as the String "1".
        Intent intent = new Intent(app(), CourseDetailActivity.class).putExtra("id", 1);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        waitUntil("course detail", () -> "课程名称：少儿英语 K2".equals(text(detail, R.id.cda_tv_course_name)));
        assertEquals("总课时数：48课时", text(detail, R.id.cda_tv_sum_course));
        // 44 remaining of 48 matches the 4/48 shown on the course tab's progress row: 48 - 4 = 44.
        assertEquals("剩余课时：44课时", text(detail, R.id.cdsi_tv_remain_classes));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cdsi_ll_having_content).getVisibility());
        click(detail, R.id.cdsi_tv_class_record);
        ClassRecordActivity records = nextActivity(ClassRecordActivity.class);
        assertEquals("1", records.getIntent().getStringExtra("coursealias"));
        RecyclerView rv = records.findViewById(R.id.cra_rv_content);
        waitUntil("records", () -> rv.getAdapter().getItemCount() > 0);
        assertEquals(4, rv.getAdapter().getItemCount());
        // Records list newest first, so row 0 is 第 12 課's lesson.
        assertEquals("第 12 课", text(rvRow(rv, 0), R.id.thi_tv_course_time));
    }

    // ---------------------------------------------------------------- homework tab

    @Test
    public void homeworkTabShowsWeekCardsBehindArrowAndHistoryByStatus() {
        // Four lessons starting today, each with homework, push the week's cards past the three
        // the visible row holds, so some land in the hidden layout.
        for (int i = 0; i < 4; i++) {
            // today at 00:00: begun at any hour, and in this week
            table("lessons").add(lesson(9500 + i, 42, "@0 00:00", "本周 " + i));
            table("homework").add(homework(7500 + i, 9500 + i));
        }
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_task);
        LinearLayout shown = main.findViewById(R.id.tf_ll_today_homework);
        LinearLayout hidden = main.findViewById(R.id.tf_ll_today_homework_hide);
        // The shown layout holds exactly three cards; the rest wait in the hidden layout until the
        // arrow is tapped.
        waitUntil("week cards", () -> shown.getChildCount() == 3 && hidden.getChildCount() > 0);
        int all = shown.getChildCount() + hidden.getChildCount();
        // The count label covers every card of the week, shown plus hidden.
        assertEquals(String.valueOf(all), text(main, R.id.tf_tv_today_homework_num));
        assertEquals(View.GONE, hidden.getVisibility());
        click(main, R.id.tf_iv_today_homework_hide);
        assertEquals(View.VISIBLE, hidden.getVisibility());

        RecyclerView rv = main.findViewById(R.id.tf_rv_history_homework);
        TabLayout tabs = main.findViewById(R.id.tf_tl_tab_layout);
        assertEquals(3, tabs.getTabCount());
        // 全部: the six lessons with homework plus the four new ones; 未批改 and 已批改 split them
        waitUntil("all homework", () -> rv.getAdapter().getItemCount() == 10);
        tabs.getTabAt(1).select();
        // 8 not marked here plus 2 marked on the next tab add up to the 10 rows of 全部.
        waitUntil("not marked", () -> rv.getAdapter().getItemCount() == 8);
        tabs.getTabAt(2).select();
        waitUntil("marked", () -> rv.getAdapter().getItemCount() == 2);
        // On 已批改 the first row is 第 10 课 and the second, opened below, is 第 9 课.
        assertEquals("第 10 课", text(rvRow(rv, 0), R.id.thi_tv_course_time));

        rvRow(rv, 1).performClick();
        ClassTimeDetailActivity detail = nextActivity(ClassTimeDetailActivity.class);
        waitUntil("lesson detail", () -> "第 9 课".equals(text(detail, R.id.ctda_tv_class_time)));
        // a week card opens its lesson too
        shown.getChildAt(0).findViewById(R.id.tti_iv_bg).performClick();
        // The card's click must start another lesson detail; nextActivity takes that intent.
        nextActivity(ClassTimeDetailActivity.class);
    }

    @Test
    public void homeworkHistoryPagesAndShowsEmptyNotice() {
        addOlderLessonsWithHomework();
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_task);
        RecyclerView rv = main.findViewById(R.id.tf_rv_history_homework);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() >= 15);
        // 26 is the 6 seeded lessons with homework plus the 20 added ones, and the + 1 is the
        // footer row.
        scrollToEndUntil(rv, () -> rv.getAdapter().getItemCount() == 26 + 1);
        assertEquals(View.VISIBLE, rvRow(rv, 26).findViewById(R.id.qalm_tv_end).getVisibility());

        // nothing marked yet for a pupil without reviews: the empty notice shows
        for (Map<String, Object> hw : table("homework")) {
            // getOrDefault lets homework rows without a submissions list pass through the loop
            // instead of failing the cast.
            for (Object sub : (List<?>) hw.getOrDefault("submissions", new ArrayList<>())) {
                ((Map<String, Object>) sub).remove("teachercreatetime");
            }
        }
        ((TabLayout) main.findViewById(R.id.tf_tl_tab_layout)).getTabAt(2).select();
        View empty = main.findViewById(R.id.tf_nsv_homework_null);
        waitUntil("empty notice", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void homeworkTabSwitchedWhileOldTabLoadsMoreKeepsNewTabRows() {
        addOlderLessonsWithHomework();
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_task);
        RecyclerView rv = main.findViewById(R.id.tf_rv_history_homework);
        TabLayout tabs = main.findViewById(R.id.tf_tl_tab_layout);
        // Fifteen rows plus the footer is exactly the first page of 全部.
        waitUntil("all, first page", () -> rv.getAdapter().getItemCount() == 15 + 1);
        tabs.getTabAt(1).select();
        settle();
        // Switching to 未批改 and back resets the list to 全部's first page before the load-more race
        // is staged.
        tabs.getTabAt(0).select();
        // the list reaches its end on 全部 and the pupil switches to 未批改 before page 2 arrives
        TaskFragment task = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) task = (TaskFragment) f;
        }
        // onLoadMoreRequested is called directly to ask for page 2 of 全部, and the tab changes
        // before settle lets that reply arrive.
        task.onLoadMoreRequested();
        tabs.getTabAt(1).select();
        settle();
        // Sixteen rows means the late 全部 page was dropped rather than appended to 未批改's own first
        // page.
        assertEquals(15 + 1, rv.getAdapter().getItemCount());
        // 未批改 still pages on to its own 24 rows
        scrollToEndUntil(rv, () -> rv.getAdapter().getItemCount() == 24 + 1);
    }

    @Test
    public void leavingRightAfterOpeningHomeworkTabDoesNotCrash() {
        table("homework").clear(); // no homework this week: the tab shows its placeholder card
        loginToMain();
        // A second MainActivity is built through a controller so its lifecycle can be driven by
        // hand.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.ma_tv_tab_task);
        // The activity is torn down right after the tab click and settle then runs pending work;
        // the test passes only if nothing throws.
        main.pause().stop().destroy();
        settle();
    }

    // ---------------------------------------------------------------- helpers

    /** Twenty past lessons, each with homework: more than one page of homework history. */
    private void addOlderLessonsWithHomework() {
        // Lessons 9600 to 9619 each get homework 7600 to 7619, linked by coursetimeid.
        for (int i = 0; i < 20; i++) {
            table("lessons").add(lesson(9600 + i, 42, "@-" + (30 + i) + " 09:00", "旧课 " + i));
            table("homework").add(homework(7600 + i, 9600 + i));
        }
    }

    /**
     * Each controller opened by openLesson is kept here so a test can reach and destroy one it did
     * not keep itself.
     */
    private final List<ActivityController<ClassTimeDetailActivity>> lessons = new ArrayList<>();

    private ClassTimeDetailActivity openLesson(int coursetimeid) {
        Intent intent = new Intent(app(), ClassTimeDetailActivity.class);
        CourseEntity course = new CourseEntity();
        course.setCoursetimeid(coursetimeid);
        intent.putExtra("course", course);
        // Only coursetimeid is set on the CourseEntity; the screen loads every other field by that
        // id.
        ActivityController<ClassTimeDetailActivity> controller = Robolectric.buildActivity(ClassTimeDetailActivity.class, intent).setup();
        lessons.add(controller);
        ClassTimeDetailActivity detail = controller.get();
        SwipeRefreshLayout srl = detail.findViewById(R.id.ctda_srl_refresh);
        // The wait ends when the detail's refresh spinner is off, which is when the fields below
        // can be read.
        waitUntil("lesson " + coursetimeid, () -> !srl.isRefreshing());
        return detail;
    }

    private void assertNoticeDialog() {
        // getLatestAlertDialog returns the most recently created dialog; it must be showing and
        // name the AI lesson.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("AI互动课", ((TextView) dialog.findViewById(R.id.cnd_tv_type)).getText().toString());
        assertEquals("AI 自然拼读", ((TextView) dialog.findViewById(R.id.cnd_tv_name)).getText().toString());
        // Clicking OK must dismiss the dialog, which the next assertion checks.
        dialog.findViewById(R.id.cnd_tv_ok).performClick();
        assertFalse(dialog.isShowing());
    }



    private static List<String> texts(ViewGroup parent, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // findViewById also matches the child itself, so a child whose root has the id counts
            // too; children without it give null and are skipped.
            TextView t = parent.getChildAt(i).findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE) l.add(t.getText().toString());
        }
        return l;
    }

    private static int countVisible(ViewGroup parent, int id) {
        int n = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Hidden views are not counted, so a media frame present but set to GONE adds nothing.
            View v = parent.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /** The bound row view of a RecyclerView position (lays it out first). */
    private View rvRow(RecyclerView rv, int position) {
        // scrollToPosition only requests a layout; the loop idles the main looper 20 ms at a time
        // until the view holder exists, since an off-screen position has none.
        rv.scrollToPosition(position);
        waitUntil("row " + position, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void scrollToEndUntil(RecyclerView rv, java.util.function.BooleanSupplier done) {
        waitUntil("load more", () -> {
            // Each try scrolls to the last item, the footer once paging has begun, which can set
            // off the adapter's load-more; the count is read afresh so the target moves as pages
            // arrive.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** What a user's pull does: the spinner shows and the layout's refresh listener runs. */
    private void pullToRefresh(SwipeRefreshLayout srl) {
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener with no getter,
            // so reflection fetches it.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // The spinner is turned on before the listener runs, matching a real pull, so code
            // that checks or clears it sees the same state.
            srl.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as the field not existing, becomes a test failure instead
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** A table of the stand-in's live data (put back to data.json before each test). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> table(String name) {
        try {
            // data maps each table name to a list of row maps; a name not in the map gives null,
            // and the list returned is the live one, so add, remove and put change what later
            // responses contain.
            Field f = StandinServer.class.getDeclaredField("data");
            f.setAccessible(true);
            return (List<Map<String, Object>>) ((Map<String, Object>) f.get(StandinServer.current())).get(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setLesson(int coursetimeid, String key, Object value) {
        for (Map<String, Object> l : table("lessons")) {
            // Every row with the matching id is changed; an id not in the table changes nothing
            // and gives no error.
            if (((Number) l.get("coursetimeid")).intValue() == coursetimeid) l.put(key, value);
        }
    }

    private static Map<String, Object> lesson(int id, int classid, String start, String stage) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("coursetimeid", id);
        l.put("classid", classid);
        l.put("start", start);
        // Every added lesson gets 5 minutes, teacher 101, offline and returnvideourl "0"; only id,
        // classid, start and stage vary by caller.
        l.put("minutes", 5);
        l.put("coursestage", stage);
        l.put("teacherid", 101);
        l.put("isonline", false);
        l.put("returnvideourl", "0");
        return l;
    }

    private static Map<String, Object> homework(int id, int coursetimeid) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", id);
        h.put("coursetimeid", coursetimeid);
        h.put("homeworkcontent", "作业 " + id);
        // Submissions start empty, so added homework has nothing handed in or marked.
        h.put("submissions", new ArrayList<>());
        return h;
    }
}
