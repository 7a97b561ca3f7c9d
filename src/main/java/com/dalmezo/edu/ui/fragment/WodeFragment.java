/*
 * Drives the profile tab: it shows the signed-in user's avatar, name, lesson counts and coin count
 * from App.getCurrentUser(), and sends taps on its rows to other activities or actions. initView
 * binds the views and click handlers, prepareData builds the MediaManager, the two bottom dialogs
 * and the pull-to-refresh handler, and lazyLoadData copies the current user into the views;
 * prepareData uses mSwipeRefreshLayout, so it needs initView to have run first. A new avatar flows
 * from the photo dialog through MediaManager and onActivityResult, then through compression and a
 * multipart upload, and finally into the stored user and the IM profile caches. Pull-to-refresh
 * fetches the student detail, replaces the stored User row and redraws the views; the
 * network-classroom check reuses that fetch before it opens the classroom through SolteRio.
 */
package com.dalmezo.edu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseLazyFragment;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.BottomItemsDialog;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.app.Constant;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.entity.JPushInfoEntity;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.ui.activity.ClongcoinActivity;
import com.dalmezo.edu.ui.activity.GoDubbingListActivity;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.LookVideoListActivity;
import com.dalmezo.edu.ui.activity.ParentClassListActivity;
import com.dalmezo.edu.ui.activity.PictbookListActivity;
import com.dalmezo.edu.ui.activity.SettingActivity;
import com.dalmezo.edu.ui.activity.StudySongListActivity;
import com.dalmezo.edu.ui.activity.UserInfoActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.edu.util.PermissionX;
import com.dalmezo.media.MediaManager;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMUserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solterio.SolteRio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 我的
 */
public class WodeFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Header views that lazyLoadData fills from the current user; they are all assigned in
     * initView, so they are null before it runs.
     */
    ImageView mUserIcon;
    TextView mUserName;
    /**
     * Shows had plus remaining lessons; lazyLoadData puts the had count in mUserClassNumYs and the
     * remaining count in mUserClassNumWs.
     */
    TextView mUserCourseNum;
    TextView mUserClassNumYs;
    TextView mUserClassNumWs;
    TextView mUserCoinCount;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Built in prepareData with this fragment as its host, so the results it needs arrive in this
     * fragment's onActivityResult and must be forwarded to it there.
     */
    MediaManager mMediaManager;
    /**
     * Chooser for the avatar source: item 0 takes a photo with the camera after a permission
     * request, and any other item picks from the gallery.
     */
    BottomItemsDialog mTakePhotoDialog;

    /**
     * Level chooser for the cloud-study row: item 0 passes "k" to midiEnglish, and any other item
     * passes "p".
     */
    BottomItemsDialog mSelectMidiEnglishDialog;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        // The rows and the avatar all share this fragment as their listener, and onClick tells
        // them apart by view id, so a new row needs a listener here and a case in onClick.
        view.findViewById(R.id.wdf_ll_my_info).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_study_song).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_look_video).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_read_huib).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_qu_peiy).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_parent_class).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_setting).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_check_net_class).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_about).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_cloud_study).setOnClickListener(this);
        view.findViewById(R.id.wdf_ll_clongcoin_layout).setOnClickListener(this);

        this.mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.wdf_srl_layout);

        this.mUserIcon = (ImageView) view.findViewById(R.id.wdf_iv_user_icon);
        this.mUserIcon.setOnClickListener(this);

        this.mUserName = (TextView) view.findViewById(R.id.wdf_tv_name);

        this.mUserCourseNum = (TextView) view.findViewById(R.id.wdf_tv_course_num);
        this.mUserClassNumYs = (TextView) view.findViewById(R.id.wdf_tv_class_num_ys);
        this.mUserClassNumWs = (TextView) view.findViewById(R.id.wdf_tv_class_num_ws);
        this.mUserCoinCount = view.findViewById(R.id.wdf_tv_clongcoin_num);

        // The refresh spinner is offset by the status bar height so it appears below the bar; if
        // the height is 0 or less, the default offset is kept.
        int statusHight = CommUtil.getStatusBarHeight(getContext());
        if (statusHight > 0) {
            this.mSwipeRefreshLayout.setProgressViewOffset(true, statusHight, App.getRefreshHight());
        }
        return view;
    }

    @Override
    protected void prepareData() {

        // Images go under Constant.PATH_IMAGES with cropping on; a successful result uploads only
        // its first entity, and an error result is ignored.
        this.mMediaManager = new MediaManager(this)
                .setBasePath(Constant.PATH_IMAGES)
                .setCameraStyle(1)
                .setNeedCrop(true)
                .setOnMediaResultListener(new MediaManager.OnMediaResultListener() {
                    @Override
                    public void onMediaSuccess(ArrayList<MediaEntity> entityArrayList) {
                        // A null or empty result list starts no upload.
                        if (entityArrayList != null && entityArrayList.size() > 0) {
                            uploadIcon(entityArrayList.get(0).getImagePath());
                        }
                    }

                    @Override
                    public void onMediaError() {

                    }
                });

        // The order of these items matters, because onItemClick treats position 0 as the camera.
        List<String> inputList = new ArrayList();
        inputList.add("拍照");
        inputList.add("从手机相册选择");
        this.mTakePhotoDialog = new BottomItemsDialog(getContext())
                .setItems(inputList)
                .addBottomItemsClickListener(new BottomItemsDialog.OnBottomItemsClickListener() {
                    @Override
                    public void onItemClick(int position, String itemContent) {
                        if (position == 0) {
                            // Three permissions are requested, and takePhoto runs only when the
                            // granted list has at least three entries; with fewer, nothing
                            // happens.
                            PermissionX.requestPermission(getContext(), new PermissionX.RequestCallback() {
                                @Override
                                public void onGranted(List<String> grantedPermission) {
                                    if (grantedPermission != null && grantedPermission.size() >= 3) {
                                        mMediaManager.takePhoto();
                                    }
                                }
                            }, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE});
                        } else {
                            // The gallery path requests no permission here.
                            mMediaManager.selectPhoto();
                        }
                    }
                })
                .setItemClickedAotuDismiss(true);

        List<String> midiEnglishList = new ArrayList<>();
        midiEnglishList.add("K级别");
        midiEnglishList.add("P级别");
        this.mSelectMidiEnglishDialog = new BottomItemsDialog(getContext())
                .setTitle("请选择您对应的级别")
                .setItems(midiEnglishList)
                .addBottomItemsClickListener(new BottomItemsDialog.OnBottomItemsClickListener() {
                    @Override
                    public void onItemClick(int position, String itemContent) {
                        if (position == 0) {
                            midiEnglish("k");
                        } else {
                            midiEnglish("p");
                        }
                    }
                })
                .setItemClickedAotuDismiss(true);

        // A refresh passes null, so httpGetNewUserData only updates and redraws and does not go on
        // to open a classroom.
        this.mSwipeRefreshLayout.setOnRefreshListener(() -> httpGetNewUserData(null));
    }

    @Override
    protected void lazyLoadData() {
        // An empty image URL falls back to the bundled default icon; the same default is also
        // passed to the loader for the URL case.
        if (!TextUtils.isEmpty(App.getCurrentUser().getImgurl())) {
            ImageLoader.loadRoundIcon(getContext(), App.getCurrentUser().getImgurl(), mUserIcon, R.mipmap.ic_clong_stu_def);
        } else {
            mUserIcon.setImageResource(R.mipmap.ic_clong_stu_def);
        }
        mUserName.setText(App.getCurrentUser().getFullname() + " " + App.getCurrentUser().getEnglishname());

        // The total is had plus remaining: with 12 had and 8 remaining, the three views show 20,
        // 12 and 8.
        mUserCourseNum.setText(String.valueOf(App.getCurrentUser().getHadclasstimes() + App.getCurrentUser().getRestclasstimes()));
        mUserClassNumYs.setText(String.valueOf(App.getCurrentUser().getHadclasstimes()));
        mUserClassNumWs.setText(String.valueOf(App.getCurrentUser().getRestclasstimes()));

        // The coin count comes straight from the current user and is not changed by anything in
        // this fragment except a redraw after a refresh.
        mUserCoinCount.setText(String.valueOf(App.getCurrentUser().getCoincount()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings screen confirmed logout: clear session and return to login
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            // The IM session is ended, the stored push-info rows are deleted and push is stopped,
            // all before App.exitLogin runs, while the old user is still current.
            IMApp.getInstance().imLogout();
            DataSupport.deleteAll(JPushInfoEntity.class);
            JPushInterface.stopPush(getActivity().getApplicationContext());
            App.exitLogin();

            // The login screen starts with user_switch_flag set to true, and the host activity is
            // finished so it leaves the back stack.
            Intent intent1 = new Intent(getContext(), LoginActivity.class);
            intent1.putExtra("user_switch_flag", true);
            startActivity(intent1);
            getActivity().finish();
        }

        // No startActivityForResult call in this file uses these codes; their results are handed
        // to mMediaManager, which was built with this fragment as host.
        if (requestCode == 1 || requestCode == 6 || requestCode == 4) {
            this.mMediaManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Redraws from App.getCurrentUser() without any network call; after a successful fetch,
     * funUpdateUserInfo has already refreshed that user.
     */
    private void refreshUI() {
        lazyLoadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wdf_iv_user_icon:
                // Opens the avatar source chooser; a successful pick ends up in uploadIcon.
                this.mTakePhotoDialog.show();
                break;

            case R.id.wdf_ll_my_info:
                startActivity(new Intent(getContext(), UserInfoActivity.class));
                break;

            case R.id.wdf_ll_study_song:
                startActivity(new Intent(getContext(), StudySongListActivity.class));
                break;

            case R.id.wdf_ll_look_video:
                startActivity(new Intent(getContext(), LookVideoListActivity.class));
                break;

            case R.id.wdf_ll_read_huib:
                startActivity(new Intent(getContext(), PictbookListActivity.class));
                break;

            case R.id.wdf_ll_qu_peiy:
                startActivity(new Intent(getContext(), GoDubbingListActivity.class));
                break;

            case R.id.wdf_ll_parent_class:
                startActivity(new Intent(getContext(), ParentClassListActivity.class));
                break;

            case R.id.wdf_ll_setting:
                // Request code 8 is matched in onActivityResult, where an OK result from settings
                // starts the logout path.
                startActivityForResult(new Intent(getContext(), SettingActivity.class), 8);
                break;

            case R.id.wdf_ll_about:
                // Opens the web screen with a fixed title and a fixed url passed as extras.
                Intent testIntent = new Intent(getContext(), WebActivity.class);
                testIntent.putExtra("title", "示例英语");
                testIntent.putExtra("url", "http://m.demo-school.example");
                startActivity(testIntent);
                break;

            case R.id.wdf_ll_check_net_class:
                // The classroom check asks for camera and microphone, and httpGetTestClass runs
                // only when at least two permissions come back granted.
                PermissionX.requestPermission(getContext(), new PermissionX.RequestCallback() {
                    @Override
                    public void onGranted(List<String> grantedPermission) {
                        if (grantedPermission != null && grantedPermission.size() >= 2) {
                            httpGetTestClass();
                        }
                    }
                }, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                break;

            case R.id.wdf_ll_cloud_study:
                // The chosen level is handled by midiEnglish.
                this.mSelectMidiEnglishDialog.show();
                break;

            case R.id.wdf_ll_clongcoin_layout:
                startActivity(new Intent(getContext(), ClongcoinActivity.class));
                break;
        }
    }

    private void intoNetClass(String netclassroomId) {
        // The English name is preferred as the classroom nickname, and an empty one falls back to
        // the full name.
        String nickName = App.getCurrentUser().getEnglishname();
        if (TextUtils.isEmpty(nickName)) {
            nickName = App.getCurrentUser().getFullname();
        }
        SolteRio.getInstance().toonieClassroom(netclassroomId, nickName, new SolteRio.ToonieEventListener() {
            @Override
            public void onResult(int event) {
                // Every event first hides the progress dialog shown by httpGetTestClass; the try
                // swallows a failed cast or a null activity after the fragment detaches.
                try {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                } catch (Exception e) {
                }

                // Only the listed event codes show a dialog, each with its code in the message
                // text; any other code only hides the progress dialog.
                switch (event) {
                    case 203:
                    case 204:
                    case 205:
                    case 206:
                    case 100:
                        // getContext() returns null once the fragment is detached, and then the
                        // dialog is skipped.
                        if (getContext() != null) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("出错了(C" + event + ")")
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                        break;

                    case 3:
                        if (getContext() != null) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("网络错误，请稍后重试(C3)")
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                        break;

                    case 201:
                        if (getContext() != null) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("正式课程即将开始，无法进行网络教室检测(C201)")
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                        break;

                    case 202:
                        if (getContext() != null) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("暂无网络教室(C202)")
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * "k" and "p" each pick one hard-coded package. If that package is installed, it is launched
     * after 300 ms through a Handler on the current thread's looper; otherwise its APK link is
     * opened with ACTION_VIEW. Any other type does nothing, and any exception, such as no app
     * being able to handle the link, is caught with no message.
     */
    private void midiEnglish(String type) {
        try {
            if (type.equals("k")) {
                final PackageManager packageManager = getActivity().getPackageManager();
                if (CommUtil.checkPackInfo(getContext(), "air.com.town4kids.MidiEnglishKindergarten")) {
                    new android.os.Handler().postDelayed(() ->
                            startActivity(packageManager.getLaunchIntentForPackage("air.com.town4kids.MidiEnglishKindergarten"))
                            , 300);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("https://midienglishpub.oss-cn-beijing.aliyuncs.com/mobile/apk/MidiEnglishKindergarten.apk");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            } else if (type.equals("p")) {
                final PackageManager packageManager = getActivity().getPackageManager();
                if (CommUtil.checkPackInfo(getContext(), "air.com.town4kids.midiEnglishPrimary")) {
                    new android.os.Handler().postDelayed(() ->
                            startActivity(packageManager.getLaunchIntentForPackage("air.com.town4kids.midiEnglishPrimary"))
                            , 300);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("https://midienglishpub.oss-cn-beijing.aliyuncs.com/mobile/apk/MidiPrimary_64.apk");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * The picked image is shown in the header right away, before the upload, so it stays shown
     * while the request is pending and also if it fails.
     */
    private void uploadIcon(String iconPath) {
        ImageLoader.loadRoundIcon(getContext(), iconPath, this.mUserIcon);

        File file = new File(iconPath);
        // Compression runs before the upload. onSuccess uploads the compressed file it receives,
        // and onError uploads the original, since `file` there is the local variable above.
        Luban.with(getContext())
                .load(file)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        httpUploadIcon(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        httpUploadIcon(file);
                    }
                }).launch();
    }

    private void httpUploadIcon(File file) {
        // A multipart POST that sends the session token and the image under the field iconImg.
        OkGo.<String>post("https://erp.webapi.demo-school.example/PersonalInfo/UploadFile")
                .isMultipart(true)
                .params("token", App.getCurrentUser().getToken())
                .params("iconImg", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        // When the response is OK and the returned path is non-empty, that path
                        // becomes the user's imgurl and is persisted before the IM caches are
                        // touched.
                        if (apiResponse.isResponseOK()) {
                            String resultPath = apiResponse.getDataString("data");
                            if (!TextUtils.isEmpty(resultPath)) {
                                App.getCurrentUser().setImgurl(resultPath);
                                App.updateUserInfo();

                                // IM records are keyed by phone1, so without a phone number only
                                // the local user is updated.
                                if (!TextUtils.isEmpty(App.getCurrentUser().getPhone1())) {
                                    String userName = App.getCurrentUser().getFullname();
                                    // The English name is added only when it is non-empty and not
                                    // the literal string "null": full name Ann with English name
                                    // Amy gives "Ann Amy".
                                    if (!TextUtils.isEmpty(App.getCurrentUser().getEnglishname())
                                            && !"null".equals(App.getCurrentUser().getEnglishname())) {
                                        userName = userName + " " + App.getCurrentUser().getEnglishname();
                                    }
                                    IMApp.getInstance().refreshTIMUserProfileCache(new TIMUserInfo(App.getCurrentUser().getPhone1(),
                                            userName,
                                            IconUtil.getIcon2String(IconUtil.IconType.student, resultPath)));

                                    // Only an existing row is updated here; unlike
                                    // funUpdateUserInfo, no row is created when none matches.
                                    IMUserInfoEntity infoEntity = DataSupport.where("cid = ?", App.getCurrentUser().getPhone1()).findFirst(IMUserInfoEntity.class);
                                    if (infoEntity != null) {
                                        infoEntity.setImgurl(resultPath);
                                        infoEntity.saveOrUpdate("cid = ?", infoEntity.getCid());
                                    }
                                }
                            }
                        } else {
                            // An error reply shows the server's own message.
                            ToastUtil.toast(getContext(), apiResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure shows a fixed message, and the header keeps the
                        // locally loaded image.
                        ToastUtil.toast(getContext(), "头像上传出错");
                    }
                });
    }

    /**
     * netClassroomId is null for pull-to-refresh; a non-empty value makes a successful fetch go on
     * to intoNetClass, so the classroom gets fresh user data.
     */
    private void httpGetNewUserData(String netClassroomId) {
        OkGo.<String>get("https://erp.webapi.demo-school.example/MessageRemind/GetStudentDetail")
                .params("token", App.getCurrentUser().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        // If the reply is not OK, the stored user stays as it was, but the spinner
                        // still stops and the views are still redrawn below.
                        if (apiResponse.isResponseOK()) {
                            User nUser = apiResponse.getDataTEntity("model", User.class);
                            funUpdateUserInfo(nUser);
                        }

                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        refreshUI();

                        if (!TextUtils.isEmpty(netClassroomId)) {
                            intoNetClass(netClassroomId);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (!TextUtils.isEmpty(netClassroomId)) {
                            try {
                                ((BaseActivity) getActivity()).hideProgressDialog();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the stored user with nUser but keeps the current session token, and also keeps the
     * current chat token when the server sends none; a null nUser changes nothing.
     */
    private void funUpdateUserInfo(User nUser) {
        if (nUser != null) {
            // An empty image URL or the literal "null" becomes the default student icon string.
            if (TextUtils.isEmpty(nUser.getImgurl()) || nUser.getImgurl().equals("null")) {
                nUser.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.student));
            }
            nUser.setToken(App.getCurrentUser().getToken());
            if (TextUtils.isEmpty(nUser.getChattoken())) {
                nUser.setChattoken(App.getCurrentUser().getChattoken());
            }

            // All User rows are deleted before the save, so storage holds a single user;
            // App.refreshUser then runs with the new row in place.
            DataSupport.deleteAll(User.class);
            nUser.save();
            App.refreshUser();
            // cid is phone1: the IM profile row is created or updated under that key and its cache
            // entry refreshed, then the IM profile cache gets the full name and icon.
            if (!TextUtils.isEmpty(nUser.getPhone1())) {
                String cid = nUser.getPhone1();

                IMUserInfoEntity infoEntity = new IMUserInfoEntity();
                infoEntity.setCid(cid);
                infoEntity.setFullname(nUser.getFullname());
                infoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.student, nUser.getImgurl()));
                infoEntity.setUsername(nUser.getUsername());
                infoEntity.setEnglishname(nUser.getEnglishname());
                infoEntity.setPhone(nUser.getPhone1());
                infoEntity.setSex(nUser.getSex());
                infoEntity.setEmail(nUser.getEmail());
                // Age is stored as text, so a numeric age such as 7 becomes "7".
                infoEntity.setAge("" + nUser.getAge());
                infoEntity.setAddress(nUser.getAddress());
                infoEntity.setSchool(nUser.getSchool());
                infoEntity.setWechat(nUser.getWechat());
                infoEntity.saveOrUpdate("cid = ?", cid);
                CacheUtil.refreshCache(IMUserInfoEntity.class.getSimpleName(), cid);

                IMApp.getInstance().refreshTIMUserProfileCache(new TIMUserInfo(cid, nUser.getFullname(),
                        IconUtil.getIcon2String(IconUtil.IconType.student, nUser.getImgurl())));
            }
        }
    }

    /**
     * Shows a progress dialog that every path must hide: the failure branches here hide it, while
     * a non-empty id passes that job to httpGetNewUserData and then to the listener in
     * intoNetClass.
     */
    private void httpGetTestClass() {
        try {
            ((BaseActivity) getActivity()).showProgressDialog();
        } catch (Exception e) {
        }
        OkGo.<String>get("https://erp.webapi.demo-school.example/Tonnie/GetTonnieTestClassroomId")
                .params("token", App.getCurrentUser().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            String netclassroomId = apiResponse.getDataString("data");
                            // An OK reply with an empty id just hides the dialog and shows no
                            // message.
                            if (!TextUtils.isEmpty(netclassroomId)) {
                                httpGetNewUserData(netclassroomId);
                            } else {
                                try {
                                    ((BaseActivity) getActivity()).hideProgressDialog();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            try {
                                ((BaseActivity) getActivity()).hideProgressDialog();
                            } catch (Exception e) {
                            }
                            // A reply that is not OK hides the dialog and shows a short toast.
                            Toast.makeText(getContext(), "无法获取网络教室", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        try {
                            ((BaseActivity) getActivity()).hideProgressDialog();
                        } catch (Exception e) {
                        }
                        // A network failure hides the dialog and shows a different short toast, so
                        // the two failure kinds can be told apart.
                        Toast.makeText(getContext(), "获取网络教室出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
