/*
 * Binds each homework entry of a class session into a row showing the assignment text, an action
 * button, the student's submission as a grid of image tiles, and the teacher's review with star
 * icons. convert picks the row state from two time strings on the entry: an empty student time
 * means nothing has been submitted, and a non-empty teacher time means the work has been reviewed.
 * Each submitted, non-expired row gets its own HomeworkImageAdapter and grid. Taps go to two
 * optional listeners set by the host. The course time id is read when the action button is tapped,
 * so setCoursetimeid must be called before that.
 */
package com.dalmezo.edu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkAdapter extends CommonAdapter<ClassTimeDetailEntity.HomeworklistBean> {

    /**
     * Optional; checked for null before each tile tap is forwarded.
     */
    OnHomeworkImageClickLinstner mOnHomeworkImageClickLinstner;
    /**
     * Optional; checked for null before each action tap is forwarded.
     */
    OnHomeworkActionClickLinstner mOnHomeworkActionClickLinstner;
    /**
     * Read when the action button is tapped, not when the row is bound, so a later setCoursetimeid
     * also applies to rows already on screen.
     */
    String coursetimeid;
    /**
     * Pixel side length of each square image tile, passed to every HomeworkImageAdapter this
     * adapter creates.
     */
    int width;
    /**
     * Chooses the grid span: 6 tiles per row when true, 4 otherwise.
     */
    boolean isPad;
    Map<Integer, HomeworkImageAdapter> mHomeworkImageAdapterMap = new HashMap<>();

    public HomeworkAdapter(Context context, int layoutId, List<ClassTimeDetailEntity.HomeworklistBean> datas, int w, boolean pad) {
        super(context, layoutId, datas);

        this.width = w;
        this.isPad = pad;
    }

    @Override
    protected void convert(ViewHolder holder, ClassTimeDetailEntity.HomeworklistBean homeworklistBean, int pos) {

        // The click listener is set again on every bind, so a recycled row always acts on the
        // entry it currently shows.
        holder.setText(R.id.hwi_tv_hw_content, homeworklistBean.getHomeworkcontent())
                .setOnClickListener(R.id.hwi_tv_action, v -> {

                    //有老师评语
                    if (!TextUtils.isEmpty(homeworklistBean.getStudentcreatetimestr()) && !TextUtils.isEmpty(homeworklistBean.getTeachercreatetimestr())) {
                        // Once both a submission and a teacher review exist, the button still
                        // shows 修改作业 but taps on it are ignored.
                        return;
                    }

                    if (mOnHomeworkActionClickLinstner != null) {

                        // A new list is handed to the listener instead of the entry's own list; it
                        // stays empty when the entry has no homework items.
                        List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> hw = new ArrayList<>();

                        if (homeworklistBean.getHomework() != null && homeworklistBean.getHomework().size() > 0) {
                            hw.addAll(homeworklistBean.getHomework());
                        }

                        // The numeric id is sent as text, and coursetimeid is null if
                        // setCoursetimeid was never called.
                        mOnHomeworkActionClickLinstner.onHomeworkActionClick(coursetimeid, String.valueOf(homeworklistBean.getId()), hw);
                    }
                });

        //无作业
        if (TextUtils.isEmpty(homeworklistBean.getStudentcreatetimestr())) {
            // Nothing submitted yet: the button invites a first submission and the submission
            // block is hidden, and the early return skips the image and review steps below.
            holder.setText(R.id.hwi_tv_action, "做作业")
                    .setTextColor(R.id.hwi_tv_action, Color.parseColor("#803C00"))
                    .setBackgroundRes(R.id.hwi_tv_action, R.drawable.bg_home_work_do)
                    .setVisible(R.id.hwi_ll_hw, false);
            return;
        }

        //有作业
        holder.setVisible(R.id.hwi_ll_hw, true).setText(R.id.hwi_tv_hw_time, homeworklistBean.getStudentcreatetimestr());

        //作业截止，没有图片
        RecyclerView images = holder.getView(R.id.hwi_rv_images);
        TextView tvNull = holder.getView(R.id.hwi_tv_images_null);
        // An expired entry shows the placeholder text in place of the image grid.
        if (homeworklistBean.isIsexpired()) {
            tvNull.setVisibility(View.VISIBLE);
            images.setVisibility(View.GONE);
        } else {
            tvNull.setVisibility(View.GONE);
            images.setVisibility(View.VISIBLE);
            // The tile click hands back this same list, so the index the grid reports matches the
            // element that tile showed.
            List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> listss = new ArrayList<>();
            if (homeworklistBean.getHomework() != null) {
                listss.addAll(homeworklistBean.getHomework());
            }
            // A new image adapter and layout manager are created on every bind of a non-expired
            // row.
            HomeworkImageAdapter homeworkImageAdapter = new HomeworkImageAdapter(mContext, R.layout.item_home_work_image, listss, width);
            // With isPad true, 12 items fill two rows of 6; otherwise they fill three rows of 4.
            images.setLayoutManager(new GridLayoutManager(mContext, isPad ? 6 : 4));
            images.setAdapter(homeworkImageAdapter);

            //添加Item的点击事件
            homeworkImageAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int i) {
                    if (mOnHomeworkImageClickLinstner != null) {
                        mOnHomeworkImageClickLinstner.onImageClick(listss, i);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }

        //有评论
        if (!TextUtils.isEmpty(homeworklistBean.getTeachercreatetimestr())) {
            // Reviewed: the button uses the white text and the enabled background, and the review
            // block shows the teacher's time and comment.
            holder.setText(R.id.hwi_tv_action, "修改作业")
                    .setTextColor(R.id.hwi_tv_action, Color.WHITE)
                    .setBackgroundRes(R.id.hwi_tv_action, R.drawable.bg_home_work_do_enable)
                    .setVisible(R.id.hwi_ll_pg, true)
                    .setVisible(R.id.hwi_ll_pg_null, false)
                    .setText(R.id.hwi_tv_pg_time, homeworklistBean.getTeachercreatetimestr())
                    .setText(R.id.hwi_tv_pg_content, homeworklistBean.getTeachercomment());
            // Example: star 3 adds three star icons; star 5 adds five stars and then one extra
            // badge; star 6 adds six stars and then the badge.
            int star = homeworklistBean.getInterstellarreview();
            LinearLayout l = holder.getView(R.id.hwi_ll_pg_images);
            if (star > 0) {
                l.setVisibility(View.VISIBLE);
                // Clears the icons from an earlier bind of this recycled row so they do not pile
                // up.
                l.removeAllViews();
                for (int i = 0; i < star; i++) {
                    ImageView img = newImageStar();
                    l.addView(img);
                }
                if (star >= 5) {
                    ImageView img = newImageAwesome();
                    l.addView(img);
                }
            } else {
                // A star value of zero or less hides the whole icon row.
                l.setVisibility(View.GONE);
            }
        } else {

            // Submitted but not reviewed: same label as the reviewed case but with the first-state
            // colors, and the placeholder is shown in place of the review block.
            holder.setText(R.id.hwi_tv_action, "修改作业")
                    .setTextColor(R.id.hwi_tv_action, Color.parseColor("#803C00"))
                    .setBackgroundRes(R.id.hwi_tv_action, R.drawable.bg_home_work_do)
                    .setVisible(R.id.hwi_ll_pg, false)
                    .setVisible(R.id.hwi_ll_pg_null, true);
        }


    }

    private ImageView newImageStar() {
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 2dp on each side puts adjacent stars 4dp apart.
        lp.setMargins((int) CommUtil.dp2Px(mContext, 2), 0, (int) CommUtil.dp2Px(mContext, 2), 0);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.mipmap.ic_hw_star);

        return imageView;
    }

    private ImageView newImageAwesome() {
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 12dp left margin sets the badge apart from the last star.
        lp.setMargins((int) CommUtil.dp2Px(mContext, 12), 0, 0, 0);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.mipmap.ic_hw_awesome);

        return imageView;
    }

    public String getCoursetimeid() {
        return coursetimeid;
    }

    public void setCoursetimeid(String coursetimeid) {
        this.coursetimeid = coursetimeid;
    }

    public void setOnHomeworkImageClickLinstner(OnHomeworkImageClickLinstner mOnHomeworkImageClickLinstner) {
        this.mOnHomeworkImageClickLinstner = mOnHomeworkImageClickLinstner;
    }

    public void setOnHomeworkActionClickLinstner(OnHomeworkActionClickLinstner mOnHomeworkActionClickLinstner) {
        this.mOnHomeworkActionClickLinstner = mOnHomeworkActionClickLinstner;
    }

    /**
     * Receives one row's full tile list and the tapped tile's index in that list.
     */
    public interface OnHomeworkImageClickLinstner {
        void onImageClick(List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> data, int pos);
    }

    /**
     * Receives the course time id, the homework id as text and a new list holding the row's
     * homework items.
     */
    public interface OnHomeworkActionClickLinstner {
        void onHomeworkActionClick(String courseTimeId, String homeworkid, List<ClassTimeDetailEntity.HomeworklistBean.HomeworkBean> data);
    }

}
