/*
 * Runs the homework screens end to end under Robolectric and checks both what they show and the
 * JSON that StandinServer.current() reports afterwards. Camera and album use are simulated in
 * layers: the app starts an in-app screen for a result, the test builds that screen, answers the
 * system intent it starts in turn, and hands each result back from the inner screen outwards.
 * Helpers find views, intents and cells inside waitUntil lambdas and hand them out through
 * one-element arrays, since a lambda can only capture effectively final locals. Where a helper
 * reads the next started activity, it first empties Robolectric's started-activity queues so that
 * an earlier start is not mistaken for the one just caused.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.VideoEntity;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;
import com.dalmezo.edu.ui.activity.DoHomeworkActivity;
import com.dalmezo.edu.ui.activity.DoHomeworkNewActivity;
import com.dalmezo.edu.ui.activity.JzVideoPlayActivity;
import com.dalmezo.edu.ui.activity.VodTestActivity;
import com.dalmezo.edu.ui.fragment.HomeworkFragment;
import com.dalmezo.media.activity.MediaPrevActivity;
import com.dalmezo.media.activity.MediaSelectActivity;
import com.dalmezo.media.activity.MediaSelectPrevActivity;
import com.dalmezo.media.activity.PhotoPrvActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.model.ImagePrvEntity;
import com.dalmezo.media.model.MediaResEntity;
import com.dalmezo.media.model.VideoPrvEntity;
import com.dalmezo.standin.StandinServer;
import com.github.chrisbanes.photoview.PhotoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jzvd.JzvdStd;

/**
 * Doing homework: pick or shoot photos and videos, preview, upload and submit (new and old flow), the media
 * preview screens and the upload test screen.
 */
public class HomeworkTest extends AppTestBase {

    /**
     * Passed as the coursetimeid of the lesson screen; the tests expect the homework opened from
     * that lesson to be stored on the server under HOMEWORK.
     */
    private static final int LESSON = 9004;
    /**
     * Homework id that submissions are looked up under in the server data, and the "homeworkid"
     * extra for screens built directly.
     */
    private static final int HOMEWORK = 7004;

    /**
     * Runs before every test so each one writes media and builds FileProvider Uris against the
     * same storage root.
     */
    @Before
    public void keepOneExternalStorage() throws Exception {
        // Robolectric gives each test a new external storage folder, while the media folders in Const (static) and
        // FileProvider's roots (cached) keep the one a process saw first: as on a phone, keep the one Const names.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Const.PATH_IMAGES).getParent().getParent().getParent());
        // sCache is FileProvider's private static map of path roots per authority; clearing it
        // makes the next Uri lookup rebuild the roots from the storage directory set just above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void doHomeworkFromLessonShootsPicksPreviewsDeletesAndSubmits() throws Exception {
        loginToMain();
        ActivityController<ClassTimeDetailActivity> lesson = openLesson(LESSON);
        TextView action = homeworkAction(lesson.get());
        // Label of the row's button before any submission; after a submit the same button is
        // expected to read "修改作业" (checked further down).
        assertEquals("做作业", action.getText().toString());
        DoHomeworkNewActivity hw = startHomework(action);

        // a photo from the camera, two from the album, a video from the camera
        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "拍摄");
        shoot(hw, false);
        // After one photo, the add cell has moved to index 1.
        cell(hw, R.id.dha_rv_content_image, 1).performClick();
        clickText(hw, "从手机相册选择");
        // The 2 is the count the selection preview must show on its send button before confirming.
        pickFromAlbum(hw, 2, jpeg("a.jpg"), jpeg("b.jpg"));
        cell(hw, R.id.dha_rv_content_video, 0).performClick();
        clickText(hw, "拍摄");
        shoot(hw, true);
        // Adapter counts include the trailing add cell: 3 photos + 1 add cell = 4, and 1 video + 1
        // add cell = 2.
        assertEquals(4, count(hw, R.id.dha_rv_content_image)); // 3 + the add cell
        assertEquals(2, count(hw, R.id.dha_rv_content_video));
        assertTrue(hw.findViewById(R.id.dha_tv_action_submit).isEnabled());

        // preview the second photo and delete it there
        cell(hw, R.id.dha_rv_content_image, 1).performClick();
        MediaPrevActivity prev = nextActivity(MediaPrevActivity.class);
        waitUntil("title", () -> "2/3".equals(text(prev, R.id.tv_title)));
        // Deleting from the preview also removes the photo from the homework grid: 2 photos + add
        // cell = 3, and the preview stays on its last page, now "2/2".
        click(prev, R.id.rl_act_right);
        clickText(prev, "确定");
        waitUntil("photo removed", () -> count(hw, R.id.dha_rv_content_image) == 3);
        assertEquals("2/2", text(prev, R.id.tv_title));

        click(hw, R.id.dha_tv_action_submit);
        waitForToast("作业上传成功");
        assertTrue(hw.isFinishing());

        // Two photos and one video remain: every item must point at the vod base URL and its
        // aliyunmediaid must be marked uploaded in the server's media list; typeid 2 marks a
        // video.
        JSONObject data = serverData();
        JSONArray media = submitted(data, HOMEWORK);
        assertEquals(3, media.length());
        int videos = 0;
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            assertTrue(m.getString("picturepath").startsWith("http://vod.api.example/"));
            assertTrue(uploaded(data, m.getString("aliyunmediaid")));
            if (m.getInt("typeid") == 2) videos++;
        }
        assertEquals(1, videos);

        // the lesson reloads and its homework tab shows the submission
        waitUntil("lesson shows submission", () -> "修改作业".equals(homeworkAction(lesson.get()).getText().toString()));
        RecyclerView images = homeworkRow(lesson.get()).findViewById(R.id.hwi_rv_images);
        // The lesson's row shows the photos and the video together: 2 + 1 = 3 items.
        assertEquals(3, images.getAdapter().getItemCount());
    }

    @Test
    public void oldHomeworkFlowUploadsEachFileThenSubmitsTheList() throws Exception {
        // The old screen is built directly with the homework id, so permissions are granted before
        // setup instead of via startHomework.
        loginToMain();
        grantMediaPermissions();
        Intent intent = new Intent(app(), DoHomeworkActivity.class).putExtra("homeworkid", String.valueOf(HOMEWORK));
        DoHomeworkActivity hw = Robolectric.buildActivity(DoHomeworkActivity.class, intent).setup().get();
        // Submit stays disabled while both grids hold only their add cells.
        assertFalse(hw.findViewById(R.id.dha_tv_action_submit).isEnabled());

        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "从手机相册选择");
        pickFromAlbum(hw, 1, jpeg("a.jpg"));
        cell(hw, R.id.dha_rv_content_video, 0).performClick();
        clickText(hw, "拍摄");
        shoot(hw, true);
        click(hw, R.id.dha_tv_action_submit);
        waitForToast("作业上传成功");
        assertTrue(hw.isFinishing());

        // The old flow uploads each file to the app server, not to the vod service.
        JSONArray media = submitted(serverData(), HOMEWORK);
        assertEquals(2, media.length());
        for (int i = 0; i < media.length(); i++) {
            String path = media.getJSONObject(i).getString("picturepath");
            assertTrue(path, path.startsWith("http://api.example/uploads/homework/"));
            // Maps the URL to the server's upload folder, e.g. ".../uploads/homework/x.jpg"
            // becomes upload dir + "homework/x.jpg"; a non-empty file proves the bytes arrived.
            assertTrue(new File(StandinServer.current().getUploadDir().toFile(), path.substring("http://api.example/uploads/".length())).length() > 0);
        }
        // Photos are listed before videos: typeid 1 for the album photo, 2 for the shot video.
        assertEquals(1, media.getJSONObject(0).getInt("typeid"));
        assertEquals(2, media.getJSONObject(1).getInt("typeid"));
    }

    @Test
    public void lessonPreviewShowsSubmittedPhotoAndVideoWithoutDelete() {
        loginToMain();
        // Child 1 of its image row is the video, so tapping it opens the preview on page 2 of 2.
        ActivityController<ClassTimeDetailActivity> lesson = openLesson(9001); // reviewed: a photo and a video
        RecyclerView images = homeworkRow(lesson.get()).findViewById(R.id.hwi_rv_images);
        waitUntil("images", () -> {
            layout(images);
            return images.getChildCount() == 2;
        });
        images.getChildAt(1).performClick();
        MediaPrevActivity prev = nextActivity(MediaPrevActivity.class);
        waitUntil("title", () -> "2/2".equals(text(prev, R.id.tv_title)));
        // For a submission shown from the lesson, the delete area is hidden.
        assertEquals(View.GONE, prev.findViewById(R.id.rl_act_right).getVisibility());

        // the video page plays when its start button is tapped; swiping away stops it
        String videoUrl = "http://api.example/files/video/hw7001-7.mp4";
        // Registers a 2000 ms clip with no preparation delay for that URL, so the player can
        // prepare and start when tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(videoUrl)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        JzvdStd player = pageView(prev, JzvdStd.class);
        // The thumbnail covers the player while idle and is hidden once playback starts; the tests
        // use its visibility as the playing signal.
        assertEquals(View.VISIBLE, player.thumbImageView.getVisibility());
        player.startButton.performClick();
        waitUntil("playing", () -> player.thumbImageView.getVisibility() == View.GONE);
        ((ViewPager) prev.findViewById(R.id.vp_photo)).setCurrentItem(0, false);
        waitUntil("photo page", () -> "1/2".equals(text(prev, R.id.tv_title)));
        assertEquals(View.VISIBLE, player.thumbImageView.getVisibility());

        // the top bar hides after a second; tapping the photo brings it back
        View bar = prev.findViewById(R.id.ll_top_layout);
        // Advancing the main looper 2 s lets the top bar's fade to alpha 0 complete; after the
        // tap, 1 s is enough for it to return to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, bar.getAlpha(), 0.01f);
        tap(pageView(prev, PhotoView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, bar.getAlpha(), 0.01f);
    }

    @Test
    public void previewVideoStillPlaysAfterRotation() {
        String url = "http://api.example/files/video/hw7001-7.mp4";
        // A one-item list holding a video (type 2), passed straight to the preview screen without
        // a lesson.
        MediaResEntity.MediaDataEntity video = new MediaResEntity.MediaDataEntity();
        video.setType(2);
        video.setVideoUrl(url);
        MediaResEntity res = new MediaResEntity();
        res.setDatas(new ArrayList<>(List.of(video)));
        ActivityController<MediaPrevActivity> prev = Robolectric.buildActivity(MediaPrevActivity.class,
                new Intent(app(), MediaPrevActivity.class).putExtra("data", res)).setup();
        // recreate destroys and rebuilds the activity as a rotation would; prev.get() then returns
        // the new instance, whose player must still start.
        prev.recreate();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        JzvdStd player = pageView(prev.get(), JzvdStd.class);
        player.startButton.performClick();
        waitUntil("playing", () -> player.thumbImageView.getVisibility() == View.GONE);
    }

    @Test
    public void singlePhotoAndVideoScreensShowTheirMediaAndClose() {
        // The image is closed by a single tap on its PhotoView; tap waits past the double-tap
        // window so the tap counts as single.
        Intent photo = new Intent(app(), PhotoPrvActivity.class)
                .putExtra("image", new ImagePrvEntity("http://api.example/files/img/page1.png", "http://api.example/files/img/page2.png"));
        PhotoPrvActivity photoScreen = Robolectric.buildActivity(PhotoPrvActivity.class, photo).setup().get();
        tap(photoScreen.findViewById(R.id.ppa_pv_image));
        assertTrue(photoScreen.isFinishing());

        String url = "http://api.example/files/video/hw7001-7.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Two screens share the simple name JzVideoPlayActivity; this one, from the media package,
        // is built with true as the third VideoPrvEntity argument and starts playing with no tap.
        Intent video = new Intent(app(), com.dalmezo.media.activity.JzVideoPlayActivity.class)
                .putExtra("video", new VideoPrvEntity(url, "http://api.example/files/img/video_thumb.png", true));
        com.dalmezo.media.activity.JzVideoPlayActivity auto =
                Robolectric.buildActivity(com.dalmezo.media.activity.JzVideoPlayActivity.class, video).setup().get();
        JzvdStd autoPlayer = auto.findViewById(R.id.jvcpa_jvd_videoplayer);
        waitUntil("autoplay", () -> autoPlayer.thumbImageView.getVisibility() == View.GONE);
        autoPlayer.backButton.performClick();
        assertTrue(auto.isFinishing());

        // The other JzVideoPlayActivity takes a VideoEntity under "res" and waits for the start
        // button.
        VideoEntity res = new VideoEntity();
        res.setVideourl(url);
        Intent replay = new Intent(app(), JzVideoPlayActivity.class).putExtra("res", res);
        JzVideoPlayActivity screen = Robolectric.buildActivity(JzVideoPlayActivity.class, replay).setup().get();
        JzvdStd player = screen.findViewById(R.id.jvcpa_jvd_videoplayer);
        assertEquals(View.VISIBLE, player.thumbImageView.getVisibility());
        player.startButton.performClick();
        waitUntil("playing", () -> player.thumbImageView.getVisibility() == View.GONE);
        player.backButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uploadTestScreenUploadsAPickedImageAndVideo() throws Exception {
        loginToMain();
        VodTestActivity vt = Robolectric.buildActivity(VodTestActivity.class).setup().get();
        click(vt, R.id.vta_btn_select_img);
        pickFromAlbum(vt, 1, jpeg("a.jpg"));
        // The path text shows an absolute path once a file is picked.
        assertTrue(text(vt, R.id.vta_tv_file_path).startsWith("path : /"));
        click(vt, R.id.vta_btn_upload);
        waitUntil("image uploaded", () -> "Succeed 100%".equals(text(vt, R.id.vta_tv_percent)));

        click(vt, R.id.vta_btn_select_vod);
        pickFromAlbum(vt, 1, file("v.mp4", 5000));
        assertTrue(text(vt, R.id.vta_tv_file_path).endsWith("v.mp4"));
        ((TextView) vt.findViewById(R.id.vta_tv_percent)).setText("");
        click(vt, R.id.vta_btn_upload);
        waitUntil("video uploaded", () -> "Succeed 100%".equals(text(vt, R.id.vta_tv_percent)));

        // Counts only entries marked uploaded; the video is recognised by its 5000-byte size,
        // since only the image entry is checked by kind.
        JSONArray media = serverData().getJSONArray("media");
        int image = 0, video = 0;
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            if (!m.getBoolean("uploaded")) continue;
            if (m.getString("kind").equals("image")) image++;
            else if (m.getInt("size") == 5000) video++;
        }
        assertEquals(1, image);
        assertEquals(1, video);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void submitFollowsLocalChangesAndRedoKeepsTheSubmittedPhoto() throws Exception {
        loginToMain();
        ActivityController<ClassTimeDetailActivity> lesson = openLesson(LESSON);
        DoHomeworkNewActivity hw = startHomework(homeworkAction(lesson.get()));
        View submit = hw.findViewById(R.id.dha_tv_action_submit);
        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "拍摄");
        shoot(hw, false);
        // Submit follows the grid's content: enabled with a photo, disabled again once the only
        // photo is deleted.
        assertTrue(submit.isEnabled());
        // A long click on a filled cell asks to delete it; "确定" confirms, leaving just the add
        // cell (count 1).
        cell(hw, R.id.dha_rv_content_image, 0).performLongClick();
        clickText(hw, "确定");
        waitUntil("photo removed", () -> count(hw, R.id.dha_rv_content_image) == 1);
        assertFalse(submit.isEnabled());
        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "拍摄");
        shoot(hw, false);
        click(hw, R.id.dha_tv_action_submit);
        waitForToast("作业上传成功");
        // Kept so the redo can be checked to keep this exact URL.
        String first = submitted(serverData(), HOMEWORK).getJSONObject(0).getString("picturepath");

        waitUntil("lesson shows submission", () -> "修改作业".equals(homeworkAction(lesson.get()).getText().toString()));
        DoHomeworkNewActivity redo = startHomework(homeworkAction(lesson.get()));
        // Reopening loads the stored submission: 1 stored photo + add cell = 2, and submit stays
        // disabled until something changes.
        assertEquals(2, count(redo, R.id.dha_rv_content_image)); // the stored photo + the add cell
        assertFalse(redo.findViewById(R.id.dha_tv_action_submit).isEnabled());
        cell(redo, R.id.dha_rv_content_image, 1).performClick();
        clickText(redo, "从手机相册选择");
        pickFromAlbum(redo, 1, jpeg("a.jpg"));
        // Clears the toasts Robolectric recorded so far, so the earlier success toast cannot
        // answer the wait below.
        ShadowToast.reset();
        click(redo, R.id.dha_tv_action_submit);
        waitForToast("作业上传成功");
        JSONArray media = submitted(serverData(), HOMEWORK);
        assertEquals(2, media.length());
        // The stored photo keeps its URL while the newly picked one gets a different one.
        assertEquals(first, media.getJSONObject(0).getString("picturepath"));
        assertFalse(first.equals(media.getJSONObject(1).getString("picturepath")));
    }

    @Test
    public void albumPicksAtMostNinePhotosAndAFullGridHasNoAddCell() throws Exception {
        loginToMain();
        DoHomeworkNewActivity hw = startHomework(homeworkAction(openLesson(LESSON).get()));
        File[] ten = new File[10];
        for (int i = 0; i < ten.length; i++) ten[i] = jpeg("p" + i + ".jpg");
        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "从手机相册选择");
        // Ten files are offered but the selection preview must show 9, the cap reported by the
        // toast.
        pickFromAlbum(hw, 9, ten);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        // With 9 photos the grid has no add cell, so its last cell (index 8) is a photo and opens
        // the preview.
        assertEquals(9, count(hw, R.id.dha_rv_content_image));
        assertTrue(opensPreview(hw, cell(hw, R.id.dha_rv_content_image, 8)));
        // After deleting one, 8 photos + add cell still give 9 items, but cell 8 is now the add
        // cell and opens no preview.
        cell(hw, R.id.dha_rv_content_image, 0).performLongClick();
        clickText(hw, "确定");
        waitUntil("add cell back", () -> !opensPreview(hw, cell(hw, R.id.dha_rv_content_image, 8)));
        assertEquals(9, count(hw, R.id.dha_rv_content_image));
    }

    @Test
    public void failedUploadClosesTheDialogAndRefusedSubmitIsReported() throws Exception {
        loginToMain();
        DoHomeworkNewActivity hw = startHomework(homeworkAction(openLesson(LESSON).get()));
        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "拍摄");
        shoot(hw, false);
        // the photo is gone from the phone before the upload
        File[] shots = new File(Const.PATH_IMAGES).listFiles();
        assertTrue(shots.length > 0);
        for (File f : shots) assertTrue(f.delete());
        click(hw, R.id.dha_tv_action_submit);
        // A dialog shows while uploading; after the failure it must close with the screen still
        // open and nothing stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(hw.isFinishing());
        assertEquals(null, submitted(serverData(), HOMEWORK));

        // past its due date the server refuses the homework: its message is shown
        Intent late = new Intent(app(), DoHomeworkNewActivity.class).putExtra("homeworkid", "7101");
        DoHomeworkNewActivity lateHw = Robolectric.buildActivity(DoHomeworkNewActivity.class, late).setup().get();
        cell(lateHw, R.id.dha_rv_content_image, 0).performClick();
        clickText(lateHw, "拍摄");
        shoot(lateHw, false);
        click(lateHw, R.id.dha_tv_action_submit);
        waitForToast("作业已截止");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(lateHw.isFinishing());
        assertEquals(null, submitted(serverData(), 7101));
    }

    @Test
    public void failedUploadStopsTheSubmitInsteadOfDroppingThePhoto() throws Exception {
        loginToMain();
        DoHomeworkNewActivity hw = startHomework(homeworkAction(openLesson(LESSON).get()));
        // With one of the two picked files missing, the whole submit must stop: no list with only
        // the remaining photo is stored.
        submitTwoPhotosOneOfThemGone(hw);
        waitForToast("作业上传失败");
        assertFalse(hw.isFinishing());
        assertEquals(null, submitted(serverData(), HOMEWORK));
    }

    @Test
    public void oldHomeworkFlowStopsTheSubmitWhenAnUploadFails() throws Exception {
        loginToMain();
        grantMediaPermissions();
        Intent intent = new Intent(app(), DoHomeworkActivity.class).putExtra("homeworkid", String.valueOf(HOMEWORK));
        DoHomeworkActivity hw = Robolectric.buildActivity(DoHomeworkActivity.class, intent).setup().get();
        // The old flow reports its own failure toast for the same situation.
        submitTwoPhotosOneOfThemGone(hw);
        waitForToast("作业上传出错");
        assertFalse(hw.isFinishing());
        assertEquals(null, submitted(serverData(), HOMEWORK));
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<ClassTimeDetailActivity> openLesson(int coursetimeid) {
        CourseEntity course = new CourseEntity();
        course.setCoursetimeid(coursetimeid);
        Intent intent = new Intent(app(), ClassTimeDetailActivity.class).putExtra("course", course);
        return Robolectric.buildActivity(ClassTimeDetailActivity.class, intent).setup();
    }

    /**
     * Waits until a HomeworkFragment has a view and its list, once laid out, has at least one row,
     * then returns the first row; the list fills after data arrives, so a single check could see
     * it empty.
     */
    private View homeworkRow(ClassTimeDetailActivity lesson) {
        RecyclerView[] rv = new RecyclerView[1];
        waitUntil("homework row", () -> {
            for (Fragment f : lesson.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeworkFragment && f.getView() != null) {
                    rv[0] = f.getView().findViewById(R.id.hf_rv_content);
                    layout(rv[0]);
                    return rv[0].getChildCount() > 0;
                }
            }
            return false;
        });
        return rv[0].getChildAt(0);
    }

    private TextView homeworkAction(ClassTimeDetailActivity lesson) {
        return homeworkRow(lesson).findViewById(R.id.hwi_tv_action);
    }

    /** Taps the homework row's button and opens the homework screen it starts. */
    private DoHomeworkNewActivity startHomework(TextView action) {
        // Emptying the queues first makes nextActivity return the homework screen this click
        // starts; permissions are granted after it starts but before any camera or album tap.
        drainStarted((Activity) action.getContext());
        action.performClick();
        DoHomeworkNewActivity hw = nextActivity(DoHomeworkNewActivity.class);
        grantMediaPermissions();
        return hw;
    }

    private void grantMediaPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Reads the adapter's item count, so cells not laid out and the add cell are counted too.
     */
    private int count(Activity a, int gridId) {
        return ((RecyclerView) a.findViewById(gridId)).getAdapter().getItemCount();
    }


    /**
     * Lays out until the cell at that index exists, then returns its image view, which is what the
     * tests click and long-click.
     */
    private View cell(Activity a, int gridId, int index) {
        RecyclerView rv = a.findViewById(gridId);
        waitUntil("grid cell " + index, () -> {
            layout(rv);
            return rv.getChildCount() > index;
        });
        return rv.getChildAt(index).findViewById(R.id.hwii_iv_image);
    }

    /**
     * RecyclerView and other views only create and place children during layout, so a pending
     * layout is run at a fixed 1080 x 1920 screen; with nothing pending, nothing is done.
     */
    private static void layout(View v) {
        View root = v.getRootView();
        if (root.isLayoutRequested() || v.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
    }

    /** Clicks the shown view (in the activity's window, dialogs included) whose text is exactly this. */
    private void clickText(Activity a, String text) {
        View[] found = new View[1];
        waitUntil("text " + text, () -> {
            layout(a.getWindow().getDecorView());
            return (found[0] = findText(a.getWindow().getDecorView(), text)) != null;
        });
        found[0].performClick();
    }

    /**
     * Depth-first and pre-order, with the first match winning; any view not VISIBLE is skipped
     * along with its whole subtree, and the text must match in full.
     */
    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first view of this class in the activity's window. */
    private <T extends View> T pageView(Activity a, Class<T> cls) {
        View[] found = new View[1];
        waitUntil(cls.getSimpleName(), () -> {
            layout(a.getWindow().getDecorView());
            return (found[0] = findClass(a.getWindow().getDecorView(), cls)) != null;
        });
        return cls.cast(found[0]);
    }

    /**
     * Unlike findText, visibility is not checked, so a hidden or off-screen view of the class can
     * be returned.
     */
    private static View findClass(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findClass(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A single finger tap in the middle of the view (confirmed after the double-tap time). */
    private static void tap(View v) {
        layout(v);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Forgets activities started so far, so the next start is the one looked for. */
    private void drainStarted(Activity any) {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        while (shadowOf(any).getNextStartedActivityForResult() != null) ;
    }

    /** Waits until the host starts this activity for a result. */
    private ShadowActivity.IntentForResult startedForResult(Activity host, Class<?> cls) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("start of " + cls.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(host).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && cls.getName().equals(next.intent.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Hands the result a finished activity set back to the one that started it. */
    private void returnResult(Activity host, ShadowActivity.IntentForResult started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        drainStarted(host);
    }

    /** The host opened WXCameraActivity: the system camera it starts writes a small file to the offered Uri. */
    private void shoot(Activity host, boolean video) throws Exception {
        ShadowActivity.IntentForResult wx = startedForResult(host, WXCameraActivity.class);
        assertEquals(video ? "video" : "photo", wx.intent.getStringExtra("action"));
        WXCameraActivity camera = Robolectric.buildActivity(WXCameraActivity.class, wx.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, system.intent.getAction());
        Uri out = system.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A video is 3000 zero bytes; a photo is a real 40 x 30 JPEG, so decoding it can succeed.
        try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
            if (video) {
                os.write(new byte[3000]);
            } else {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        }
        if (video) {
            // what the phone's decoder would read from the clip: size, length and a frame for the thumbnail
            String path = Const.PATH_VIDEOS + File.separator + out.getLastPathSegment();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // The thumbnail frame is registered at 1,000,000 µs, i.e. 1 s into the 2000 ms clip.
            ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // A capture with EXTRA_OUTPUT returns no data intent, so null is sent; the camera screen
        // then finishes and its result is passed back to the host.
        shadowOf(camera).receiveResult(system.intent, Activity.RESULT_OK, null);
        returnResult(host, wx, camera);
    }

    /** The host opened MediaSelectActivity: the system picker answers these files, the preview confirms the selection. */
    private void pickFromAlbum(Activity host, int selected, File... files) {
        // Host starts MediaSelectActivity, which starts ACTION_GET_CONTENT; the picked files come
        // back as ClipData, after which the selector starts MediaSelectPrevActivity.
        ShadowActivity.IntentForResult select = startedForResult(host, MediaSelectActivity.class);
        MediaSelectActivity selector = Robolectric.buildActivity(MediaSelectActivity.class, select.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        Intent picked = new Intent();
        // The first Uri creates the ClipData (with an empty label) and the rest are added as
        // items, so files must not be empty.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        shadowOf(selector).receiveResult(system.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult prevIntent = startedForResult(selector, MediaSelectPrevActivity.class);
        MediaSelectPrevActivity prev = Robolectric.buildActivity(MediaSelectPrevActivity.class, prevIntent.intent).setup().get();
        // selected is the count the send button must show; it can be lower than the files offered,
        // e.g. 10 files and 9.
        waitUntil("selected count", () -> ("确定(" + selected + ")").equals(text(prev, R.id.mspa_tv_send)));
        click(prev, R.id.mspa_tv_send);
        // Results go back inner first: preview to selector, then selector to host.
        returnResult(selector, prevIntent, prev);
        returnResult(host, select, selector);
    }

    /** A filled grid cell opens the preview when tapped (the add cell opens the picker menu instead). */
    /** Picks two photos from the album, deletes one of them and submits. */
    private void submitTwoPhotosOneOfThemGone(Activity hw) throws Exception {
        // The file is deleted after it was picked, so only the upload finds it missing.
        File gone = jpeg("b.jpg");
        cell(hw, R.id.dha_rv_content_image, 0).performClick();
        clickText(hw, "从手机相册选择");
        pickFromAlbum(hw, 2, jpeg("a.jpg"), gone);
        assertTrue(gone.delete());
        click(hw, R.id.dha_tv_action_submit);
    }

    /**
     * Empties the queues, clicks, and checks whether a plain start (not for a result) of
     * MediaPrevActivity followed; no start at all gives false.
     */
    private boolean opensPreview(Activity host, View cell) {
        drainStarted(host);
        cell.performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        return started != null && MediaPrevActivity.class.getName().equals(started.getComponent().getClassName());
    }

    /**
     * Writes a 40 x 30 JPEG into the cache dir; reusing a name, as "a.jpg" is, overwrites the
     * earlier file.
     */
    private File jpeg(String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f;
    }

    /**
     * Writes size zero bytes, e.g. 5000 for the video the upload test later finds by size.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(new byte[size]);
        }
        return f;
    }

    /**
     * Parses a fresh snapshot on each call, so values read before an action are not updated
     * afterwards.
     */
    private static JSONObject serverData() throws Exception {
        return new JSONObject(StandinServer.current().dataJson());
    }

    /** The pupil's (id 7) stored media list of that homework, or null. */
    private static JSONArray submitted(JSONObject data, int homeworkId) throws Exception {
        JSONArray hws = data.getJSONArray("homework");
        for (int i = 0; i < hws.length(); i++) {
            JSONObject hw = hws.getJSONObject(i);
            if (hw.getInt("id") != homeworkId) continue;
            JSONArray subs = hw.getJSONArray("submissions");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).getInt("studentid") == 7) return subs.getJSONObject(j).getJSONArray("homework");
            }
        }
        return null;
    }

    /**
     * False when no media entry has that id.
     */
    private static boolean uploaded(JSONObject data, String mediaId) throws Exception {
        JSONArray media = data.getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            if (media.getJSONObject(i).getString("id").equals(mediaId)) return media.getJSONObject(i).getBoolean("uploaded");
        }
        return false;
    }
}
