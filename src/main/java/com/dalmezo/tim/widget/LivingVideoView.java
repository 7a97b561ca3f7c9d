/*
 * Video root view from the live SDK, set up with left gravity, no sub-view margins, a 1-pixel
 * sub-view padding and a dark background. Two methods lay out video views as two equal panels
 * stacked vertically inside a 20 px border. One looks up two hard-coded user ids, and the other
 * works on view indices 0 to 9. Both read the current width and height, so they give useful
 * positions only after layout.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;

public class LivingVideoView extends AVRootView {

    private static final String TAG = "LivingVideoView";

    public LivingVideoView(Context context) {
        super(context);
        initRootView();
    }

    public LivingVideoView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initRootView();
    }

    private void initRootView(){
        setGravity(Gravity.LEFT);
        setSubMarginX(0);
        setSubMarginY(0);
        setSubPadding(1);
        setRoleDt(90);
        getVideoGroup().setBackgroundColor(Color.parseColor("#40393B"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates to the SDK's own measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void updateRootViewRight(){
        int cx = getWidth();
        int cy = getHeight();
        int padding = 20;
        int childWidth = cx - padding - padding;
        // Example: a 400 x 800 view gives childWidth 400 - 40 = 360 and childHeight (800 - 60) / 2
        // = 370, leaving 20 px above, between and below the panels.
        int childHeight = (cy - padding - padding - padding) / 2;
        int childPosL = padding;
        int childPosT = 0;

        int playerIdx = findUserViewIndex("iOS_trtc_04", 1);
        // A negative index means no view for that user was found, so that panel is skipped.
        if (playerIdx >= 0){
            AVVideoView playerVideo = getViewByIndex(playerIdx);
            childPosT = padding;
            playerVideo.setPosLeft(childPosL);
            playerVideo.setPosTop(childPosT);
            playerVideo.setPosWidth(childWidth);
            playerVideo.setPosHeight(childHeight);
            playerVideo.autoLayout();
        }
        Log.d("tim_log_tag","updateRootViewRight iOS_trtc_04 index = " + playerIdx);

        int headerIdx = findUserViewIndex("Android_trtc_01", 1);
        if (headerIdx >= 0){
            AVVideoView headVideo = getViewByIndex(headerIdx);
            // Puts the second panel below the first: 20 + 370 + 20 = 410 in the 800-pixel example.
            childPosT = padding + childHeight + padding;
            headVideo.setPosLeft(childPosL);
            headVideo.setPosTop(childPosT);
            headVideo.setPosWidth(childWidth);
            headVideo.setPosHeight(childHeight);
            headVideo.autoLayout();
        }
        Log.d("tim_log_tag","updateRootViewRight Android_trtc_01 index = " + headerIdx);
    }

    public void updateRootViewBottom(){
        int cx = getWidth();
        int cy = getHeight();
        int padding = 20;
        int childWidth = cx - padding - padding;
        int childHeight = (cy - padding - padding - padding) / 2;
        int childPosL = padding;
        int childPosT = 0;
        // Handles indices 0 to 9 regardless of how many users are present. Each view gets
        // scale-to-fit rendering, but only views 0 and 1 are repositioned, and every view is
        // re-laid out.
        for(int index = 0; index < 10; index++){
            AVVideoView playerVideo = getViewByIndex(index);
            playerVideo.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
            if(index == 0){
                childPosT = padding;
                playerVideo.setPosLeft(childPosL);
                playerVideo.setPosTop(childPosT);
                playerVideo.setPosWidth(childWidth);
                playerVideo.setPosHeight(childHeight);
            } else if (index == 1){
                childPosT = padding + childHeight + padding;
                playerVideo.setPosLeft(childPosL);
                playerVideo.setPosTop(childPosT);
                playerVideo.setPosWidth(childWidth);
                playerVideo.setPosHeight(childHeight);
            }
            playerVideo.autoLayout();
        }
    }

}
