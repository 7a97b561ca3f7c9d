/*
 * Lets a student attach up to nine photos and three videos to a homework and submit them. Two
 * lists of HomeworkResEntity, each shown in its own grid adapter, hold the items passed in through
 * the intent (status 0) and the items added here through the camera or media picker. While a list
 * is below its limit, an empty entry sits at its end as the add tile. Submitting sends existing
 * items straight into mNeed2UploadList and uploads local files one at a time, fetching credentials
 * for each file and compressing large videos first. When that chain ends, httpDoMyHomework posts
 * the collected list as JSON and closes the screen on success.
 */
package com.dalmezo.edu.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.BottomItemsDialog;
import com.dalmezo.commlib.widget.LoadingPrograssDialog;
import com.dalmezo.commlib.widget.SimpleBottomDialog;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.dalmezo.edu.entity.HomeworkResEntity;
import com.dalmezo.edu.event.UploadFileSuccessEvent;
import com.dalmezo.edu.ui.adapter.DoHomeworkAdapter;
import com.dalmezo.edu.util.PermissionX;
import com.dalmezo.edu.util.UriUtil;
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
import com.dalmezo.vod.VodUploader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for both grid adapters, the delete confirmation dialog, the
 * submit button and the level button.
 */
public class DoHomeworkNewActivity extends BaseActivity implements DoHomeworkAdapter.OnHomeworkItemClickLinstner, SimpleBottomDialog.PositiveClickListener, View.OnClickListener {

  private TextView mActionSubmit;
  private RecyclerView mRecyclerViewImg;
  private RecyclerView mRecyclerViewVdo;
  /**
   * Shared by the photo and video grids; the items tag set before showing it ("image" or "video")
   * decides which branch its click listener runs.
   */
  private BottomItemsDialog mTakePhotoDialog;
  /**
   * Offers two levels; each choice either launches an installed external app or opens its download
   * link.
   */
  private BottomItemsDialog mSelectMidiEnglishDialog;

  /**
   * One dialog serves both lists; its what and obj carry the list kind and the tapped position
   * through to onPositiveClick.
   */
  private SimpleBottomDialog mPhotoDeleteDialog;

  private DoHomeworkAdapter mDoHomeworkAdapterImg;
  /**
   * Image entries in grid order. The add tile is kept as the only empty entry, last in the list,
   * present while fewer than MAX_IMAGE_NUM images are held.
   */
  private List<HomeworkResEntity> mHomeworkResEntityListImg;
  private DoHomeworkAdapter mDoHomeworkAdapterVdo;
  /**
   * Video entries in grid order, with the same trailing add tile rule against MAX_VIDEO_NUM.
   */
  private List<HomeworkResEntity> mHomeworkResEntityListVdo;

  /**
   * Values stored in mPhotoDeleteDialog's what to tell a photo deletion from a video deletion.
   */
  static final private int DIALOG_WHAT_PHOTO = 0;
  static final private int DIALOG_WHAT_VIDEO = 1;

  /**
   * Grid limits; they also set how many items the media selector may return.
   */
  static final private int MAX_IMAGE_NUM = 9;
  static final private int MAX_VIDEO_NUM = 3;

  /**
   * One uploader instance is reused for every file in a submission.
   */
  private VodUploader mVodUploader;
  /**
   * Read from the "homeworkid" intent extra and written into every entry of the save request.
   */
  private String mHomeworkId;
  /**
   * Entries for the final save request: existing items added by funSubmitAction plus one per file
   * whose upload succeeded.
   */
  private List<NeedUploadResEntity> mNeed2UploadList;
  /**
   * Filled with media id, type and homework id by the credential response in getAuthAndUpload,
   * then read by upload's success callback; files go one at a time, so it always describes the
   * file in flight.
   */
  NeedUploadResEntity mCurrentUploadEntity;
  /**
   * Local files queued for the current submission, addressed by the chain's index; created on the
   * first submit and cleared on later ones.
   */
  List<NeedUploadFileEntity> mNeed2UploadFiles;

  /**
   * Not cancelable, so the user can't dismiss it while the upload chain runs; it is hidden on
   * success, on any failure, or when there is nothing to save.
   */
  private LoadingPrograssDialog mLoadingProgressDialog;

  @Override
  public BaseConfig getActivityBaseConfig() {
    // Layout, black status bar text, and the view used as the status bar spacer.
    return new BaseConfig(R.layout.activity_do_homework, BaseConfig.StatusBarTextMode.black, R.id.dha_v_status_bar);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupTitleView(R.id.dha_tv_act_back);
    // Registration lets deletions made in the preview screen arrive as MediaDeleteEvent; it is
    // undone in onDestroy.
    EventBus.getDefault().register(this);
    findViewById(R.id.dha_tv_cloud_study).setOnClickListener(this);
    mRecyclerViewImg = findViewById(R.id.dha_rv_content_image);
    mRecyclerViewVdo = findViewById(R.id.dha_rv_content_video);
    mActionSubmit = findViewById(R.id.dha_tv_action_submit);
    mActionSubmit.setOnClickListener(this);
    mLoadingProgressDialog = new LoadingPrograssDialog(this);
    mLoadingProgressDialog.setMessage("上传中...");
    mLoadingProgressDialog.setCancelable(false);
    // Must run after the views above are found, since it disables the submit button and binds
    // adapters to both RecyclerViews.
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
    // The exit animation is applied on every finish, including the one after a successful submit.
    overridePendingTransition(R.anim.anim_activity_trans_not_ani, R.anim.anim_activity_trans_exit_from_top);
  }

  /**
   * Type 1 deletes a photo, type 2 a video, at the position the preview reports. That position
   * matches the grid list because the preview is built from non-empty entries and the only empty
   * entry is the last one.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MediaDeleteEvent event) {
    switch (event.getType()) {
      case 1:
        deletePhoto(event.getValue());
        break;
      case 2:
        deleteVideo(event.getValue());
        break;
    }
  }

  /**
   * Handles four request codes: 1 camera photo, 2 picked photos, 3 recorded video, 5 picked
   * videos. Each branch drops the trailing add tile, appends the new entries and re-adds the tile
   * if still below the limit. Example: 7 photos plus tile (8 entries) and 2 picked: removal leaves
   * 7, adding gives 9, 9 is not below 9, so no tile returns.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    boolean isNeedRefresh = false;
    if (requestCode == 1 && resultCode == RESULT_OK&&data.hasExtra("image_path")
            &&!TextUtils.isEmpty(data.getStringExtra("image_path"))) {
      isNeedRefresh = true;
      // The last entry is the add tile: this result only follows a tap on that tile, and the tile
      // exists only below the limit.
      mHomeworkResEntityListImg.remove(mHomeworkResEntityListImg.size()-1);
      mHomeworkResEntityListImg.add(new HomeworkResEntity(0,1,data.getStringExtra("image_path"),null,null,1));
      if (mHomeworkResEntityListImg.size() < 9) {
        mHomeworkResEntityListImg.add(new HomeworkResEntity());
      }
      mDoHomeworkAdapterImg.notifyDataSetChanged();
    }

    // Code 2 is the request action that onSelectPhoto gives the media selector.
    if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.hasExtra("data")) {
      ArrayList<MediaEntity> listData = data.getParcelableArrayListExtra("data");
      if (listData != null && !listData.isEmpty()) {
        isNeedRefresh = true;
        mHomeworkResEntityListImg.remove(mHomeworkResEntityListImg.size()-1);
        for (int i = 0; i < listData.size(); i++) {
          MediaEntity mediaEntity = listData.get(i);
          mHomeworkResEntityListImg.add(new HomeworkResEntity(0,1,mediaEntity.getImagePath(),null,null,1));
        }
        if (mHomeworkResEntityListImg.size() < 9) {
          mHomeworkResEntityListImg.add(new HomeworkResEntity());
        }
        mDoHomeworkAdapterImg.notifyDataSetChanged();
      }
    }

    // Code 3 comes from onRecordVideo; both the video path and the thumbnail path must be present
    // for the item to be added.
    if (requestCode == 3 && resultCode == RESULT_OK) {
      if (data.hasExtra("video_path") && data.hasExtra("thumbnail_path")) {
        String videoPath = data.getStringExtra("video_path");
        String thumbPath = data.getStringExtra("thumbnail_path");
        isNeedRefresh = true;
        mHomeworkResEntityListVdo.remove(mHomeworkResEntityListVdo.size()-1);
        mHomeworkResEntityListVdo.add(new HomeworkResEntity(0,2,null,thumbPath,videoPath,1));
        if (mHomeworkResEntityListVdo.size() < 3) {
          mHomeworkResEntityListVdo.add(new HomeworkResEntity());
        }
        mDoHomeworkAdapterVdo.notifyDataSetChanged();
      }
    }

    // Code 5 is the request action from onSelectVideo; thumbnails come from the selector's
    // results.
    if (requestCode == 5 && resultCode == RESULT_OK && data != null && data.hasExtra("data")) {
      ArrayList<MediaEntity> listData = data.getParcelableArrayListExtra("data");
      if (listData != null && !listData.isEmpty()) {
        isNeedRefresh = true;
        mHomeworkResEntityListVdo.remove(mHomeworkResEntityListVdo.size()-1);
        for (int i = 0; i < listData.size(); i++) {
          MediaEntity mediaEntity = listData.get(i);
          mHomeworkResEntityListVdo.add(new HomeworkResEntity(0,2,null,mediaEntity.getVideoThumbnailPath(),mediaEntity.getVideoPath(),1));
        }
        if (mHomeworkResEntityListVdo.size() < 3) {
          mHomeworkResEntityListVdo.add(new HomeworkResEntity());
        }
        mDoHomeworkAdapterVdo.notifyDataSetChanged();
      }
    }

    // Any addition enables submit; this method never disables it.
    if (isNeedRefresh) {
      setSubmitActionEnable(true);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dha_tv_action_submit:
        funSubmitAction();
        break;
      case R.id.dha_tv_cloud_study:
        mSelectMidiEnglishDialog.show();
        break;
    }
  }

  /**
   * Builds the dialogs, restores existing items from the intent, and binds both grids. Submit
   * starts disabled and is enabled only by an addition or by a deletion that leaves something to
   * send.
   */
  private void initData() {

    mVodUploader = new VodUploader(this);
    mActionSubmit.setEnabled(false);
    mNeed2UploadList = new ArrayList<>();
    mHomeworkId = getIntent().getStringExtra("homeworkid");
    List<String> items = new ArrayList<>();
    items.add("拍摄");
    items.add("从手机相册选择");
    // Position 0 is capture and any other position is album selection. A tag that is empty or
    // anything but "video" leads to the photo actions.
    mTakePhotoDialog = new BottomItemsDialog(this).setItems(items).addBottomItemsClickListener((position, tag) -> {
      if (position == 0) {
        if(TextUtils.isEmpty(tag)||!"video".equals(tag)){
          onTakePhoto();
        }else{
          onRecordVideo();
        }
      } else {
        if(TextUtils.isEmpty(tag)||!"video".equals(tag)){
          onSelectPhoto();
        }else{
          onSelectVideo();
        }
      }
    }).setItemClickedAotuDismiss(true);
    List<String> midiEnglishItems = new ArrayList<>();
    midiEnglishItems.add("K级别");
    midiEnglishItems.add("P级别");
    // The first item maps to level "k", any other to "p".
    mSelectMidiEnglishDialog = new BottomItemsDialog(this).setTitle("请选择您对应的级别").setItems(midiEnglishItems).addBottomItemsClickListener((position, tag) -> {
      if (position == 0) {
        midiEnglish("k");
      } else {
        midiEnglish("p");
      }
    }).setItemClickedAotuDismiss(true);

    mPhotoDeleteDialog = new SimpleBottomDialog(this).setTitle("确定删除吗?").setPositiveText("确定").setNegativeText("取消").setPositiveClickedAotuDismiss(true).setPositiveClickListener(this);
    mHomeworkResEntityListImg = new ArrayList<>();
    mHomeworkResEntityListVdo = new ArrayList<>();

    List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> picList = new ArrayList<>();
    // Both extras are optional; when one is missing its list starts with only the add tile.
    if (getIntent().hasExtra("homework_image")) {
      picList.addAll(getIntent().getParcelableArrayListExtra("homework_image"));
    }
    mHomeworkResEntityListImg.addAll(initHomeworkResList(picList,1));

    List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> videoList = new ArrayList<>();
    if (getIntent().hasExtra("homework_video")) {
      videoList.addAll(getIntent().getParcelableArrayListExtra("homework_video"));
    }
    mHomeworkResEntityListVdo.addAll(initHomeworkResList(videoList,2));

    mDoHomeworkAdapterImg = new DoHomeworkAdapter(this, R.layout.item_home_work_image, mHomeworkResEntityListImg, getImageSize(),1);
    // Six columns on tablets and four on phones, the same divisors getImageSize uses for the tile
    // size.
    mRecyclerViewImg.setLayoutManager(new GridLayoutManager(this, CommUtil.isPad(this) ? 6 : 4));
    mRecyclerViewImg.setAdapter(mDoHomeworkAdapterImg);
    mDoHomeworkAdapterImg.setOnHomeworkItemClickLinstner(this);

    mDoHomeworkAdapterVdo = new DoHomeworkAdapter(this, R.layout.item_home_work_image, mHomeworkResEntityListVdo, getImageSize(),2);
    mRecyclerViewVdo.setLayoutManager(new GridLayoutManager(this, CommUtil.isPad(this) ? 6 : 4));
    mRecyclerViewVdo.setAdapter(mDoHomeworkAdapterVdo);
    mDoHomeworkAdapterVdo.setOnHomeworkItemClickLinstner(this);
  }

  /**
   * Turns server beans into entries with status 0, so funSubmitAction resubmits them without
   * uploading. getPicturepath fills both imgPath and videoPath, so either grid can use the entry.
   * Example: 2 image beans give 2 entries plus a tile; 3 video beans give 3 entries and no tile,
   * since 3 is not below MAX_VIDEO_NUM. A null or empty list gives just the tile.
   */
  private List<HomeworkResEntity> initHomeworkResList(List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> list,int type){
    List<HomeworkResEntity> listRes = new ArrayList<>();
    if (list == null || list.size() <= 0) {
      listRes.add(new HomeworkResEntity());
    } else {
      for (int i = 0; i < list.size(); i++) {
        HomeworkResEntity resEntity = new HomeworkResEntity();
        resEntity.setId(list.get(i).getId());
        resEntity.setStatus(0);
        resEntity.setType(type);
        resEntity.setAliymediaid(list.get(i).getAliyunmediaid());

        resEntity.setImgPath(list.get(i).getPicturepath());
        resEntity.setThumbnail(list.get(i).getThumbnail());
        resEntity.setVideoPath(list.get(i).getPicturepath());
        listRes.add(resEntity);
      }
      if(type==1) {
        if (listRes.size() < MAX_IMAGE_NUM) {
          listRes.add(new HomeworkResEntity());
        }
      } else {
        if (listRes.size() < MAX_VIDEO_NUM) {
          listRes.add(new HomeworkResEntity());
        }
      }
    }
    return listRes;
  }

  @Override
  public void onHomeworkItemClick(int position,int type) {
    if (type == 1) {
      if (TextUtils.isEmpty(mHomeworkResEntityListImg.get(position).getImgPath())) {
        mTakePhotoDialog.setItemsTag("image").show();
      } else {
        funPrevPhoto(position);
      }
    } else {
      if (isVideoEmpty(mHomeworkResEntityListVdo.get(position))) {
        mTakePhotoDialog.setItemsTag("video").show();
      } else {
        funPrevVideo(position);
      }
    }
  }

  /**
   * An entry counts as empty only when both video path and thumbnail are empty, so either one
   * alone marks a real video.
   */
  private boolean isVideoEmpty(HomeworkResEntity resEntity){
    return TextUtils.isEmpty(resEntity.getVideoPath())&&TextUtils.isEmpty(resEntity.getThumbnail());
  }

  @Override
  public void onHomeworkItemLongClick(int position,int type) {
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
    // Reads back the what and obj stored by onHomeworkItemLongClick.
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
   * 设置上传按钮的变化
   */
  private void setSubmitActionEnable(boolean enable) {
    mActionSubmit.setEnabled(enable);
    // The text color and background follow the enabled state, so a disabled button looks pale.
    if (enable) {
      mActionSubmit.setTextColor(Color.parseColor("#613D00"));
      mActionSubmit.setBackgroundResource(R.drawable.bg_yellow_btn_gradient);
    } else {
      mActionSubmit.setTextColor(Color.parseColor("#D1BCAB"));
      mActionSubmit.setBackgroundResource(R.drawable.shape_yellow_btn_press);
    }
  }

  /**
   * Asks for camera and storage permissions, then opens the camera in photo mode with request code
   * 1.
   */
  private void onTakePhoto() {
    PermissionX.requestPermission(this, target -> {
      // Continues only when the list handed back holds at least three entries, one per requested
      // permission; otherwise nothing opens.
      if (target == null || target.size() < 3) {
        return;
      }
      Intent intent = new Intent(this, WXCameraActivity.class);
      intent.putExtra("action", "photo");
      startActivityForResult(intent, 1);
      overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);

    }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
  }

  /**
   * Same permission flow as onTakePhoto, but opens the camera in video mode with request code 3.
   */
  private void onRecordVideo() {
    PermissionX.requestPermission(this, target -> {
      if (target == null || target.size() < 3) {
        return;
      }
      Intent intent = new Intent(this, WXCameraActivity.class);
      intent.putExtra("action", "video");
      // The duration extra is 16.
      intent.putExtra("duration", 15 + 1);
      startActivityForResult(intent, 3);
      overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
    }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
  }

  private void onSelectPhoto() {
    MediaRequestEntity entity = new MediaRequestEntity();
    entity.setRequestAction(2);
    // The list size includes the add tile, hence the +1. Example: 4 photos plus tile is size 5, so
    // 9 - 5 + 1 = 5 more may be picked.
    entity.setMaxSelectNumber(MAX_IMAGE_NUM-mHomeworkResEntityListImg.size()+1);
    MediaSelectActivity.selectMedia(this, entity);
  }

  private void onSelectVideo(){
    MediaRequestEntity entity = new MediaRequestEntity();
    entity.setRequestAction(5);
    // No compression at pick time; large videos are compressed during submit in
    // lubanUploadOrFinalStep.
    entity.setVideoNeedCompress(false);
    // Example: 1 video plus tile is size 2, so 3 - 2 + 1 = 2 more may be picked.
    entity.setMaxSelectNumber(MAX_VIDEO_NUM-mHomeworkResEntityListVdo.size()+1);
    MediaSelectActivity.selectMedia(this, entity);
  }

  /**
   * Opens the preview on every non-empty image, with deletion allowed; deletions come back through
   * MediaDeleteEvent.
   */
  private void funPrevPhoto(int position) {
    MediaResEntity prevEntity = new MediaResEntity();
    prevEntity.setCanDelete(true);
    prevEntity.setPosition(position);
    ArrayList<MediaResEntity.MediaDataEntity> prevDatas = new ArrayList<>();
    if (null != mHomeworkResEntityListImg && mHomeworkResEntityListImg.size() > 0) {
      for (int i = 0; i < mHomeworkResEntityListImg.size(); i++) {
        String path = mHomeworkResEntityListImg.get(i).getImgPath();
        if (!TextUtils.isEmpty(path)){
          MediaResEntity.MediaDataEntity prevDataEntity = new MediaResEntity.MediaDataEntity();
          prevDataEntity.setImgUrl(path);
          prevDataEntity.setType(1);
          prevDatas.add(prevDataEntity);
        }
      }
    }
    prevEntity.setDatas(prevDatas);
    Intent intent = new Intent(this, MediaPrevActivity.class);
    intent.putExtra("data", prevEntity);
    startActivity(intent);
  }

  /**
   * Same as funPrevPhoto for videos; each preview item carries the thumbnail as its image and the
   * video path as its video.
   */
  private void funPrevVideo(int position) {
    MediaResEntity prevEntity = new MediaResEntity();
    prevEntity.setCanDelete(true);
    prevEntity.setPosition(position);
    ArrayList<MediaResEntity.MediaDataEntity> prevDatas = new ArrayList<>();
    if (null != mHomeworkResEntityListVdo && mHomeworkResEntityListVdo.size() > 0) {
      for (int i = 0; i < mHomeworkResEntityListVdo.size(); i++) {
        if(!isVideoEmpty(mHomeworkResEntityListVdo.get(i))){
          MediaResEntity.MediaDataEntity prevDataEntity = new MediaResEntity.MediaDataEntity();
          prevDataEntity.setImgUrl(mHomeworkResEntityListVdo.get(i).getThumbnail());
          prevDataEntity.setVideoUrl(mHomeworkResEntityListVdo.get(i).getVideoPath());
          prevDataEntity.setType(2);
          prevDatas.add(prevDataEntity);
        }
      }
    }
    prevEntity.setDatas(prevDatas);
    Intent intent = new Intent(this, MediaPrevActivity.class);
    intent.putExtra("data", prevEntity);
    startActivity(intent);
  }

  private void deletePhoto(int position) {
    // A position past the end is ignored.
    if (mHomeworkResEntityListImg.size() <= position) {
      return;
    }
    mHomeworkResEntityListImg.remove(position);
    // A last entry with a path means the list was full and had no tile, so one is added back.
    // Example: 9 photos, delete one, giving 8 photos plus tile.
    if (!TextUtils.isEmpty(mHomeworkResEntityListImg.get(mHomeworkResEntityListImg.size() - 1).getImgPath())) {
      mHomeworkResEntityListImg.add(new HomeworkResEntity());
    }
    mDoHomeworkAdapterImg.notifyDataSetChanged();
    // Size 1 or less means only the tile is left. Submit then stays enabled only if some video
    // entry has status 1, meaning it was added here; existing videos alone leave it disabled.
    if (mHomeworkResEntityListImg.size() <= 1) {
      boolean needSomitActionEnable = false;
      for (int i = 0; i < mHomeworkResEntityListVdo.size(); i++) {
        if(mHomeworkResEntityListVdo.get(i).getStatus()==1){
          needSomitActionEnable = true;
        }
      }
      setSubmitActionEnable(needSomitActionEnable);
    } else {
      setSubmitActionEnable(true);
    }
  }

  //删除视频
  private void deleteVideo(int position) {
    if (mHomeworkResEntityListVdo.size() <= position) {
      return;
    }
    mHomeworkResEntityListVdo.remove(position);
    if (!isVideoEmpty(mHomeworkResEntityListVdo.get(mHomeworkResEntityListVdo.size() - 1))) {
      mHomeworkResEntityListVdo.add(new HomeworkResEntity());
    }
    mDoHomeworkAdapterVdo.notifyDataSetChanged();
    if (mHomeworkResEntityListVdo.size() <= 1) {
      boolean needSomitActionEnable = false;
      List<HomeworkResEntity> tempList = mHomeworkResEntityListImg;
      for (int i = 0; i < tempList.size(); i++) {
        if(tempList.get(i).getStatus()==1){
          needSomitActionEnable = true;
        }
      }
      setSubmitActionEnable(needSomitActionEnable);
    } else {
      setSubmitActionEnable(true);
    }
  }

  /**
   * Tile edge in pixels: screen width minus the margins, divided by the column count. Example on a
   * phone 1080 px wide at density 3: 54 dp is 162 px, and (1080 - 162) / 4 = 229 after integer
   * division.
   */
  private int getImageSize() {
    int[] size = CommUtil.getWindowPixel(this);
    int width = size[0];
    if (CommUtil.isPad(this)) {
      return (width - (int) CommUtil.dp2Px(this, 70)) / 6;
    } else {
      return (width - (int) CommUtil.dp2Px(this, 18 * 3)) / 4;
    }
  }

  /**
   * 提交作业
   */
  private void funSubmitAction() {
    // Clearing the flag lets this submission reach httpDoMyHomework again after an earlier attempt
    // set it.
    mIsUploadingHomework = false;
    // Both lists are rebuilt from the current grids, so a retry after a failure starts over.
    mNeed2UploadList.clear();
    if (mNeed2UploadFiles != null) {
      mNeed2UploadFiles.clear();
    } else {
      mNeed2UploadFiles = new ArrayList<>();
    }
    for (int index=0;index<mHomeworkResEntityListImg.size();index++) {
      HomeworkResEntity resEntity = mHomeworkResEntityListImg.get(index);
      // Status 1 marks a file added in this screen, which must be uploaded before the save
      // request.
      if (mHomeworkResEntityListImg.get(index).getStatus() == 1) {
        //本地新增的文件，需要先上传
        if (resEntity.getImgPath() != null && !TextUtils.isEmpty(resEntity.getImgPath()))
          mNeed2UploadFiles.add(new NeedUploadFileEntity(resEntity.getImgPath(), 1));
      } else {
        //已有的资源，直接加入提交列表
        if (resEntity.getImgPath() != null) {
          NeedUploadResEntity needUploadResEntity = new NeedUploadResEntity();
          needUploadResEntity.setHomeworkid(mHomeworkId);
          needUploadResEntity.setAliyunmediaid(resEntity.getAliymediaid());
          needUploadResEntity.setMediatype(String.valueOf(1));
          needUploadResEntity.setPath(resEntity.getImgPath());
          needUploadResEntity.setThumbnail(resEntity.getThumbnail());
          mNeed2UploadList.add(needUploadResEntity);
        }
      }

    }
    // Same split for videos; isVideoEmpty keeps the add tile out of both lists.
    for (int index=0;index<mHomeworkResEntityListVdo.size();index++) {
      HomeworkResEntity resEntity = mHomeworkResEntityListVdo.get(index);
      if (mHomeworkResEntityListVdo.get(index).getStatus() == 1) {
        if(!isVideoEmpty(resEntity))
          mNeed2UploadFiles.add(new NeedUploadFileEntity(resEntity.getVideoPath(), 2));
      } else {
        //已有的资源，直接加入提交列表
        if (!isVideoEmpty(resEntity)) {
          NeedUploadResEntity needUploadResEntity = new NeedUploadResEntity();
          needUploadResEntity.setHomeworkid(mHomeworkId);
          needUploadResEntity.setAliyunmediaid(resEntity.getAliymediaid());
          needUploadResEntity.setMediatype(String.valueOf(2));
          needUploadResEntity.setPath(resEntity.getVideoPath());
          needUploadResEntity.setThumbnail(resEntity.getThumbnail());
          mNeed2UploadList.add(needUploadResEntity);
        }
      }
    }
    // With no local files, the existing entries are posted directly, and nothing happens if both
    // lists are empty. Otherwise the dialog starts at "0/N" and the chain starts at index 0.
    if (mNeed2UploadFiles.size() == 0) {
      if (mNeed2UploadList.size() > 0) {
        showUnCancleableProgressDialog();
        httpDoMyHomework();
      }
    } else {
      mLoadingProgressDialog.setPrograss(0, "0/" + mNeed2UploadFiles.size());
      mLoadingProgressDialog.show();
      lubanUploadOrFinalStep(0);
    }
  }

  /**
   * Files are uploaded one at a time. Each one that succeeded or was skipped ends by calling
   * uploadNextFile, which re-enters here with index + 1; a failed one stops the submit. Once the
   * index passes the last file, the save request is sent with what was collected in mNeed2UploadList.
   */
  private void lubanUploadOrFinalStep(final int index) {
    if (index >= mNeed2UploadFiles.size()) {//上传完成，走保存接口
      httpDoMyHomework();
    } else {
      // Images go straight to the credential request; videos may be compressed first.
      NeedUploadFileEntity uploadFileEntity = mNeed2UploadFiles.get(index);
      if (uploadFileEntity.getType() == 1) {
        getAuthAndUpload(uploadFileEntity.getType(), uploadFileEntity.getFile(), index);
      } else { //如果是视频，检查是否需要压缩
        if (needVideoComp(uploadFileEntity)) {
          final VideoUtil.VideoInfoEntity videoInfoEntity = VideoUtil.getVideoInfo(uploadFileEntity.getFile());
          // The timestamp gives each compression its own output file under Const.PATH_VIDEOS.
          final String tempFilePath = Const.PATH_VIDEOS + File.separator + "VIDEO_COMP_" + System.currentTimeMillis() + ".mp4";
          new VideoCompress().setFilePath(uploadFileEntity.getFile())
                  .setOutputPath(tempFilePath)
                  .setVideoDuration(videoInfoEntity.getDuration())
                  .setVideoWidth(videoInfoEntity.getWidth())
                  .setVideoHeight(videoInfoEntity.getHeight())
                  .setVideoOrientation(videoInfoEntity.isOriVertical() ? 0 : 1)
                  .setVideoResolution(11)
                  .setBitrate(1800)
                  .setVideoCompressListener(new VideoCompress.VideoCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int step) {
                    }

                    @Override
                    public void onEnd(int result) {
                      // Result 0 with an existing output counts as success; the media cache is
                      // refreshed and the compressed file is uploaded instead of the original.
                      if (result == 0 && FileUtil.isFileExists(tempFilePath)) {
                        MediaDataRefreshUtil.refreshCache(DoHomeworkNewActivity.this, tempFilePath);
                        getAuthAndUpload(uploadFileEntity.getType(), tempFilePath, index);
                      } else {
                        // When compression fails, the original is still uploaded unless it exceeds
                        // 200,000,000 bytes. In that case a toast is shown and uploadNextFile
                        // skips it, so the chain goes on without that video.
                        if (new File(uploadFileEntity.getFile()).length() > 200000000) {
                          Toast.makeText(DoHomeworkNewActivity.this, "当前视频过大，无法上传。", Toast.LENGTH_SHORT).show();
                          uploadNextFile(index);
                        } else {
                          getAuthAndUpload(uploadFileEntity.getType(), uploadFileEntity.getFile(), index);
                        }
                      }
                    }
                  })
                  .videoCompress();
        } else {
          getAuthAndUpload(uploadFileEntity.getType(), uploadFileEntity.getFile(), index);
        }
      }
    }
  }

  /**
   * Compress when the file exceeds 50,000,000 bytes; an 80,000,000-byte file gives true and a
   * 30,000,000-byte one gives false. If an exception occurs, it returns true so compression is
   * still tried.
   */
  private boolean needVideoComp(NeedUploadFileEntity uploadFileEntity) {
    try {
      File file = new File(uploadFileEntity.getFile());
      return file.length() > 50000000;
    } catch (Exception e) {
    }
    return true;
  }

  /**
   * Requests upload credentials for one file, records the returned media id in
   * mCurrentUploadEntity, and passes auth and address to upload. Any failure here hides the dialog
   * and ends the chain, so mNeed2UploadList is never posted.
   */
  private void getAuthAndUpload(final int type, final String file, final int index) {
    // A fresh entity for each file, so the previous file's media id can't carry over.
    mCurrentUploadEntity = new NeedUploadResEntity();
    if (type == 1) {
      // The extension comes from the path suffix and defaults to png. Example: "a.JPG" gives jpg,
      // and "a.webp" falls back to png.
      String ext = "png";
      if (file.endsWith("png") || file.endsWith("PNG")) {
        ext = "png";
      } else if (file.endsWith("jpg") || file.endsWith("JPG")) {
        ext = "jpg";
      } else if (file.endsWith("jpeg") || file.endsWith("JPEG")) {
        ext = "jpeg";
      }
      GetRequest getRequest = OkGo.get("https://api.example/VodClient/CreateUploadImage");
      getRequest.params("token", App.getCurrentUser().getToken());
      getRequest.params("imagetype", "default");
      getRequest.params("imageext", ext);
      getRequest.execute(new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          ApiResponse apiResponse = new ApiResponse(response.body());
          if (apiResponse.isResponseOK()) {
            JSONObject data = apiResponse.getDataJSON("data");
            String uploadAuth = data.optString("UploadAuth");
            String uploadAddress = data.optString("UploadAddress");
            mCurrentUploadEntity.setAliyunmediaid(data.optString("ImageId"));
            mCurrentUploadEntity.setHomeworkid(mHomeworkId);
            mCurrentUploadEntity.setMediatype("" + type);
            upload(file, uploadAuth, uploadAddress, index);
          } else {
            // When the upload credentials can't be obtained, the submit stops.
            mLoadingProgressDialog.hide();
            ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传失败");
          }
        }

        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          mLoadingProgressDialog.hide();
          ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传出错");
        }
      });
    } else if (type == 2) {
      // The title joins the homework id and the current time; the same title plus ".mp4" is sent
      // as the file name.
      String title = "homework_" + mHomeworkId + "_" + System.currentTimeMillis();
      GetRequest getRequest = OkGo.get("https://api.example/VodClient/CreateUploadVideo");
      getRequest.params("token", App.getCurrentUser().getToken());
      getRequest.params("title", title);
      getRequest.params("filename", title + ".mp4");
      getRequest.execute(new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          ApiResponse apiResponse = new ApiResponse(response.body());
          if (apiResponse.isResponseOK()) {
            JSONObject data = apiResponse.getDataJSON("data");
            String uploadAuth = data.optString("UploadAuth");
            String uploadAddress = data.optString("UploadAddress");
            // Video credentials return the media id under "VideoId" rather than "ImageId".
            mCurrentUploadEntity.setAliyunmediaid(data.optString("VideoId"));
            mCurrentUploadEntity.setHomeworkid(mHomeworkId);
            mCurrentUploadEntity.setMediatype("" + type);
            upload(file, uploadAuth, uploadAddress, index);
          } else {
            mLoadingProgressDialog.hide();
            ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传失败");
          }
        }

        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          mLoadingProgressDialog.hide();
          ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传出错");
        }
      });
    }
  }

  /**
   * Advances the chain and updates progress. Example with 4 files after index 1: currentIndex 2, p
   * = 2 * 100 / 4 = 50, label "2/4".
   */
  private void uploadNextFile(int index) {
    int currentIndex = index + 1;
    float p = (currentIndex * 100f) / ((float) mNeed2UploadFiles.size());
    mLoadingProgressDialog.setPrograss(p, currentIndex + "/" + mNeed2UploadFiles.size());
    lubanUploadOrFinalStep(currentIndex);
  }

  /**
   * Set by the first httpDoMyHomework call and cleared only in funSubmitAction, so each submission
   * posts at most once.
   */
  private boolean mIsUploadingHomework;

  /**
   * Serializes mNeed2UploadList into a JSON array of objects with mediatype, homeworkid, path,
   * thumbnail and aliyunmediaid, then posts it with the user token.
   */
  private void httpDoMyHomework() {
    if (mIsUploadingHomework) return;
    mIsUploadingHomework = true;
    JSONArray alimedialist = new JSONArray();
    for (int index = 0; index < mNeed2UploadList.size(); index++) {
      JSONObject aliyun_media = new JSONObject();
      NeedUploadResEntity needUploadResEntity = mNeed2UploadList.get(index);
      try {
        String path = needUploadResEntity.getPath();
        String thumbnail = needUploadResEntity.getThumbnail();
        // Entries whose media id is empty, or the literal string "null", have their path and
        // thumbnail reduced through UriUtil.parseSimplePath; uploaded entries carry an id and keep
        // theirs.
        if (TextUtils.isEmpty(needUploadResEntity.getAliyunmediaid()) || "null".equals(needUploadResEntity.getAliyunmediaid())) {
          //aliyunmediaid为空时需要处理图片和视频的路径
          path = UriUtil.parseSimplePath(needUploadResEntity.getPath());
          thumbnail = UriUtil.parseSimplePath(needUploadResEntity.getThumbnail());
        }
        aliyun_media.put("mediatype", needUploadResEntity.getMediatype());
        aliyun_media.put("homeworkid", mHomeworkId);
        aliyun_media.put("path", path);
        aliyun_media.put("thumbnail", thumbnail);
        aliyun_media.put("aliyunmediaid", needUploadResEntity.getAliyunmediaid());
        alimedialist.put(aliyun_media);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // With nothing to send, the dialog is hidden and no request is made.
    if (alimedialist.length() == 0) {
      mLoadingProgressDialog.hide();
      return;
    }

    String media_list = alimedialist.toString();
    PostRequest postRequest = (PostRequest) OkGo.post("https://api.example/HomeWorkRemind/AliyDoMyHomeWork");
    postRequest.params("token", App.getCurrentUser().getToken());
    postRequest.params("list", media_list);
    postRequest.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        // Both dialogs are hidden because either one may be showing, depending on whether files
        // were uploaded first.
        mLoadingProgressDialog.hide();
        hideProgressDialog();
        ApiResponse apiResponse = new ApiResponse(response.body());
        if (apiResponse.isResponseOK()) {  //处理结果
          // Type 1 tells other subscribers the homework was saved; the screen then closes.
          EventBus.getDefault().post(new UploadFileSuccessEvent(1));
          ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传成功");
          DoHomeworkNewActivity.this.finish();
        } else {
          // On a server-side rejection its message is shown and the screen stays open, so the user
          // can submit again.
          ToastUtil.toast(DoHomeworkNewActivity.this, apiResponse.getMessage());
        }
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        mLoadingProgressDialog.hide();
        hideProgressDialog();
        ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传出错");
      }
    });
  }


  /**
   * Runs after getAuthAndUpload has filled mCurrentUploadEntity. On success it adds a save entry
   * holding only the type, homework id and media id (no path or thumbnail), then moves to the next
   * file.
   */
  private void upload(final String filePath, final String uploadAuth, final String uploadAddress, final int index) {
    mVodUploader.setUploadAuth(uploadAuth).setUploadAddress(uploadAddress).setFilePath(filePath).addVODUploadLinstner(new VodUploader.VODUploadLinstner() {
      @Override
      public void onUploadStarted() {
      }

      @Override
      public void onUploadSucceed() {
        NeedUploadResEntity entity = new NeedUploadResEntity();
        entity.setMediatype(mCurrentUploadEntity.getMediatype());
        entity.setHomeworkid(mHomeworkId);
        entity.setAliyunmediaid(mCurrentUploadEntity.getAliyunmediaid());
        mNeed2UploadList.add(entity);
        uploadNextFile(index);
      }

      @Override
      public void onUploadFailed(String code, String error) {
        // A failed upload stops the submit, so no file is left out silently.
        mLoadingProgressDialog.hide();
        ToastUtil.toast(DoHomeworkNewActivity.this, "作业上传失败");
      }

      @Override
      public void onUploadProgress(long readSize, long size) {
      }

      @Override
      public void onUploadTokenExpired() {
      }

      @Override
      public void onUploadRetry() {
      }

      @Override
      public void onUploadRetryResume() {
      }
    }).start();
  }

  /**
   * Maps level "k" or "p" to an external package. If that package is installed, it is launched 300
   * ms later through a Handler; otherwise its download link is opened with ACTION_VIEW. Exceptions
   * thrown in the method body are swallowed.
   */
  private void midiEnglish(String classLevel) {
    try {
      if (classLevel.equals("k")) {
        PackageManager packageMan = this.getPackageManager();
        if (CommUtil.checkPackInfo(this, "air.com.town4kids.MidiEnglishKindergarten")) {
          Handler h = new Handler();
          h.postDelayed(() -> {
            Intent toIntent = packageMan.getLaunchIntentForPackage("air.com.town4kids.MidiEnglishKindergarten");
            startActivity(toIntent);
          }, 300);
        } else {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          Uri uri = Uri.parse("https://midienglishpub.oss-cn-beijing.aliyuncs.com/mobile/apk/MidiEnglishKindergarten.apk");
          intent.setData(uri);
          startActivity(intent);
        }
      } else if (classLevel.equals("p")) {
        PackageManager packageMan = this.getPackageManager();
        if (CommUtil.checkPackInfo(this, "air.com.town4kids.midiEnglishPrimary")) {
          Handler h = new Handler();
          h.postDelayed(() -> {
            Intent toIntent = packageMan.getLaunchIntentForPackage("air.com.town4kids.midiEnglishPrimary");
            startActivity(toIntent);
          }, 300);
        } else {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          Uri uri = Uri.parse("https://midienglishpub.oss-cn-beijing.aliyuncs.com/mobile/apk/MidiPrimary_64.apk");
          intent.setData(uri);
          startActivity(intent);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * One element of the save request. mediatype is "1" for an image or "2" for a video as a string;
   * path and thumbnail are set only for items that already existed.
   */
  class NeedUploadResEntity {
    private String mediatype;
    private String homeworkid;
    private String path;
    private String aliyunmediaid;
    private String thumbnail;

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

    public String getAliyunmediaid() {
      return aliyunmediaid;
    }

    public void setAliyunmediaid(String aliyunmediaid) {
      this.aliyunmediaid = aliyunmediaid;
    }
  }

  /**
   * A local file path queued for upload, with type 1 for an image or 2 for a video.
   */
  class NeedUploadFileEntity {
    private String file;
    private int type;

    public NeedUploadFileEntity(String file, int type) {
      this.file = file;
      this.type = type;
    }

    public String getFile() {
      return file;
    }

    public void setFile(String file) {
      this.file = file;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }
  }
}
