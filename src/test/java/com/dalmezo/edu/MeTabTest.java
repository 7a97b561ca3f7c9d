/*
 * Runs the app's Me tab and the screens it opens as Robolectric tests against a backend whose data
 * each test reads or edits through StandinServer.current().withData. Most tests first log in and
 * open the tab with openMe. That stores the MainActivity and the WodeFragment in fields, and
 * openSettings, uploadPickedAvatar and tapDialogItem later rely on them. Started screens are
 * collected from the shadow application's queue. Dialog items are found by searching a window's
 * view tree for visible text. The main looper is idled after taps so that posted work runs before
 * the asserts. The helpers at the end register extra activities with the shadow package manager,
 * call the swipe-refresh listener by reflection and move external storage back to where the camera
 * path points.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.AppGuideEntity;
import com.dalmezo.edu.entity.ConfigEntity;
import com.dalmezo.edu.entity.JPushInfoEntity;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.service.ErrorReportService;
import com.dalmezo.edu.ui.activity.AppSplashActivity;
import com.dalmezo.edu.ui.activity.ClongcoinActivity;
import com.dalmezo.edu.ui.activity.GoDubbingListActivity;
import com.dalmezo.edu.ui.activity.LogDebugActivity;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.LookVideoListActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.ParentClassListActivity;
import com.dalmezo.edu.ui.activity.PictbookListActivity;
import com.dalmezo.edu.ui.activity.SettingActivity;
import com.dalmezo.edu.ui.activity.StudySongListActivity;
import com.dalmezo.edu.ui.activity.UserInfoActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.edu.ui.fragment.WodeFragment;
import com.dalmezo.edu.util.StatisticsUtil;
import com.dalmezo.media.activity.MediaSelectActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.standin.StandinServer;
import com.suke.widget.SwitchButton;
import com.tencent.TIMManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The Me tab: profile, avatar, feature rows, coins, settings, logout, cloud study, error reports.
 */
@SuppressWarnings("unchecked")
public class MeTabTest extends AppTestBase {

    /**
     * The activity reached by logging in. It must be set before meTab or uploadPickedAvatar runs,
     * and the avatar test replaces it with a freshly built MainActivity.
     */
    private MainActivity main;
    /**
     * Filled in by meTab and null until then. openSettings and the logout test read its view.
     */
    private WodeFragment me;

    /** Logs in and opens the Me tab; returns the tab's view. */
    private View openMe() {
        // loginToMain comes first because meTab taps a tab on this activity.
        main = loginToMain();
        return meTab();
    }

    private View meTab() {
        click(main, R.id.ma_tv_tab_wode);
        // Idling lets the tab's fragment transaction commit, so the scan below can see the
        // WodeFragment. If no WodeFragment is attached, me keeps its earlier value.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WodeFragment) me = (WodeFragment) f;
        }
        return me.getView();
    }


    /** The first view under root showing this text. */
    private static View withText(View root, String text) {
        // Only a shown TextView whose whole text equals the given text matches. Children are
        // searched depth-first in child order, so the first match in that order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        // A null result is what waitUntil's condition treats as "not yet".
        return null;
    }

    /** Taps the item of a bottom dialog (they sit in the activity's window). */
    private void tapDialogItem(Activity activity, String item) {
        // A one-slot array lets the lambda hand the found view out, because a captured local must
        // stay effectively final.
        View[] v = new View[1];
        // This polls until the item appears in the activity's decor view, which gives the dialog
        // time to be shown.
        waitUntil("dialog item " + item, () -> (v[0] = withText(activity.getWindow().getDecorView(), item)) != null);
        v[0].performClick();
        // Idling runs whatever the item's click listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is gone. Otherwise it reads the
        // standard android.R.id.message view, so it only fits dialogs that have one.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private Intent nextStarted() {
        Intent[] i = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the queue. An earlier start that
        // was never read is therefore returned before a newer one.
        waitUntil("a started screen", () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return i[0];
    }

    private Map<String, Object> serverStudent(int id) {
        // withData runs the lambda on the server's data and returns its result. Copying the
        // matching map gives the test a snapshot, and the result is null when no student has this
        // id.
        return StandinServer.current().withData(d -> {
            for (Map<String, Object> s : (List<Map<String, Object>>) d.get("students")) {
                // Ids are compared through Number.intValue, so the data may hold them as any
                // numeric type.
                if (((Number) s.get("id")).intValue() == id) return new java.util.HashMap<>(s);
            }
            return null;
        });
    }

    /** A real small JPEG written by the test, standing in for the camera's photo. */
    private File writePhoto(File dir, String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Red is x*3, green is y*5 and blue is fixed at 0x40. For 64 x 48 the largest values are
        // 189 and 235, so neither overflows its byte into the next channel.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, (x * 3) << 16 | (y * 5) << 8 | 0x40);
        // Creating the folder first lets the photo go into folders such as Const.PATH_IMAGES that
        // may not exist yet.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // TYPE_INT_RGB has no alpha channel, which JPEG cannot hold.
            ImageIO.write(img, "jpg", out);
        }
        return f;
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Checking for status 200 first makes a missing upload fail here with its status, not
        // while the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private SettingActivity openSettings() {
        // This needs me, so openMe or meTab must run first.
        me.getView().findViewById(R.id.wdf_ll_setting).performClick();
        return nextActivity(SettingActivity.class);
    }

    /** Taps the avatar, picks a photo from the album and waits until the server keeps it as the pupil's avatar. */
    private void uploadPickedAvatar(View v) throws Exception {
        v.findViewById(R.id.wdf_iv_user_icon).performClick();
        // The item text is the album choice in the avatar's bottom dialog. The camera test taps
        // the other item.
        tapDialogItem(main, "从手机相册选择");
        Intent pick = nextStarted();
        assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picked photo is 64 x 48 and is never cropped on this path.
        File photo = writePhoto(app().getFilesDir(), "picked.jpg", 64, 48);
        java.util.ArrayList<MediaEntity> picked = new java.util.ArrayList<>();
        picked.add(MediaSelectActivity.createImageEntity(photo.getPath()));
        // The picked entities go back under the "data" extra as a parcelable list, as the select
        // screen's result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", picked));
        // The user's imgurl only contains the upload folder once the server has stored the file
        // and the app has saved the returned address.
        waitUntil("stored avatar", () -> App.getCurrentUser().getImgurl().contains("/uploads/icon/"));
        // Student 7 is the logged-in pupil, so the server record and the local user must agree.
        assertEquals(App.getCurrentUser().getImgurl(), serverStudent(7).get("imgurl"));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void meTabShowsProfileAndPullToRefreshUpdatesIt() {
        main = loginToMain();
        // Changing and saving the local name makes the tab show a stale name until the pull brings
        // the server's one back.
        App.getCurrentUser().setFullname("旧名字");
        App.updateUserInfo();
        View v = meTab();
        // The name view joins the full name and the English name with a single space.
        assertEquals("旧名字 Tom", text(v, R.id.wdf_tv_name));
        // 20 is the coin total in the server's starting data, before any test adds bills.
        assertEquals("20", text(v, R.id.wdf_tv_clongcoin_num));
        String had = text(v, R.id.wdf_tv_class_num_ys), rest = text(v, R.id.wdf_tv_class_num_ws);
        // The course total must equal taken plus remaining. For example, 3 and 5 would have to
        // show "8".
        assertEquals(String.valueOf(Integer.parseInt(had) + Integer.parseInt(rest)), text(v, R.id.wdf_tv_course_num));

        SwipeRefreshLayout srl = v.findViewById(R.id.wdf_srl_layout);
        pull(srl);
        // The pull finishes only after the server's name replaces the stale one.
        waitUntil("refreshed name", () -> "张小明 Tom".equals(text(v, R.id.wdf_tv_name)));
        assertFalse(srl.isRefreshing());
        // Reloading the stored user shows that the refresh saved the server's profile and kept the
        // session.
        App.refreshUser();
        assertEquals("张小明", App.getCurrentUser().getFullname());
        assertEquals(7, App.getCurrentUser().getId());
        assertEquals(PHONE, App.getCurrentUser().getPhone1());
        assertTrue(App.isUserLogin());
    }

    @Test
    public void avatarPhotoIsCroppedCompressedUploadedAndKeptAfterRestart() throws Exception {
        View v = openMe();
        // Permissions are granted up front so no runtime request dialog interrupts the camera and
        // crop flow.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without a registered cropper the crop intent would not resolve. The album test runs that
        // way.
        installCropper();
        // The camera photo must lie under the external storage the FileProvider serves, or the app
        // could not share it with the cropper.
        sameStorageAsConst();
        v.findViewById(R.id.wdf_iv_user_icon).performClick();
        tapDialogItem(main, "拍照");
        Intent camera = nextStarted();
        assertEquals(WXCameraActivity.class.getName(), camera.getComponent().getClassName());
        File photo = writePhoto(new File(Const.PATH_IMAGES), "IMG_1.jpg", 64, 48);
        // The camera screen reports its file under the "image_path" extra.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("image_path", photo.getPath()));

        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test writes a 40 x 40 JPEG to the crop's output URI, as the cropper would, so the
        // upload can be told apart from the 64 x 48 photo.
        android.net.Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream os = app().getContentResolver().openOutputStream(out)) {
            os.write(java.nio.file.Files.readAllBytes(writePhoto(app().getCacheDir(), "crop.jpg", 40, 40).toPath()));
        }
        // The result carries no data, so the app must take the picture from the output URI it
        // chose.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

        waitUntil("stored avatar", () -> App.getCurrentUser().getImgurl().contains("/uploads/icon/"));
        String url = App.getCurrentUser().getImgurl();
        assertEquals(url, serverStudent(7).get("imgurl"));
        // the server keeps the cropped picture (40 x 40), not the 64 x 48 photo
        BufferedImage served = ImageIO.read(new java.io.ByteArrayInputStream(fetch(url)));
        assertEquals(40, served.getWidth());
        assertEquals(40, served.getHeight());

        // a restart reads the stored user, and the Me tab loads the uploaded picture
        App.refreshUser();
        assertEquals(url, App.getCurrentUser().getImgurl());
        // A fresh MainActivity stands for a restart. It starts from the stored user, not from the
        // earlier activity's state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ma_tv_tab_wode);
        View icon = main.findViewById(R.id.wdf_iv_user_icon);
        // Glide tags the view with its request, so a completed request means the uploaded picture
        // loaded.
        waitUntil("avatar shown", () -> {
            Object r = icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            return r instanceof com.bumptech.glide.request.Request && ((com.bumptech.glide.request.Request) r).isComplete();
        });
    }

    @Test
    public void featureRowsOpenTheirScreensAndMyInfoShowsProfile() {
        View v = openMe();
        // Rows and screens are parallel arrays: each row's tap must start the screen at the same
        // index, in this order.
        int[] rows = {R.id.wdf_ll_study_song, R.id.wdf_ll_look_video, R.id.wdf_ll_read_huib, R.id.wdf_ll_qu_peiy,
                R.id.wdf_ll_parent_class, R.id.wdf_ll_clongcoin_layout};
        Class<?>[] screens = {StudySongListActivity.class, LookVideoListActivity.class, PictbookListActivity.class,
                GoDubbingListActivity.class, ParentClassListActivity.class, ClongcoinActivity.class};
        for (int i = 0; i < rows.length; i++) {
            v.findViewById(rows[i]).performClick();
            nextActivity((Class<? extends Activity>) screens[i]);
        }
        v.findViewById(R.id.wdf_ll_about).performClick();
        WebActivity about = nextActivity(WebActivity.class);
        // The about row opens the web screen with this address and shows the school's name as its
        // title.
        assertEquals("http://m.demo-school.example", about.getIntent().getStringExtra("url"));
        assertEquals("示例英语", text(about.getWindow().getDecorView(), R.id.tv_title_text));

        v.findViewById(R.id.wdf_ll_my_info).performClick();
        UserInfoActivity info = nextActivity(UserInfoActivity.class);
        // Every profile field on the info screen comes from the logged-in pupil's server record.
        assertEquals("张小明", text(info.getWindow().getDecorView(), R.id.uia_tv_user_name));
        assertEquals("Tom", text(info.getWindow().getDecorView(), R.id.uia_tv_user_name_en));
        assertEquals("男", text(info.getWindow().getDecorView(), R.id.uia_tv_gender));
        assertEquals("2017-05-20", text(info.getWindow().getDecorView(), R.id.uia_tv_birthday));
        assertEquals(PHONE, text(info.getWindow().getDecorView(), R.id.uia_tv_phone));
        assertEquals("tom@parents.example", text(info.getWindow().getDecorView(), R.id.uia_tv_email));
        assertEquals("示例小学", text(info.getWindow().getDecorView(), R.id.uia_tv_school));
    }

    @Test
    public void coinsScreenListsTheStatementPageByPage() {
        // 12 more bills: 16 in all, a full page of 15 and then 1
        StandinServer.current().withData(d -> {
            List<Object> bills = (List<Object>) d.get("coinbills");
            for (int i = 0; i < 12; i++) {
                Map<String, Object> b = new java.util.LinkedHashMap<>();
                // DetailIds run from "100" to "1011", so every added bill has a distinct id.
                b.put("DetailId", "10" + i);
                b.put("studentid", 7);
                b.put("Remark", "签到奖励");
                // The stamps run from @-30 to @-41. The check on position 15 below expects the
                // date 41 days back, which the last added bill carries.
                b.put("CreateTime", "@-" + (30 + i) + " 09:00");
                b.put("TypeId", "1");
                b.put("Count", 1);
                bills.add(b);
            }
            return null;
        });
        View v = openMe();
        // 20 starting coins plus 12 bills of 1 coin each give 32.
        assertEquals("32", text(v, R.id.wdf_tv_clongcoin_num));
        v.findViewById(R.id.wdf_ll_clongcoin_layout).performClick();
        ClongcoinActivity coins = nextActivity(ClongcoinActivity.class);
        RecyclerView rv = coins.findViewById(R.id.cca_rv_list);
        // 16 rows: the first page's 15 bills plus one more row at the end of the list.
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 16);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("希朗币发放", text(first, R.id.cci_tv_name));
        // The first row is the seeded grant of 10 coins, dated 7 days back.
        assertEquals("+10", text(first, R.id.cci_tv_num));
        assertEquals(java.time.LocalDate.now().minusDays(7).toString(), text(first, R.id.cci_tv_time));

        // Scrolling to the last row asks for the next page. Idling inside the poll lets the scroll
        // callbacks and the response run.
        rv.scrollToPosition(15);
        waitUntil("second page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rv.getAdapter().getItemCount() == 17;
        });
        rv.scrollToPosition(16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the second page, position 15 holds the 16th bill and position 16 the end-of-list
        // row.
        assertEquals(java.time.LocalDate.now().minusDays(41).toString(),
                text(rv.findViewHolderForAdapterPosition(15).itemView, R.id.cci_tv_time));
        assertTrue(rv.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.qalm_tv_end).isShown());
    }

    @Test
    public void notificationSwitchIsStoredAndUnbindsOrBindsPushButKeepsTheLogin() {
        openMe();
        String regId = JPushInterface.getRegistrationID(app());
        // Logging in binds this device's registration id to the pupil on the server.
        waitUntil("push bound at start", () -> regId.equals(serverStudent(7).get("registrationId")));
        SettingActivity s = openSettings();
        SwitchButton sw = s.findViewById(R.id.sa_sb_btn_notify);
        assertTrue(sw.isChecked());

        sw.toggle();
        // A second of idling runs the delayed work the switch starts before the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Switching off must clear the server's registration id and delete the local push record.
        waitUntil("push unbound", () -> "".equals(serverStudent(7).get("registrationId")));
        waitUntil("push record gone", () -> DataSupport.findFirst(JPushInfoEntity.class) == null);
        assertFalse(DataSupport.findFirst(ConfigEntity.class).isOpenMsgNotify());
        assertFalse(IMApp.getInstance().isTIMNotifyPermission());
        // Turning notifications off must not end the session: the login and the server token stay
        // as they were.
        assertTrue(App.isUserLogin());
        assertEquals(App.getCurrentUser().getToken(), serverStudent(7).get("token"));
        // the screen opened again shows the stored choice
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.sa_sb_btn_notify)).isChecked());

        sw.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("push bound again", () -> regId.equals(serverStudent(7).get("registrationId")));
        waitUntil("push record", () -> DataSupport.findFirst(JPushInfoEntity.class) != null);
        // Switching back on stores a new push record, marks it synced and resumes push.
        assertTrue(DataSupport.findFirst(JPushInfoEntity.class).isSync());
        assertFalse(JPushInterface.isPushStopped(app()));
        assertTrue(DataSupport.findFirst(ConfigEntity.class).isOpenMsgNotify());
        assertTrue(IMApp.getInstance().isTIMNotifyPermission());
    }

    @Test
    public void versionCheckSaysUpToDateOrOffersTheNewerApk() {
        openMe();
        SettingActivity s = openSettings();
        // The version label is the app's version name with a "V" in front.
        assertEquals("V1.0.0", text(s.getWindow().getDecorView(), R.id.sa_tv_version));
        click(s, R.id.sa_ll_version);
        // The server's only version equals the app's, so the check answers with a plain message
        // dialog.
        waitUntil("up to date", () -> "当前已为最新版本".equals(latestDialogMessage()));

        StandinServer.current().withData(d -> {
            // A copy of the first entry is added with a newer version. The list still holds 1.0.0,
            // and the dialog must show 1.1.0.
            Map<String, Object> ver = new java.util.LinkedHashMap<>(((List<Map<String, Object>>) d.get("versions")).get(0));
            ver.put("version", "1.1.0");
            ver.put("updateinfo", "修复已知问题");
            ver.put("apkurl", "http://download.school-app.example/APP/edu-1.1.0.apk");
            ((List<Object>) d.get("versions")).add(ver);
            return null;
        });
        click(s, R.id.sa_ll_version);
        // The poll waits for a dialog that has the version view, because the earlier message
        // dialog may still be the latest one.
        waitUntil("update dialog", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.avd_tv_version) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("V1.1.0", ((TextView) d.findViewById(R.id.avd_tv_version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.avd_tv_content)).getText().toString());
        // Tapping update must open the APK address with ACTION_VIEW.
        d.findViewById(R.id.avd_tv_update).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.school-app.example/APP/edu-1.1.0.apk", download.getDataString());
    }

    @Test
    public void versionCheckOffersATwoPartNewerVersion() {
        openMe();
        SettingActivity s = openSettings();
        // The only entry becomes the two-part "1.1". Against the app's three-part 1.0.0, it must
        // still count as newer.
        StandinServer.current().withData(d -> ((List<Map<String, Object>>) d.get("versions")).get(0).put("version", "1.1"));
        click(s, R.id.sa_ll_version);
        waitUntil("update dialog", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.avd_tv_version) != null;
        });
        assertEquals("V1.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.avd_tv_version)).getText().toString());
    }

    @Test
    public void cacheSizeIsShownAndClearedAndAgreementOpens() throws Exception {
        File junk = new File(app().getCacheDir(), "junk.bin");
        // 2 MiB of zeros in the cache folder make the shown size begin with "2.0".
        java.nio.file.Files.write(junk.toPath(), new byte[2 * 1024 * 1024]);
        openMe();
        SettingActivity s = openSettings();
        assertTrue(text(s.getWindow().getDecorView(), R.id.sa_tv_cache_size).startsWith("2.0"));
        click(s, R.id.sa_ll_clear_cache);
        // The file is deleted at once on the tap. The label only changes after the delayed refresh
        // that the four seconds of idling cover.
        assertFalse(junk.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("0K", text(s.getWindow().getDecorView(), R.id.sa_tv_cache_size));

        click(s, R.id.sa_ll_declaration);
        WebActivity web = nextActivity(WebActivity.class);
        assertEquals("http://download.school-app.example/APP/Declaration/index.html", web.getIntent().getStringExtra("url"));
        assertEquals("用户协议与隐私政策", text(web.getWindow().getDecorView(), R.id.tv_title_text));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartShowsLogin() {
        openMe();
        waitUntil("push bound at start", () -> !"".equals(serverStudent(7).get("registrationId")));
        assertEquals(PHONE, TIMManager.getInstance().getLoginUser());
        me.getView().findViewById(R.id.wdf_ll_setting).performClick();
        // The raw intent is kept so the test can build the settings screen from it and later
        // return that screen's result to main.
        Intent settings = nextStarted();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        click(s, R.id.sa_tv_loginout);
        // This confirms the logout in the dialog the button opens.
        tapDialogItem(s, "确定");
        waitUntil("settings closed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return s.isFinishing();
        });
        // Logging out clears the server's registration id.
        assertEquals("", serverStudent(7).get("registrationId"));
        // This passes the finished screen's code and data back to main, as Android does for a
        // screen started for a result.
        shadowOf(main).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with the switch flag set, and main closes behind it.
        assertTrue(login.getBooleanExtra("user_switch_flag", false));
        assertTrue(main.isFinishing());
        assertFalse(App.isUserLogin());
        // No User row is left in the database, and push and IM are both logged out.
        assertNull(DataSupport.findFirst(User.class));
        assertTrue(JPushInterface.isPushStopped(app()));
        assertTrue(android.text.TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()));

        AppGuideEntity guideSeen = new AppGuideEntity();
        // The guide is marked as seen for 1.0.0, the version the app reports. With that and no
        // stored user, tapping the splash's timer view must lead to login.
        guideSeen.setAppversion("1.0.0");
        guideSeen.save();
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        click(splash, R.id.tv_lpa_time);
        nextActivity(LoginActivity.class);
    }

    @Test
    public void cloudStudyOpensTheDownloadLinkOrLaunchesTheInstalledApp() {
        View v = openMe();
        v.findViewById(R.id.wdf_ll_cloud_study).performClick();
        // When its app is missing, the first level opens its APK address with ACTION_VIEW.
        tapDialogItem(main, "K级别");
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://midienglishpub.oss-cn-beijing.aliyuncs.com/mobile/apk/MidiEnglishKindergarten.apk", download.getDataString());

        String pkg = "air.com.town4kids.midiEnglishPrimary";
        // This registers the second level's package with a launcher activity, so that level now
        // starts the app.
        install(pkg, Intent.CATEGORY_LAUNCHER);
        v.findViewById(R.id.wdf_ll_cloud_study).performClick();
        tapDialogItem(main, "P级别");
        // 400 ms of idling lets the delayed launch run before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent launch = nextStarted();
        assertEquals(pkg, launch.getComponent().getPackageName());
    }

    @Test
    public void reportedErrorReachesTheServerAndLogScreenShowsTheLog() {
        loginToMain();
        StatisticsUtil.postErrorMsg(app(), "203", "网络教室出错(C203)", "网络教室");
        // postErrorMsg only starts ErrorReportService. Robolectric records started services
        // without running them.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ErrorReportService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work directly on the recorded intent.
        Robolectric.buildIntentService(ErrorReportService.class, started).create().handleIntent();
        Map<String, Object>[] report = new Map[1];
        // The poll waits until the server's errorreports list holds an entry and copies the first
        // one.
        waitUntil("stored report", () -> (report[0] = StandinServer.current().withData(d -> {
            List<Map<String, Object>> l = (List<Map<String, Object>>) d.get("errorreports");
            return l.isEmpty() ? null : new java.util.HashMap<>(l.get(0));
        })) != null);
        assertEquals("203", report[0].get("error_code"));
        assertEquals("网络教室出错(C203)", report[0].get("error_msg"));
        assertEquals("网络教室", report[0].get("business_name"));
        assertEquals("Android", report[0].get("system_name"));
        // The report carries the logged-in pupil's id, 7.
        assertEquals(7, ((Number) report[0].get("studentid")).intValue());

        LogDebugActivity log = Robolectric.buildActivity(LogDebugActivity.class,
                new Intent(app(), LogDebugActivity.class).putExtra("log", "203 网络教室出错")).setup().get();
        assertEquals("203 网络教室出错", text(log.getWindow().getDecorView(), R.id.lda_tv_log));
        assertEquals("日志", text(log.getWindow().getDecorView(), R.id.tv_title_text));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void expiredTokenOnRefreshReturnsToLoginWithTheServerMessage() {
        View v = openMe();
        StandinServer.current().withData(d -> {
            ((Map<String, Object>) ((List<?>) d.get("students")).get(0)).put("token", "T7-other");
            return null;
        });
        // The refresh call is rejected, and the app must end the session and start login.
        pull(v.findViewById(R.id.wdf_srl_layout));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(App.isUserLogin());
        // The login screen built from that intent shows the server's message in a dialog.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("登录信息已过期，请重新登录", latestDialogMessage());
    }

    @Test
    public void pickedPhotoWithoutCropperIsUploadedAsIs() throws Exception {
        // No cropper is registered here, so the picked photo must be uploaded without a crop step.
        uploadPickedAvatar(openMe());
    }

    @Test
    public void meTabJobsWorkWithTheBackendOnHttpsAlone() throws Exception {
        main = loginToMain();
        // The refresh, avatar upload, song list and version check are repeated inside
        // withHttpsOnly.
        withHttpsOnly(() -> {
            App.getCurrentUser().setFullname("旧名字");
            App.updateUserInfo();
            View v = meTab();
            pull(v.findViewById(R.id.wdf_srl_layout));
            waitUntil("refreshed name", () -> "张小明 Tom".equals(text(v, R.id.wdf_tv_name)));
            uploadPickedAvatar(v);

            v.findViewById(R.id.wdf_ll_study_song).performClick();
            RecyclerView songs = nextActivity(StudySongListActivity.class).findViewById(R.id.ssla_rv_content);
            // The list has loaded once its first row has view type 0.
            waitUntil("songs", () -> songs.getAdapter().getItemCount() > 0 && songs.getAdapter().getItemViewType(0) == 0);

            click(openSettings(), R.id.sa_ll_version);
            waitUntil("up to date", () -> "当前已为最新版本".equals(latestDialogMessage()));
        });
    }

    @Test
    public void coinsScreenWithoutBillsShowsTheEmptyHint() {
        StandinServer.current().withData(d -> {
            ((List<Map<String, Object>>) d.get("coinbills")).removeIf(b -> ((Number) b.get("studentid")).intValue() == 7);
            return null;
        });
        View v = openMe();
        assertEquals("0", text(v, R.id.wdf_tv_clongcoin_num));
        v.findViewById(R.id.wdf_ll_clongcoin_layout).performClick();
        ClongcoinActivity coins = nextActivity(ClongcoinActivity.class);
        // An empty statement shows the empty layout, and the adapter holds no rows.
        waitUntil("empty hint", () -> coins.findViewById(R.id.layout_content_null).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) coins.findViewById(R.id.cca_rv_list)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers for the outside world

    /** An image editor that answers the crop intent. */
    private void installCropper() {
        ComponentName c = new ComponentName("com.android.gallery3d", "com.android.gallery3d.filtershow.crop.CropActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        // Implicit starts add CATEGORY_DEFAULT, so the filter needs it along with the image type
        // and the content scheme of a FileProvider URI.
        android.content.IntentFilter f = new android.content.IntentFilter("com.android.camera.action.CROP");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            f.addDataType("image/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            // addDataType only throws for a malformed type, so reaching this is a test error.
            throw new AssertionError(e);
        }
        f.addDataScheme("content");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /** Installs another app with a launcher screen. */
    private void install(String pkg, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The launcher activity is pkg plus ".AppEntry".
        ComponentName c = new ComponentName(pkg, pkg + ".AppEntry");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        // ACTION_MAIN in the given category lets a launcher lookup for the package resolve to
        // AppEntry.
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(category);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /** Pulls the list down: the spinner shows and, as at the end of a real pull, the screen's listener runs. */
    private void pull(SwipeRefreshLayout srl) {
        try {
            // SwipeRefreshLayout calls its listener only on a user drag, not on setRefreshing, so
            // the listener is read from the private field and called directly.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // The spinner is turned on before the listener runs, so the screen sees the same state
            // as after a real pull.
            srl.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here.
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric gives each test a new external storage folder, while Const.PATH_IMAGES and FileProvider's path
     * cache keep the folder of the test that used them first: put storage back where Const points.
     */
    private static void sameStorageAsConst() throws Exception {
        // Three parents up from Const.PATH_IMAGES is taken as the storage root. This holds only
        // while that path sits three levels below it.
        File root = new File(Const.PATH_IMAGES).getParentFile().getParentFile().getParentFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // FileProvider keeps its path strategies in the static sCache map. Clearing it after
        // moving storage makes the next lookup build a strategy for the current root.
        java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }
}
