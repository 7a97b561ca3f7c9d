/*
 * Lets a user build a homework submission from two grids, one of photos and one of videos, each
 * ending in an empty add slot until its limit is reached, and then submit it. Entries come from
 * intent extras (media already on the server, status 0) or from the camera, recorder and media
 * selector through onActivityResult (new local files, status 1). Deletions arrive from the confirm
 * dialog or from a MediaDeleteEvent. On submit, existing entries go straight into the request
 * list, while new files are compressed when large and uploaded one at a time, each success adding
 * the server's returned path. After the last file the whole list is posted as one JSON array, and
 * success broadcasts an UploadFileSuccessEvent and closes the screen.
 */
package com.dalmezo.edu.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.BottomItemsDialog;
import com.dalmezo.commlib.widget.SimpleBottomDialog;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.dalmezo.edu.entity.HomeworkResEntity;
import com.dalmezo.edu.event.UploadFileSuccessEvent;
import com.dalmezo.edu.ui.adapter.DoHomeworkAdapter;
import com.dalmezo.edu.util.StatisticsUtil;
import com.dalmezo.media.activity.MediaPrevActivity;
import com.dalmezo.media.activity.MediaSelectActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.event.MediaDeleteEvent;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.media.model.MediaRequestEntity;
import com.dalmezo.media.model.MediaResEntity;
import com.dalmezo.media.util.FileUtil;
import com.dalmezo.media.util.MediaDataRefreshUtil;
import com.dalmezo.media.util.VideoCompress;
import com.dalmezo.media.util.VideoUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The screen keeps parallel state for images (type 1) and videos (type 2): a list of
 * HomeworkResEntity, an adapter over it and a grid. In each list the real entries come first and
 * at most one empty entry sits last as the add slot, which is why many methods remove or append
 * the final element.
 */
@Deprecated
public class DoHomeworkActivity extends BaseActivity
        implements DoHomeworkAdapter.OnHomeworkItemClickLinstner,
        SimpleBottomDialog.PositiveClickListener, View.OnClickListener {

    /**
     * Counts real photos; the add slot is appended only while fewer than this many entries exist,
     * so a grid holding 9 photos shows no add slot.
     */
    private static final int MAX_IMAGE_NUM = 9;
    /**
     * Same rule for videos: with 3 videos the grid has no add slot.
     */
    private static final int MAX_VIDEO_NUM = 3;

    //删除确认弹窗参数
    private static final int DIALOG_WHAT_PHOTO = 0;
    /**
     * Stored in the shared delete dialog's what field, so onPositiveClick knows which list the
     * stored position belongs to.
     */
    private static final int DIALOG_WHAT_VIDEO = 1;

    private RecyclerView mRecyclerViewImg, mRecyclerViewVdo;
    private DoHomeworkAdapter mDoHomeworkAdapterImg, mDoHomeworkAdapterVdo;
    /**
     * Each adapter receives one of these lists, and every change made here is followed by
     * notifyDataSetChanged on the matching adapter so the grid redraws.
     */
    private List<HomeworkResEntity> mHomeworkResEntityListImg, mHomeworkResEntityListVdo;
    /**
     * One bottom chooser serves both kinds; its items tag ("image" or "video") is set just before
     * each show and decides which capture or pick flow runs.
     */
    private BottomItemsDialog mTakePhotoDialog;
    /**
     * Shared confirm dialog for deleting either a photo or a video; this activity is its
     * positive-click listener.
     */
    private SimpleBottomDialog mPhotoDeleteDialog;

    /**
     * Starts disabled in initData and is enabled once new media has been added.
     */
    private TextView mActionSubmit;

    //作业id
    private String mHomeworkId;
    //需要上传的新添加文件
    List<NeedUploadFileEntity> mNeed2UploadFiles;
    //调用上传作业接口需要上传的实体
    private List<NeedUploadResEntity> mNeed2UploadList;

    /**
     * Gives BaseActivity the layout, dark status-bar text and the status-bar view id.
     */
    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_do_homework, BaseConfig.StatusBarTextMode.black,
                R.id.dha_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.dha_tv_act_back);
        // Registered here and unregistered in onDestroy, so delete events are received while the
        // screen exists.
        EventBus.getDefault().register(this);

        findViewById(R.id.dha_tv_cloud_study).setOnClickListener(this);
        mRecyclerViewImg = findViewById(R.id.dha_rv_content_image);
        mRecyclerViewVdo = findViewById(R.id.dha_rv_content_video);
        mActionSubmit = findViewById(R.id.dha_tv_action_submit);
        mActionSubmit.setOnClickListener(this);
        // Must run after the views above are found, because it configures mActionSubmit and both
        // RecyclerViews.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation on every close, including the one after a successful submit.
        overridePendingTransition(R.anim.anim_activity_trans_not_ani, R.anim.anim_activity_trans_exit_from_top);
    }

    /**
     * Event type 1 deletes a photo and type 2 a video at the index given by the event's value; any
     * other type is ignored. The deletion goes through the same methods as the confirm dialog, so
     * the add slot and the submit state stay in step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaDeleteEvent mediaDeleteEvent) {
        switch (mediaDeleteEvent.getType()) {
            case 1:
                deletePhoto(mediaDeleteEvent.getValue());
                break;
            case 2:
                deleteVideo(mediaDeleteEvent.getValue());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set by any branch that added media; here the submit button can only be enabled, never
        // disabled.
        boolean isContentChanged = false;
        // Request code 1 is the camera started by onTakePhoto, which returns one image path.
        if (requestCode == 1 && resultCode == RESULT_OK && data.hasExtra("image_path")
                && !TextUtils.isEmpty(data.getStringExtra("image_path"))) {
            //去掉添加类型的Entity
            mHomeworkResEntityListImg.remove(mHomeworkResEntityListImg.size() - 1);
            // New entries get type 1 and status 1, marking a local file that must be uploaded on
            // submit.
            mHomeworkResEntityListImg.add(new HomeworkResEntity(0, 1,
                    data.getStringExtra("image_path"), null,
                    null, 1));
            // Re-add the add slot only while under the limit. Example: 8 photos plus the slot;
            // removing the slot leaves 8, adding the photo makes 9, and 9 is not below 9, so no
            // slot is added.
            if (mHomeworkResEntityListImg.size() < MAX_IMAGE_NUM) {
                mHomeworkResEntityListImg.add(new HomeworkResEntity());
            }
            mDoHomeworkAdapterImg.notifyDataSetChanged();
            isContentChanged = true;
        }

        // Request code 2 matches the request action set in onSelectPhoto; the selector's result is
        // a list of MediaEntity under "data".
        if (requestCode == 2 && resultCode == RESULT_OK
                && data != null && data.hasExtra("data")) {
            ArrayList<MediaEntity> mediaEntities = data
                    .getParcelableArrayListExtra("data");
            if (mediaEntities != null && !mediaEntities.isEmpty()) {
                //去掉添加类型的Entity
                mHomeworkResEntityListImg.remove(mHomeworkResEntityListImg.size() - 1);
                // Each selected image is appended in order; onSelectPhoto asked the selector for
                // at most the number of free slots.
                for (int i = 0; i < mediaEntities.size(); i++) {
                    MediaEntity mediaEntity = mediaEntities.get(i);
                    mHomeworkResEntityListImg.add(new HomeworkResEntity(0, 1,
                            mediaEntity.getImagePath(), null,
                            null, 1));
                }
                if (mHomeworkResEntityListImg.size() < MAX_IMAGE_NUM) {
                    mHomeworkResEntityListImg.add(new HomeworkResEntity());
                }
                mDoHomeworkAdapterImg.notifyDataSetChanged();
                isContentChanged = true;
            }
        }

        // Request code 3 is the recorder from onRecordVideo; both the video path and its thumbnail
        // must be present in the result.
        if (requestCode == 3 && resultCode == RESULT_OK && data.hasExtra("video_path")
                && data.hasExtra("thumbnail_path")) {
            String videoPath = data.getStringExtra("video_path");
            String videoThumbnailPath = data.getStringExtra("thumbnail_path");
            mHomeworkResEntityListVdo.remove(mHomeworkResEntityListVdo.size() - 1);
            // Video entries keep the thumbnail and the video path and leave the image path null;
            // isVideoEmpty later requires both to be set.
            mHomeworkResEntityListVdo.add(new HomeworkResEntity(0, 2,
                    null, videoThumbnailPath,
                    videoPath, 1));
            if (mHomeworkResEntityListVdo.size() < MAX_VIDEO_NUM) {
                mHomeworkResEntityListVdo.add(new HomeworkResEntity());
            }
            mDoHomeworkAdapterVdo.notifyDataSetChanged();
            isContentChanged = true;
        }

        // Request code 5 matches the request action set in onSelectVideo; each MediaEntity
        // supplies a video path and a thumbnail.
        if (requestCode == 5 && resultCode == RESULT_OK
                && data != null && data.hasExtra("data")) {
            ArrayList<MediaEntity> mediaEntities = data
                    .getParcelableArrayListExtra("data");
            if (mediaEntities != null && !mediaEntities.isEmpty()) {
                //去掉添加类型的Entity
                mHomeworkResEntityListVdo.remove(mHomeworkResEntityListVdo.size() - 1);
                for (int i = 0; i < mediaEntities.size(); i++) {
                    MediaEntity mediaEntity = mediaEntities.get(i);
                    mHomeworkResEntityListVdo.add(new HomeworkResEntity(0, 2,
                            null, mediaEntity.getVideoThumbnailPath(),
                            mediaEntity.getVideoPath(), 1));
                }
                if (mHomeworkResEntityListVdo.size() < MAX_VIDEO_NUM) {
                    mHomeworkResEntityListVdo.add(new HomeworkResEntity());
                }
                mDoHomeworkAdapterVdo.notifyDataSetChanged();
                isContentChanged = true;
            }
        }

        if (isContentChanged) {
            setSubmitActionEnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dha_tv_action_submit:
                funSubmitAction();
                break;

            // Opens a separate learning app, looked up by package name, if it is installed;
            // otherwise a dialog offers to fetch its installer through an ACTION_VIEW intent.
            case R.id.dha_tv_cloud_study:
                PackageManager pm = getPackageManager();
                if (CommUtil.checkPackInfo(this, "air.com.town4kids.MidiEnglishKindergarten")) {
                    // The launch is delayed by 300 ms on a Handler created on the main thread.
                    new android.os.Handler().postDelayed(() ->
                            startActivity(pm.getLaunchIntentForPackage("air.com.town4kids.MidiEnglishKindergarten")), 300);
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("您还没有安装MidiEnglish，点击下载")
                            .setPositiveButton("下载", (dialog, which) -> {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://midienglish.oss-cn-hongkong.aliyuncs.com/mobile/apk/MidiEnglishKindergarten.apk"));
                                startActivity(intent);
                            }).setNegativeButton("取消", (dialog, which) ->
                            dialog.cancel()).show();
                }
                break;
        }
    }

    private void initData() {
        // Disabled until new media is added; the entries passed in through the intent do not
        // enable it on their own.
        mActionSubmit.setEnabled(false);
        mNeed2UploadList = new ArrayList<>();
        // Attached to every item built by funSubmitAction and by the upload callbacks.
        mHomeworkId = getIntent().getStringExtra("homeworkid");

        // Chooser position 0 captures with the camera and position 1 picks from the gallery.
        List<String> items = new ArrayList<>();
        items.add("拍摄");
        items.add("从手机相册选择");

        mTakePhotoDialog = new BottomItemsDialog(this);
        mTakePhotoDialog.setItems(items)
                .addBottomItemsClickListener((position, tag) -> {
                    if (position == 0) {
                        if (!TextUtils.isEmpty(tag)
                                && "video".equals(tag)) {
                            onRecordVideo();
                        } else {
                            onTakePhoto();
                        }
                    } else {
                        if (!TextUtils.isEmpty(tag)
                                && "video".equals(tag)) {
                            onSelectVideo();
                        } else {
                            onSelectPhoto();
                        }
                    }
                }).setItemClickedAotuDismiss(true);

        //弹窗
        mPhotoDeleteDialog = new SimpleBottomDialog(this);
        // The confirm dialog closes itself on a positive click; the kind and position to delete
        // are set on each long-press through setWhat and setObj.
        mPhotoDeleteDialog.setTitle("确定删除吗?")
                .setPositiveText("确定")
                .setNegativeText("取消")
                .setPositiveClickedAotuDismiss(true)
                .setPositiveClickListener(this);

        mHomeworkResEntityListImg = new ArrayList<>();
        mHomeworkResEntityListVdo = new ArrayList<>();

        //获取传入过来的作业素材数据
        List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> listImg = new ArrayList<>();
        // Both extras are optional; a missing one leaves its list holding only the add slot.
        if (getIntent().hasExtra("homework_image")) {
            listImg.addAll(getIntent().getParcelableArrayListExtra("homework_image"));
        }
        // Type 1 here and type 2 below decide which limit initHomeworkResList uses for the add
        // slot.
        mHomeworkResEntityListImg.addAll(initHomeworkResList(listImg, 1));

        List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> listFile = new ArrayList<>();
        if (getIntent().hasExtra("homework_video")) {
            listFile.addAll(getIntent().getParcelableArrayListExtra("homework_video"));
        }
        mHomeworkResEntityListVdo.addAll(initHomeworkResList(listFile, 2));

        mDoHomeworkAdapterImg = new DoHomeworkAdapter(this, R.layout.item_home_work_image,
                mHomeworkResEntityListImg, getImageSize(), 1);
        // 6 columns on a pad and 4 otherwise, matching the divisor in getImageSize so that the
        // cells fill a row.
        mRecyclerViewImg.setLayoutManager(new GridLayoutManager(this, CommUtil.isPad(this) ? 6 : 4));
        mRecyclerViewImg.setAdapter(mDoHomeworkAdapterImg);
        mDoHomeworkAdapterImg.setOnHomeworkItemClickLinstner(this);

        mDoHomeworkAdapterVdo = new DoHomeworkAdapter(this, R.layout.item_home_work_image,
                mHomeworkResEntityListVdo, getImageSize(), 2);
        mRecyclerViewVdo.setLayoutManager(new GridLayoutManager(this, CommUtil.isPad(this) ? 6 : 4));
        mRecyclerViewVdo.setAdapter(mDoHomeworkAdapterVdo);
        mDoHomeworkAdapterVdo.setOnHomeworkItemClickLinstner(this);
    }

    /**
     * Converts server homework items into status-0 entries. picturepath is copied into both the
     * image path and the video path, and the thumbnail is copied as well, so one conversion serves
     * both grids. A null or empty source yields only the add slot. Example: 2 videos give 2
     * entries plus a slot, while 3 videos give 3 entries and no slot.
     */
    private List<HomeworkResEntity> initHomeworkResList(List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> sourceList, int type) {
        List<HomeworkResEntity> list = new ArrayList<>();
        if (sourceList == null || sourceList.size() <= 0) {
            list.add(new HomeworkResEntity());
        } else {
            for (int i = 0; i < sourceList.size(); i++) {
                HomeworkResEntity item = new HomeworkResEntity();
                item.setId(sourceList.get(i).getId());
                // Status 0 marks media already on the server; funSubmitAction resubmits these
                // paths without uploading them.
                item.setStatus(0);
                item.setType(type);
                item.setImgPath(sourceList.get(i).getPicturepath());
                item.setThumbnail(sourceList.get(i).getThumbnail());
                item.setVideoPath(sourceList.get(i).getPicturepath());
                list.add(item);
            }
            if (type == 1) {
                if (list.size() < MAX_IMAGE_NUM) {
                    list.add(new HomeworkResEntity());
                }
            } else {
                if (list.size() < MAX_VIDEO_NUM) {
                    list.add(new HomeworkResEntity());
                }
            }
        }
        return list;
    }

    /**
     * An empty cell is the add slot and opens the chooser tagged with the grid's kind; a filled
     * cell opens the preview at the tapped position.
     */
    @Override
    public void onHomeworkItemClick(int position, int type) {
        //type  1:图片            2：视频
        if (type == 1) {
            if (TextUtils.isEmpty(mHomeworkResEntityListImg.get(position).getImgPath())) {
                mTakePhotoDialog.setItemsTag("image").show();
            } else {
                funPrevPhoto(position);
            }
        } else {
            // A video cell counts as filled only when it has both a video path and a thumbnail.
            if (isVideoEmpty(mHomeworkResEntityListVdo.get(position))) {
                mTakePhotoDialog.setItemsTag("video").show();
            } else {
                funPrevVideo(position);
            }
        }
    }

    /**
     * Used by click, long-click, preview, delete and submit to tell a real video from the add
     * slot.
     */
    private boolean isVideoEmpty(HomeworkResEntity entity) {
        return TextUtils.isEmpty(entity.getVideoPath()) || TextUtils.isEmpty(entity.getThumbnail());
    }

    /**
     * Long-pressing the add slot does nothing. A filled cell stores its kind and position in the
     * dialog before showing it, and onPositiveClick reads them back.
     */
    @Override
    public void onHomeworkItemLongClick(int position, int type) {
        //type  1:图片            2：视频
        if (type == 1) {
            if (!TextUtils.isEmpty(mHomeworkResEntityListImg.get(position).getImgPath())) {
                mPhotoDeleteDialog.setWhat(DIALOG_WHAT_PHOTO);
                mPhotoDeleteDialog.setObj(position);
                mPhotoDeleteDialog.show();
            }
        } else {
            if (!isVideoEmpty(mHomeworkResEntityListVdo.get(position))) {
                mPhotoDeleteDialog.setWhat(DIALOG_WHAT_VIDEO);
                mPhotoDeleteDialog.setObj(position);
                mPhotoDeleteDialog.show();
            }
        }
    }

    @Override
    public void onPositiveClick() {
        // The what value set at the long-press picks the list, and the stored object is the
        // position within it.
        switch (mPhotoDeleteDialog.getWhat()) {
            case DIALOG_WHAT_PHOTO:
                deletePhoto(mPhotoDeleteDialog.getObj());
                break;
            case DIALOG_WHAT_VIDEO:
                deleteVideo(mPhotoDeleteDialog.getObj());
                break;
        }
    }

    /**
     * Besides toggling the enabled state, swaps the text color and background so the disabled look
     * is distinct.
     */
    private void setSubmitActionEnable(boolean isEnable) {
        mActionSubmit.setEnabled(isEnable);
        if (isEnable) {
            mActionSubmit.setTextColor(Color.parseColor("#613D00"));
            mActionSubmit.setBackgroundResource(R.drawable.bg_yellow_btn_gradient);
        } else {
            mActionSubmit.setTextColor(Color.parseColor("#D1BCAB"));
            mActionSubmit.setBackgroundResource(R.drawable.shape_yellow_btn_press);
        }
    }

    private void onTakePhoto() {
        // Requests camera and storage permissions, and the rationale callback proceeds at once.
        // Only after the grant is the camera opened for a photo, with request code 1, which
        // onActivityResult handles.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale((context, permissions, executor) -> executor.execute()).onGranted(permissions -> {
            Intent intent = new Intent(this, WXCameraActivity.class);
            intent.putExtra("action", "photo");
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
        }).start();
    }

    private void onSelectPhoto() {
        MediaRequestEntity mediaRequestEntity = new MediaRequestEntity();
        mediaRequestEntity.setRequestAction(2);
        // Allowed picks equal the free slots: the list size includes the add slot, so 3 photos
        // give a size of 4 and 9 - 4 + 1 = 6 more, which brings the total to 9.
        mediaRequestEntity.setMaxSelectNumber(9 - mHomeworkResEntityListImg.size() + 1);
        MediaSelectActivity.selectMedia(this, mediaRequestEntity);
    }

    private void onSelectVideo() {
        //从相册中选择视频
        MediaRequestEntity mediaRequestEntity = new MediaRequestEntity();
        mediaRequestEntity.setRequestAction(5);
        // Compression is off at selection time; lubanUploadOrFinalStep decides on compression by
        // file size at submit time.
        mediaRequestEntity.setVideoNeedCompress(false);
        // Same free-slot count for videos: 1 video plus the slot gives 3 - 2 + 1 = 2.
        mediaRequestEntity.setMaxSelectNumber(3 - mHomeworkResEntityListVdo.size() + 1);
        MediaSelectActivity.selectMedia(this, mediaRequestEntity);
    }

    /**
     * Requests the same permissions, then opens the camera in video mode, limited by the duration
     * extra; the result comes back with request code 3.
     */
    private void onRecordVideo() {
        //录制视频
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale((context, permissions, executor) -> executor.execute()).onGranted(permissions -> {
            Intent intent = new Intent(this, WXCameraActivity.class);
            intent.putExtra("action", "video");//录制视频
            intent.putExtra("duration", 16);//秒
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
        }).start();
    }

    /**
     * Builds the preview list from filled photo cells only. While every real entry precedes the
     * add slot, positions in this list match grid positions, so index points at the tapped photo.
     */
    private void funPrevPhoto(int index) {
        MediaResEntity mediaResEntity = new MediaResEntity();
        mediaResEntity.setCanDelete(true);
        mediaResEntity.setPosition(index);

        ArrayList<MediaResEntity.MediaDataEntity> datas = new ArrayList<>();
        if (mHomeworkResEntityListImg != null && mHomeworkResEntityListImg.size() > 0) {
            for (int i = 0; i < mHomeworkResEntityListImg.size(); i++) {
                String entity = mHomeworkResEntityListImg.get(i).getImgPath();
                if (!TextUtils.isEmpty(entity)) {
                    MediaResEntity.MediaDataEntity mediaDataEntity = new MediaResEntity.MediaDataEntity();
                    mediaDataEntity.setImgUrl(entity);
                    mediaDataEntity.setType(1);
                    datas.add(mediaDataEntity);
                }
            }
        }
        mediaResEntity.setDatas(datas);

        Intent intent = new Intent(this, MediaPrevActivity.class);
        intent.putExtra("data", mediaResEntity);
        startActivity(intent);
    }

    /**
     * Same as funPrevPhoto for videos; each preview item carries the thumbnail as its image URL
     * along with the video path.
     */
    private void funPrevVideo(int index) {
        MediaResEntity mediaResEntity = new MediaResEntity();
        mediaResEntity.setCanDelete(true);
        mediaResEntity.setPosition(index);

        ArrayList<MediaResEntity.MediaDataEntity> datas = new ArrayList<>();
        if (mHomeworkResEntityListVdo != null && mHomeworkResEntityListVdo.size() > 0) {
            for (int i = 0; i < mHomeworkResEntityListVdo.size(); i++) {
                if (!isVideoEmpty(mHomeworkResEntityListVdo.get(i))) {
                    MediaResEntity.MediaDataEntity videoDataEntity = new MediaResEntity.MediaDataEntity();
                    videoDataEntity.setImgUrl(mHomeworkResEntityListVdo.get(i).getThumbnail());
                    videoDataEntity.setVideoUrl(mHomeworkResEntityListVdo.get(i).getVideoPath());
                    videoDataEntity.setType(2);
                    datas.add(videoDataEntity);
                }
            }
        }
        mediaResEntity.setDatas(datas);

        Intent intent = new Intent(this, MediaPrevActivity.class);
        intent.putExtra("data", mediaResEntity);
        startActivity(intent);
    }

    /**
     * An index past the end is ignored. After the removal, a real photo in the last position means
     * the list was full with no slot, so a slot is appended: 9 photos, delete one, and the result
     * is 8 photos plus a slot.
     */
    private void deletePhoto(int index) {
        if (mHomeworkResEntityListImg.size() > index) {
            mHomeworkResEntityListImg.remove(index);
            if (!TextUtils.isEmpty(mHomeworkResEntityListImg.get(mHomeworkResEntityListImg.size() - 1).getImgPath())) {
                mHomeworkResEntityListImg.add(new HomeworkResEntity());
            }
            mDoHomeworkAdapterImg.notifyDataSetChanged();
            // A size of 1 or less means only the add slot is left, and submit stays enabled only
            // if some video has status 1. Any other case enables submit, even when the remaining
            // photos all came from the intent.
            if (mHomeworkResEntityListImg.size() <= 1) {
                //如果没有图片了，查看有没有视频
                boolean isEnable = false;
                for (int i = 0; i < mHomeworkResEntityListVdo.size(); i++) {
                    if (mHomeworkResEntityListVdo.get(i).getStatus() == 1) {
                        isEnable = true;
                    }
                }
                setSubmitActionEnable(isEnable);
            } else {
                setSubmitActionEnable(true);
            }
        }
    }

    /**
     * Mirrors deletePhoto for videos and uses isVideoEmpty to detect a full list: 3 videos, delete
     * one, and the result is 2 videos plus a slot.
     */
    private void deleteVideo(int index) {
        if (mHomeworkResEntityListVdo.size() > index) {
            mHomeworkResEntityListVdo.remove(index);
            if (!isVideoEmpty(mHomeworkResEntityListVdo.get(mHomeworkResEntityListVdo.size() - 1))) {
                mHomeworkResEntityListVdo.add(new HomeworkResEntity());
            }
            mDoHomeworkAdapterVdo.notifyDataSetChanged();
            if (mHomeworkResEntityListVdo.size() <= 1) {
                //如果没有视频了，查看有没有图片
                boolean isEnable = false;
                for (int i = 0; i < mHomeworkResEntityListImg.size(); i++) {
                    if (mHomeworkResEntityListImg.get(i).getStatus() == 1) {
                        isEnable = true;
                    }
                }
                setSubmitActionEnable(isEnable);
            } else {
                setSubmitActionEnable(true);
            }
        }
    }

    /**
     * Cell width in pixels: the screen width minus a fixed margin, divided over the grid's columns
     * with integer division. Example: on a 1080 px phone where 54 dp converts to 162 px, the
     * result is (1080 - 162) / 4 = 229.
     */
    private int getImageSize() {
        int oriWidth = CommUtil.getWindowPixel(DoHomeworkActivity.this)[0];
        if (CommUtil.isPad(DoHomeworkActivity.this)) {
            return (oriWidth - (int) CommUtil.dp2Px(this, 70)) / 6;
        } else {
            return (oriWidth - (int) CommUtil.dp2Px(this, 54)) / 4;
        }
    }

    /**
     * Shows progress, then rebuilds both lists from scratch, so an attempt after a failure starts
     * clean and does not resend earlier results.
     */
    private void funSubmitAction() {
        showProgressDialog();
        mNeed2UploadList.clear();
        if (mNeed2UploadFiles != null) {
            mNeed2UploadFiles.clear();
        } else {
            mNeed2UploadFiles = new ArrayList<>();
        }
        //检查图片
        for (int i = 0; i < mHomeworkResEntityListImg.size(); i++) {
            HomeworkResEntity entity = mHomeworkResEntityListImg.get(i);
            // Status-1 entries are new local files queued for upload; other entries with a
            // non-null path are existing resources that go straight into the request list.
            // Existing items therefore come first in the submitted array, and uploaded items
            // follow in upload order.
            if (mHomeworkResEntityListImg.get(i).getStatus() == 1) {
                //新添加的文件，需要先上传
                if (entity.getImgPath() != null && !TextUtils.isEmpty(entity.getImgPath())) {
                    mNeed2UploadFiles.add(new NeedUploadFileEntity(new File(entity.getImgPath()), 1));
                }
            } else {//已有资源，直接提交
                if (entity.getImgPath() != null) {
                    NeedUploadResEntity needUploadResEntity = new NeedUploadResEntity();
                    needUploadResEntity.setHomeworkid(mHomeworkId);
                    needUploadResEntity.setMediatype(String.valueOf(1));
                    needUploadResEntity.setPath(entity.getImgPath());
                    needUploadResEntity.setThumbnail(entity.getThumbnail());
                    mNeed2UploadList.add(needUploadResEntity);
                }
            }
        }

        //检查视频
        for (int i = 0; i < mHomeworkResEntityListVdo.size(); i++) {
            HomeworkResEntity entity = mHomeworkResEntityListVdo.get(i);
            // Videos are split the same way, but both branches require a video path and a
            // thumbnail.
            if (mHomeworkResEntityListVdo.get(i).getStatus() == 1) {
                //新添加的文件，需要先上传
                if (!isVideoEmpty(entity)) {
                    mNeed2UploadFiles.add(new NeedUploadFileEntity(new File(entity.getVideoPath()), 2));
                }
            } else {//已有资源，直接提交
                if (!isVideoEmpty(entity)) {
                    NeedUploadResEntity needUploadResEntity = new NeedUploadResEntity();
                    needUploadResEntity.setHomeworkid(mHomeworkId);
                    needUploadResEntity.setMediatype(String.valueOf(2));
                    needUploadResEntity.setPath(entity.getVideoPath());
                    needUploadResEntity.setThumbnail(entity.getThumbnail());
                    mNeed2UploadList.add(needUploadResEntity);
                }
            }
        }

        // With nothing to upload, the request is sent only if existing entries are present;
        // otherwise the dialog just closes. With files to upload, the chain starts at index 0 and
        // sends the request itself after the last file.
        if (mNeed2UploadFiles.size() == 0) {
            if (mNeed2UploadList.size() > 0) {
                httpDoMyHomework();
            } else {//没有任何资源，不必请求接口
                hideProgressDialog();
            }
        } else {
            lubanUploadOrFinalStep(0);
        }
    }

    /**
     * Processes mNeed2UploadFiles in order. Each upload callback calls this again with index + 1,
     * so files go up strictly one after another and the final submit runs once, after the last
     * file. A failed upload stops the chain and nothing is submitted. A skipped file adds nothing
     * to mNeed2UploadList, and the chain moves on to the next file.
     */
    private void lubanUploadOrFinalStep(int index) {
        //依次压缩并上传文件，全部处理完后提交作业
        if (index >= mNeed2UploadFiles.size()) {
            // Reached after the last file, including the case where the remaining files were all
            // skipped.
            httpDoMyHomework();
        } else {
            NeedUploadFileEntity fileEntity = mNeed2UploadFiles.get(index);
            //图片 1 上传图片 2 上传视频
            if (fileEntity.getType() == 1) {
                //根据file大小判断是否要压缩
                if (fileEntity.getFile().length() > 1000000L) {
                    // Images over 1,000,000 bytes are compressed with Luban before upload; smaller
                    // ones are uploaded as they are.
                    updateProgressDialogText("压缩图片...");
                    Luban.with(this)
                            .load(fileEntity.getFile())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // The compressed file is uploaded under the same index, so the
                                    // chain continues from this position.
                                    httpUploadImageFile(file, index);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // If compression fails the original file is uploaded instead,
                                    // so a compression error does not stop the submit.
                                    httpUploadImageFile(fileEntity.getFile(), index);
                                }
                            }).launch();
                } else {
                    httpUploadImageFile(fileEntity.getFile(), index);
                }
            } else {//压缩视频
                //根据视频大小判断是否需要压缩
                if (fileEntity.getFile().length() > 50000000) {
                    // Videos over 50,000,000 bytes are re-encoded first, using the width, height,
                    // duration and orientation read from the source file.
                    updateProgressDialogText("压缩视频...");
                    VideoUtil.VideoInfoEntity videoInfo = VideoUtil.getVideoInfo(fileEntity.getFile().getAbsolutePath());
                    // The timestamp gives each compressed output a new file name.
                    final String destPath = Const.PATH_VIDEOS
                            + File.separator + "VIDEO_COMP_" + System.currentTimeMillis() + ".mp4";
                    new VideoCompress()
                            .setFilePath(fileEntity.getFile().getAbsolutePath())
                            .setOutputPath(destPath)
                            .setVideoDuration(videoInfo.getDuration())
                            .setVideoWidth(videoInfo.getWidth())
                            .setVideoHeight(videoInfo.getHeight())
                            .setVideoOrientation(!videoInfo.isOriVertical() ? 1 : 0)
                            .setVideoResolution(11)
                            .setBitrate(1800)
                            .setVideoCompressListener(new VideoCompress.VideoCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(int percent) {
                                }

                                @Override
                                public void onEnd(int code) {
                                    // Success requires both a zero code and the output file on
                                    // disk; the compressed file is then uploaded in place of the
                                    // original.
                                    if (code == 0 && FileUtil.isFileExists(destPath)) {
                                        //通知相册扫描
                                        MediaDataRefreshUtil.refreshCache(DoHomeworkActivity.this, destPath);
                                        httpUploadVideoFile(new File(destPath), index);
                                    } else {
                                        // When compression fails, the original file is uploaded
                                        // unless it is larger than 100,000,000 bytes, in which
                                        // case it is skipped with a toast.
                                        if (fileEntity.getFile().length() > 100000000L) {//大于100MB不能上传
                                            Toast.makeText(DoHomeworkActivity.this,
                                                    "您选择的视频文件过大，无法上传。", Toast.LENGTH_SHORT).show();
                                            lubanUploadOrFinalStep(index + 1);
                                        } else {
                                            httpUploadVideoFile(fileEntity.getFile(), index);
                                        }
                                    }
                                }
                            }).videoCompress();
                } else {
                    // Videos at or under the 50,000,000-byte limit are uploaded without
                    // compression.
                    httpUploadVideoFile(fileEntity.getFile(), index);
                }
            }
        }
    }

    /**
     * Uploads one image as multipart with the current user's token and type 1. On success, the
     * path, thumbnail and mediatype returned by the server become a new request entry and stand in
     * for the local path.
     */
    private void httpUploadImageFile(File file, int index) {
        updateProgressDialogText("上传图片...");
        OkGo.<String>post("https://api.example/HomeWorkRemind/UploadFile")
                .isMultipart(true)
                .params("token", App.getCurrentUser().getToken())
                .params("file", file)
                .params("type", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            JSONObject jObject = apiResponse.getDataJSON("data");
                            // optString yields an empty string for a missing key instead of
                            // throwing.
                            String path = jObject.optString("path");
                            String thumbnail = jObject.optString("thumbnail");
                            String mediatype = jObject.optString("mediatype");

                            NeedUploadResEntity needUploadResEntity = new NeedUploadResEntity();
                            needUploadResEntity.setHomeworkid(mHomeworkId);
                            needUploadResEntity.setMediatype(mediatype);
                            needUploadResEntity.setPath(path);
                            needUploadResEntity.setThumbnail(thumbnail);
                            // Appended in upload order, after the existing entries that
                            // funSubmitAction added.
                            mNeed2UploadList.add(needUploadResEntity);
                        } else {
                            StatisticsUtil.postErrorMsg(DoHomeworkActivity.this, apiResponse.getCode() + "",
                                    apiResponse.getMessage(), "上传作业-上传图片");
                            hideProgressDialog();
                            ToastUtil.toast(DoHomeworkActivity.this, "作业上传失败");
                            return;
                        }
                        // A rejected upload is logged and stops the submit, so the user can retry;
                        // an accepted one continues with the next file.
                        lubanUploadOrFinalStep(index + 1);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        StatisticsUtil.postErrorMsg(DoHomeworkActivity.this, "-1",
                                "onError", "上传作业-上传图片");
                        // A network error is handled the same way: it is logged and the chain
                        // stops without submitting.
                        hideProgressDialog();
                        ToastUtil.toast(DoHomeworkActivity.this, "作业上传出错");
                    }
                });
    }

    /**
     * Same request with type 2; a rejected response or a network error ends the chain exactly as
     * in the image upload.
     */
    private void httpUploadVideoFile(File file, int index) {
        updateProgressDialogText("上传视频...");
        OkGo.<String>post("https://api.example/HomeWorkRemind/UploadFile")
                .isMultipart(true)
                .params("token", App.getCurrentUser().getToken())
                .params("file", file)
                .params("type", 2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            JSONObject jObject = apiResponse.getDataJSON("data");
                            String path = jObject.optString("path");
                            String thumbnail = jObject.optString("thumbnail");
                            // The mediatype is stored as the server returns it, not as the local
                            // type.
                            String mediatype = jObject.optString("mediatype");

                            NeedUploadResEntity needUploadResEntity = new NeedUploadResEntity();
                            needUploadResEntity.setHomeworkid(mHomeworkId);
                            needUploadResEntity.setMediatype(mediatype);
                            needUploadResEntity.setPath(path);
                            needUploadResEntity.setThumbnail(thumbnail);
                            mNeed2UploadList.add(needUploadResEntity);
                        } else {
                            StatisticsUtil.postErrorMsg(DoHomeworkActivity.this, apiResponse.getCode() + "",
                                    apiResponse.getMessage(), "上传作业-上传视频");
                            hideProgressDialog();
                            ToastUtil.toast(DoHomeworkActivity.this, "作业上传失败");
                            return;
                        }
                        // Only an accepted upload reaches this line and moves on to the next file.
                        lubanUploadOrFinalStep(index + 1);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        StatisticsUtil.postErrorMsg(DoHomeworkActivity.this, "-1",
                                "onError", "上传作业-上传视频");
                        // The chain stops here; the submit button was never disabled, so the user
                        // can submit again.
                        hideProgressDialog();
                        ToastUtil.toast(DoHomeworkActivity.this, "作业上传出错");
                    }
                });
    }

    /**
     * Every item is sent with this screen's mHomeworkId. If nothing reached the list, for example
     * because every file was skipped, no request is sent and the dialog is closed.
     */
    private void httpDoMyHomework() {
        updateProgressDialogText("上传作业...");
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < mNeed2UploadList.size(); i++) {
            JSONObject jObject = new JSONObject();
            NeedUploadResEntity entity = mNeed2UploadList.get(i);
            try {
                // Each entry becomes an object with mediatype, path, thumbnail and homework id.
                jObject.put("mediatype", entity.getMediatype());
                jObject.put("path", entity.getPath());
                jObject.put("thumbnail", entity.getThumbnail());
                jObject.put("homeworkid", mHomeworkId);
                jArray.put(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jArray.length() == 0) {
            hideProgressDialog();
            return;
        }
        // The array travels as a JSON string in the form field "list", next to the token.
        String list = jArray.toString();
        OkGo.<String>post("https://api.example/HomeWorkRemind/DoMyHomeWork")
                .params("token", App.getCurrentUser().getToken())
                .params("list", list)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is closed before the body is parsed, so it closes on any
                        // server answer.
                        hideProgressDialog();
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        // On success, UploadFileSuccessEvent(1) is posted to other subscribers and
                        // the screen closes through finish, which plays the exit animation.
                        if (apiResponse.isResponseOK()) {
                            EventBus.getDefault().post(new UploadFileSuccessEvent(1));
                            ToastUtil.toast(DoHomeworkActivity.this, "作业上传成功");
                            finish();
                        } else {
                            StatisticsUtil.postErrorMsg(DoHomeworkActivity.this, apiResponse.getCode() + "",
                                    apiResponse.getMessage(), "上传作业-更新作业");
                            ToastUtil.toast(DoHomeworkActivity.this, "作业上传失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        StatisticsUtil.postErrorMsg(DoHomeworkActivity.this, "-1",
                                "onError", "上传作业-更新作业");
                        ToastUtil.toast(DoHomeworkActivity.this, "作业上传出错");
                    }
                });
    }

    /**
     * Pairs a local file with its kind, 1 for image and 2 for video; lubanUploadOrFinalStep
     * chooses the compression and upload path by this kind.
     */
    class NeedUploadFileEntity {
        public NeedUploadFileEntity(File file, int type) {
            this.file = file;
            this.type = type;
        }

        private File file;
        private int type;//图片 1 上传图片 2 上传视频

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One item for the final submit; mediatype, path and thumbnail are the values httpDoMyHomework
     * serializes.
     */
    class NeedUploadResEntity {
        /**
         * Holds "1" or "2" for existing entries and the server's value for uploaded files.
         */
        private String mediatype;
        private String path;
        private String thumbnail;
        private String homeworkid;

        public String getMediatype() {
            return mediatype;
        }

        public void setMediatype(String mediatype) {
            this.mediatype = mediatype;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getHomeworkid() {
            return homeworkid;
        }

        public void setHomeworkid(String homeworkid) {
            this.homeworkid = homeworkid;
        }
    }

}
