/*
 * Wraps a video chat message. It builds the outgoing element from a local file and, for display,
 * puts a snapshot with a play button and a duration label into the chat bubble; once the message
 * is sent, tapping the bubble opens the preview screen. While sending, the snapshot comes from the
 * local snapshot path. Once sent, it comes from a cache file keyed by the snapshot's uuid,
 * downloaded first if absent, with a sized placeholder shown meanwhile. showSnapshot fills the
 * bubble when the picture is ready, which can happen later from the download callback.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmezo.media.app.Const;
import com.dalmezo.media.util.FileUtil;
import com.dalmezo.tim.R;
import com.dalmezo.tim.adapters.ChatAdapter;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.ui.VideoPrvActivity;
import com.dalmezo.tim.utils.BitmapUtil;
import com.dalmezo.tim.utils.MediaUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.TIMCallBack;
import com.tencent.TIMMessage;
import com.tencent.TIMSnapshot;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;

/**
 * 视频消息
 *
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message){
        this.message = message;
    }

    /**
     * Builds an outgoing video message from a local file. When a MINI_KIND thumbnail can be made, it
     * saves it locally as the snapshot and records the snapshot's size. It records the video duration.
     */
    public VideoMessage(String path){
        this.message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(path);
        // A null thumbnail leaves the snapshot path unset and the snapshot size at its defaults.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            String snapPath = FileUtil.saveBitmap2Local(bitmap,Const.PATH_IMAGES,true).getAbsolutePath();
            elem.setSnapshotPath(snapPath);
        }
        TIMSnapshot snap = new TIMSnapshot();
        snap.setType("PNG");
        if (bitmap != null) {
            snap.setHeight(bitmap.getHeight());
            snap.setWidth(bitmap.getWidth());
        }
        TIMVideo video = new TIMVideo();
        video.setType("MP4");
        // Stores the value from MediaUtil divided by 1000, using integer division.
        video.setDuaration(MediaUtil.getInstance().getDuration(path)/1000);
        elem.setSnapshot(snap);
        elem.setVideo(video);
        message.addElement(elem);
    }


    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(context, viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        // Only the first element is read, and it must be a video element or the cast fails.
        final TIMVideoElem video = (TIMVideoElem)message.getElement(0);
        final int videoDuration = (int) video.getVideoInfo().getDuaration();
        // Statuses other than Sending and SendSucc show no picture, and only SendSucc attaches the
        // tap handler.
        switch (message.status()){
            case Sending:
                // While sending, the snapshot is read from the local path set in the constructor;
                // if it cannot be decoded, showSnapshot draws nothing.
                Bitmap bitmap = BitmapFactory.decodeFile(video.getSnapshotPath(),new BitmapFactory.Options());
                showSnapshot(context, viewHolder, bitmap, videoDuration);
                break;

            case SendSucc:
                final TIMSnapshot snapshot = video.getSnapshotInfo();
                // Cached snapshots are named by uuid, so a cache hit skips the download.
                if(com.dalmezo.tim.utils.FileUtil.isCacheFileExist(snapshot.getUuid())){
                    bitmap = BitmapFactory.decodeFile(com.dalmezo.tim.utils.FileUtil.getCacheFilePath(snapshot.getUuid()),new BitmapFactory.Options());
                    showSnapshot(context, viewHolder, bitmap, videoDuration);
                }else{
                    // Shows an empty-photo placeholder at the snapshot's scaled size until the
                    // download finishes. A failed download leaves the placeholder in place, since
                    // onError does nothing.
                    showLoading(context, viewHolder, (int)snapshot.getWidth(), (int)snapshot.getHeight());
                    snapshot.getImage(com.dalmezo.tim.utils.FileUtil.getCacheFilePath(snapshot.getUuid()), new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess() {
                            // Runs when the download completes, after showMessage has returned,
                            // and puts the snapshot in the bubble.
                            Bitmap bitmap = BitmapFactory.decodeFile(com.dalmezo.tim.utils.FileUtil.getCacheFilePath(snapshot.getUuid()),new BitmapFactory.Options());
                            showSnapshot(context, viewHolder, bitmap, videoDuration);
                        }
                    });
                }
                setVideoEvent(viewHolder, video, context);
                break;
        }
        showStatus(viewHolder);
    }

    @Override
    public void save() {

    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        if (revokeSummary != null) return revokeSummary;
        // Every video message that is not revoked shares this fixed summary text.
        return IMApp.getContext().getString(R.string.summary_video);
    }


    private void showLoading(Context context, ChatAdapter.ViewHolder viewHolder, int width, int height){
        // With no usable size, no placeholder is drawn.
        if (width <=0 || height <= 0) return;
        RoundedImageView imageView = new RoundedImageView(IMApp.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setCornerRadius(IMApp.getInstance().getImagePrevSizeEntity().getImageBorderRadius());
        imageView.setBorderWidth(1f);
        imageView.setBorderColor(IMApp.getInstance().getImagePrevSizeEntity().getImageBorderColor());
        // BitmapUtil maps the reported size to the display size, with width at index 0 and height
        // at index 1.
        int[] wh = BitmapUtil.getBitmapScaleSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh[0], wh[1]);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.mipmap.ic_empty_photo);
        getBubbleView(context, viewHolder, false).addView(imageView);
    }

    private void showSnapshot(Context context, ChatAdapter.ViewHolder viewHolder, Bitmap bitmap, int duration){
        if(bitmap == null)return;

        FrameLayout videoLayout = new FrameLayout(IMApp.getContext());


        RoundedImageView imageView = new RoundedImageView(IMApp.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(IMApp.getInstance().getImagePrevSizeEntity().getImageBorderRadius());
        imageView.setBorderWidth(1f);
        imageView.setBorderColor(IMApp.getInstance().getImagePrevSizeEntity().getImageBorderColor());
        int[] wh = BitmapUtil.getBitmapScaleSize(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh[0], wh[1]);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);


        ImageView play = new ImageView(IMApp.getContext());
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(IMApp.getInstance().getImagePrevSizeEntity().getPlayBtnSize(), IMApp.getInstance().getImagePrevSizeEntity().getPlayBtnSize());
        playParams.gravity = Gravity.CENTER;
        play.setLayoutParams(playParams);
        play.setImageResource(R.mipmap.ic_video_play);

        TextView textView = new TextView(IMApp.getContext());
        if(duration > 0){
            // Values above 1000 are treated as milliseconds and divided down, so both seconds and
            // milliseconds can be passed in.
            if(duration > 1000){
                duration = duration / 1000;
            }

            // Formats the label as minutes:seconds with two-digit seconds: 5 gives 0:05, 42 gives
            // 0:42, 75 gives 1:15, and 65000 first becomes 65 and then 1:05.
            if(duration < 60) {
                if (duration < 10)
                    textView.setText("0:0" + duration);
                else
                    textView.setText("0:" + duration);
            }else{
                int second = duration % 60;
                if(second < 10)
                    textView.setText(duration / 60 + ":0" +second);
                else
                    textView.setText(duration / 60 + ":" +second);
            }
        }else {
            // A zero or negative duration shows no label.
            textView.setText("");
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams secondParam = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        secondParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Keeps the label 10 px from the right edge and 8 px from the bottom of the snapshot.
        secondParam.setMargins(0, 0, 10, 8);
        textView.setLayoutParams(secondParam);

        // Views are added in stacking order: the snapshot at the back, the play button centered
        // over it, and the duration label on top.
        videoLayout.addView(imageView);
        videoLayout.addView(play);
        videoLayout.addView(textView);
        // Clears the bubble again before adding; this matters when it runs from the download
        // callback after showLoading has already added a placeholder.
        clearView(context, viewHolder);
        getBubbleView(context, viewHolder, false).addView(videoLayout);
    }

    private void setVideoEvent(final ChatAdapter.ViewHolder viewHolder, final TIMVideoElem elem, final Context context){

        View rootView = getBubbleView(context,viewHolder,false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context == null){
                    return;
                }
                // The element is handed to the preview screen through a static field, which must
                // be set before startActivity; each tap overwrites the previous value.
                VideoPrvActivity.mTIMVideoElem = elem;
                Intent intent = new Intent(context,VideoPrvActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
