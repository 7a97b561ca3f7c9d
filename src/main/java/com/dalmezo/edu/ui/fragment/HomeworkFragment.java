/*
 * Shows the homework for one course session in a RecyclerView, filled from course-detail events
 * received on EventBus rather than loaded here. Registration lasts from onCreate to onDestroy, so
 * an event can arrive before or after onCreateView; the shared list and the stored session id
 * carry its data across to the adapter built in initData. Each homework's items are reordered so
 * that items with typeid 2 (handled as videos) come after all others. Adapter clicks open either a
 * media preview or the homework activity, again splitting items by type.
 */
package com.dalmezo.edu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.dalmezo.edu.event.GetCouDetSucEvent;
import com.dalmezo.edu.ui.activity.DoHomeworkNewActivity;
import com.dalmezo.edu.ui.adapter.HomeworkAdapter;
import com.dalmezo.media.activity.MediaPrevActivity;
import com.dalmezo.media.model.MediaResEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeworkFragment extends Fragment implements HomeworkAdapter.OnHomeworkImageClickLinstner, HomeworkAdapter.OnHomeworkActionClickLinstner {
    RecyclerView mRecyclerView;
    NestedScrollView mHomeworkNull;
    HomeworkAdapter mHomeworkAdapter;
    /**
     * The adapter is built around this same list instance, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    List<ClassTimeDetailEntity.HomeworklistBean> mHomeworkEntityList = new ArrayList<>();

    /**
     * Set by each event and kept so that an adapter created later can still receive it.
     */
    private String mCoursetimeid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework, container, false);
        mRecyclerView = view.findViewById(R.id.hf_rv_content);
        mHomeworkNull = view.findViewById(R.id.hf_nsv_null);

        initData();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so events can arrive before any view
        // exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery puts the list changes and notifyDataSetChanged on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetCouDetSucEvent getCouDetSucEvent) {
        mCoursetimeid = getCouDetSucEvent.getCoursetimeid();
        if (mHomeworkAdapter != null) {
            mHomeworkAdapter.setCoursetimeid(mCoursetimeid);
        }

        // Previous entries are dropped on every event, whatever the new event carries.
        mHomeworkEntityList.clear();

        List<ClassTimeDetailEntity.HomeworklistBean> homeworklist = getCouDetSucEvent.getClassTimeDetailEntity().getHomeworklist();
        if (homeworklist != null && homeworklist.size() > 0) {
            // Reorder each homework so that images come first and videos last
            List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> newList = new ArrayList<>();
            List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> videoList = new ArrayList<>();
            // The event entity's own homework lists are reordered, and the relative order within
            // each group is kept. For example, typeids [2, 1, 3, 2] become [1, 3, 2, 2].
            for (int i = 0; i < homeworklist.size(); i++) {
                if (homeworklist.get(i).getHomework() != null && homeworklist.get(i).getHomework().size() > 0) {
                    // The two buffers are reused for every entry, so they are emptied before each
                    // one.
                    newList.clear();
                    videoList.clear();
                    List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> homework = homeworklist.get(i).getHomework();
                    for (int j = 0; j < homework.size(); j++) {
                        if (homework.get(j).getTypeid() == 2) {
                            videoList.add(homework.get(j));
                        } else {
                            newList.add(homework.get(j));
                        }
                    }
                    homeworklist.get(i).getHomework().clear();
                    homeworklist.get(i).getHomework().addAll(newList);
                    homeworklist.get(i).getHomework().addAll(videoList);
                }
            }

            mHomeworkEntityList.addAll(homeworklist);
            if (mHomeworkAdapter != null) {
                mHomeworkAdapter.notifyDataSetChanged();
            }
            // The empty view is null when the event arrives before onCreateView; initData then
            // sets its visibility from the stored list.
            if (mHomeworkNull != null) {
                mHomeworkNull.setVisibility(View.GONE);
            }
        } else if (mHomeworkNull != null) {
            mHomeworkNull.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        int imageSize = getImageSize();
        // The image size and the pad flag are computed once, when the adapter is created.
        mHomeworkAdapter = new HomeworkAdapter(getContext(), R.layout.item_home_work, mHomeworkEntityList, imageSize, CommUtil.isPad(getContext()));
        mHomeworkAdapter.setOnHomeworkImageClickLinstner(this);
        mHomeworkAdapter.setOnHomeworkActionClickLinstner(this);
        // The event may have arrived before this view was created, so a stored id is passed on to
        // the new adapter and the empty view reflects the stored list.
        if (!TextUtils.isEmpty(mCoursetimeid)) {
            mHomeworkAdapter.setCoursetimeid(mCoursetimeid);
            mHomeworkNull.setVisibility(mHomeworkEntityList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mHomeworkAdapter);
    }

    public int getImageSize() {
        // Index 0 of the returned array is taken as the window width in pixels. On a phone 1080 px
        // wide where 54 dp is 162 px, the result is (1080 - 162) / 4 = 229, with integer division
        // dropping the remainder.
        int screenWidth = CommUtil.getWindowPixel(getContext())[0];
        // Subtract the horizontal spacing, then fit six images per row on pads and four on phones
        if (CommUtil.isPad(getContext())) {
            return (screenWidth - (int) CommUtil.dp2Px(getContext(), 70)) / 6;
        } else {
            return (screenWidth - (int) CommUtil.dp2Px(getContext(), 54)) / 4;
        }
    }

    @Override
    public void onImageClick(List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> images, int position) {
        MediaResEntity mediaResEntity = new MediaResEntity();
        mediaResEntity.setCanDelete(false);
        mediaResEntity.setPosition(position);
        ArrayList<MediaResEntity.MediaDataEntity> dataEntities = new ArrayList<>();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                // Video items use the thumbnail as their image and picturepath as the video URL.
                // All other items use picturepath as their image.
                if (images.get(i).getTypeid() == 2) {
                    MediaResEntity.MediaDataEntity mediaDataEntity = new MediaResEntity.MediaDataEntity();
                    mediaDataEntity.setImgUrl(images.get(i).getThumbnail());
                    mediaDataEntity.setVideoUrl(images.get(i).getPicturepath());
                    mediaDataEntity.setType(2);
                    dataEntities.add(mediaDataEntity);
                } else {
                    MediaResEntity.MediaDataEntity mediaDataEntity = new MediaResEntity.MediaDataEntity();
                    mediaDataEntity.setImgUrl(images.get(i).getPicturepath());
                    mediaDataEntity.setType(1);
                    dataEntities.add(mediaDataEntity);
                }
            }
        }
        mediaResEntity.setDatas(dataEntities);
        Intent mediaPrew = new Intent(getContext(), MediaPrevActivity.class);
        mediaPrew.putExtra("data", mediaResEntity);

        startActivity(mediaPrew);
    }

    @Override
    public void onHomeworkActionClick(String coursetimeid, String homeworkid, List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> homework) {
        Intent intent = new Intent(getContext(), DoHomeworkNewActivity.class);
        intent.putExtra("coursetimeid", coursetimeid);
        intent.putExtra("homeworkid", homeworkid);
        ArrayList<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> newList = new ArrayList<>();
        ArrayList<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> videoList = new ArrayList<>();
        if (homework != null && homework.size() > 0) {
            for (int i = 0; i < homework.size(); i++) {
                ClassTimeDetailEntity.HomeworklistBean.HomeworkBean homeworkBean = homework.get(i);
                if (homeworkBean.getTypeid() == 2) {
                    videoList.add(homeworkBean);
                } else {
                    newList.add(homeworkBean);
                }
            }

            // Each extra is added only when its group is non-empty, so the receiving activity
            // finds the key missing rather than holding an empty list. A null or empty homework
            // list sends only the two ids.
            if (newList.size() > 0) {
                intent.putParcelableArrayListExtra("homework_image", newList);
            }
            if (videoList.size() > 0) {
                intent.putParcelableArrayListExtra("homework_video", videoList);
            }
        }

        startActivity(intent);
        // overridePendingTransition takes effect only when it is called right after startActivity,
        // which is why it follows that call here.
        getActivity().overridePendingTransition(R.anim.anim_activity_trans_enter_from_bottom, R.anim.anim_activity_trans_not_ani);
    }
}
