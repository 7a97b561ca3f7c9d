/*
 * Keeps a lesson's teaching content in step with the course-detail event. The fragment registers
 * on EventBus for its whole life, stores the content of each GetCouDetSucEvent, and draws it
 * whenever its view exists. Drawing clears the layout and the media list, then walks the value
 * recursively. Each picture or video row records its index in the media list, so a tap opens the
 * previewer at that item. The empty-state view shows only when the walk adds no row.
 */
package com.dalmezo.edu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.event.GetCouDetSucEvent;
import com.dalmezo.media.activity.MediaPrevActivity;
import com.dalmezo.media.model.MediaResEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Filename ：TeachingContentFragment
 * @Package ：com.dalmezo.edu.ui.fragment
 * @Description ：教学内容TAB
 * Shows the lesson's teachemodel. Its JSON shape is free (Gson gives String / Map / List), so it is
 * walked in order: text values become text rows, image URLs pictures and video URLs video rows
 * (an object holding one video URL and one image URL is one video with that image as its cover).
 * Numbers and booleans (ids, flags) are not shown. Tapping a picture or video previews all media
 * of the content, as the homework tab does.
 */

public class TeachingContentFragment extends Fragment {

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;

    /**
     * Null until onCreateView; the event handler checks this before drawing.
     */
    LinearLayout mContentLayout;
    NestedScrollView mContentNull;

    /**
     * The latest teaching content; kept so a view created after the event still shows it.
     */
    private Object mTeachemodel;
    /**
     * True once any event has arrived, even one with no detail, so onCreateView can draw content
     * that came before the view.
     */
    private boolean mHasData;

    /**
     * Media in drawing order; a row's tap position is its index here, so showTeachemodel clears
     * and rebuilds this list together with the rows.
     */
    private ArrayList<MediaResEntity.MediaDataEntity> mMediaList = new ArrayList<>();

    /**
     * The framework recreates fragments through this empty public constructor.
     */
    public TeachingContentFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teaching_content, container, false);
        mContentLayout = view.findViewById(R.id.tcf_ll_content);
        mContentNull = view.findViewById(R.id.tcf_nsv_null);
        if (mHasData) {
            showTeachemodel();
        }
        return view;
    }

    /**
     * Registration spans onCreate to onDestroy, not the view's life, so events that arrive while
     * the view is gone are still stored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消EventBus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetCouDetSucEvent event) {
        // A null detail clears the content, and the empty view then shows.
        mTeachemodel = event.getClassTimeDetailEntity() != null ? event.getClassTimeDetailEntity().getTeachemodel() : null;
        mHasData = true;
        if (mContentLayout != null) {
            showTeachemodel();
        }
    }

    /**
     * 用最新的教学内容替换页面内容
     */
    private void showTeachemodel() {
        // Clearing both keeps row positions and list indexes in step; without it, a redraw would
        // append a second copy.
        mContentLayout.removeAllViews();
        mMediaList.clear();
        addContent(mTeachemodel);
        mContentNull.setVisibility(mContentLayout.getChildCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Strings are leaves, and lists keep their order. Maps are scanned twice: first to count video
     * and image URLs, then to draw their values in the map's iteration order.
     */
    private void addContent(Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            addString((String) value);
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                addContent(item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // 一个视频地址 + 一张图片：视频及其封面
            String videoUrl = null;
            String coverUrl = null;
            int videoCount = 0;
            int imageCount = 0;
            for (Object item : map.values()) {
                if (item instanceof String) {
                    String s = ((String) item).trim();
                    if (isVideoUrl(s)) {
                        videoUrl = s;
                        videoCount++;
                    } else if (isImageUrl(s)) {
                        coverUrl = s;
                        imageCount++;
                    }
                }
            }
            boolean videoWithCover = videoCount == 1 && imageCount == 1;
            for (Object item : map.values()) {
                // Only string values equal to the chosen video or cover URL are consumed here.
                // Every other value, including nested lists and maps, goes through addContent.
                if (videoWithCover && item instanceof String) {
                    String s = ((String) item).trim();
                    if (s.equals(videoUrl)) {
                        addMedia(TYPE_VIDEO, coverUrl, videoUrl);
                        continue;
                    } else if (s.equals(coverUrl)) {
                        continue;
                    }
                }
                addContent(item);
            }
        }
        // Numbers and booleans are ids and flags: not shown.
    }

    private void addString(String value) {
        // Trimmed first, so surrounding spaces neither hide a URL nor produce blank rows.
        String s = value.trim();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (isVideoUrl(s)) {
            addMedia(TYPE_VIDEO, null, s);
        } else if (isImageUrl(s)) {
            addMedia(TYPE_IMAGE, s, null);
        } else {
            // Text and media rows share one item layout; a text row hides the media frame.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_teaching_content, mContentLayout, false);
            TextView textTv = itemView.findViewById(R.id.tci_tv_text);
            textTv.setText(s);
            textTv.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.tci_fl_media).setVisibility(View.GONE);
            mContentLayout.addView(itemView);
        }
    }

    /**
     * 图片 / 视频行，点击预览全部媒体
     */
    private void addMedia(int type, String imgUrl, String videoUrl) {
        MediaResEntity.MediaDataEntity mediaDataEntity = new MediaResEntity.MediaDataEntity();
        mediaDataEntity.setType(type);
        mediaDataEntity.setImgUrl(imgUrl);
        mediaDataEntity.setVideoUrl(videoUrl);
        // The index is taken before adding, so the first media row gets 0.
        final int position = mMediaList.size();
        mMediaList.add(mediaDataEntity);

        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_teaching_content, mContentLayout, false);
        itemView.findViewById(R.id.tci_tv_text).setVisibility(View.GONE);
        ImageView imageIv = itemView.findViewById(R.id.tci_iv_image);
        ImageView playIv = itemView.findViewById(R.id.tci_iv_play);
        // A video without a cover shows the placeholder image under the play icon.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.load(getContext(), imgUrl, imageIv);
        } else {
            imageIv.setImageResource(R.mipmap.ic_empty_photo);
        }
        playIv.setVisibility(type == TYPE_VIDEO ? View.VISIBLE : View.GONE);
        // Only the media frame responds to taps.
        itemView.findViewById(R.id.tci_fl_media).setOnClickListener(v -> openMediaPrev(position));
        mContentLayout.addView(itemView);
    }

    private void openMediaPrev(int position) {
        MediaResEntity mediaResEntity = new MediaResEntity();
        mediaResEntity.setCanDelete(false);
        mediaResEntity.setPosition(position);
        // A new list is passed, so a later redraw that clears mMediaList does not touch the list
        // given here.
        mediaResEntity.setDatas(new ArrayList<>(mMediaList));
        Intent mediaPrew = new Intent(getContext(), MediaPrevActivity.class);
        mediaPrew.putExtra("data", mediaResEntity);
        startActivity(mediaPrew);
    }

    private static boolean isHttpUrl(String s) {
        return s.startsWith("http://") || s.startsWith("https://");
    }

    private static String urlPath(String s) {
        String lower = s.toLowerCase(Locale.US);
        int end = lower.length();
        int q = lower.indexOf('?');
        if (q >= 0) end = q;
        int h = lower.indexOf('#');
        if (h >= 0 && h < end) end = h;
        return lower.substring(0, end);
    }

    private static boolean isImageUrl(String s) {
        if (!isHttpUrl(s)) {
            return false;
        }
        String path = urlPath(s);
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".webp") || path.endsWith(".bmp");
    }

    private static boolean isVideoUrl(String s) {
        if (!isHttpUrl(s)) {
            return false;
        }
        String path = urlPath(s);
        return path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".mov")
                || path.endsWith(".flv") || path.endsWith(".3gp");
    }
}
