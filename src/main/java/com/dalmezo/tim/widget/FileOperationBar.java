/*
 * Control strip for a live class session. Four toggles drive camera, camera facing, microphone and
 * speaker through the TICManager singleton. Four buttons add, delete and page through whiteboard
 * pages through the WhiteboardManager singleton. The view registers itself as both checked-change
 * and click listener in its constructor, then branches on the view id. SDK results are only
 * logged, so a toggle's checked state is not rolled back when a call fails. Each button action is
 * followed by a call to updateFileInfo. It also holds a RecyclerView decoration that draws a
 * divider under each row.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.tim.R;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.utils.DisplayUtil;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ticsdk.TICManager;

import java.util.ArrayList;
import java.util.List;

public class FileOperationBar extends FrameLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "FileOperationBar";

    ToggleButton tbCameraOpen;  // 摄像头
    ToggleButton tbCameraSwitcher;  // 前后置摄像头
    ToggleButton tbMicSwitcher; // 麦克风
    ToggleButton tbSpeakerSwitcher; // 扬声器

    Button btnAddFile;
    Button deleteFile;

    Button prePage;
    Button nextPage;

    /**
     * The shorter constructors chain down to the three-argument one, which does all the setup.
     */
    public FileOperationBar(Context context) {
        this(context,null);
    }

    public FileOperationBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FileOperationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.file_operation_bar,this);

        tbCameraOpen = (ToggleButton) findViewById(R.id.tb_camera_open);
        // Set before the listener is attached, so forcing the initial unchecked state makes no SDK
        // call.
        tbCameraOpen.setChecked(false);
        tbCameraOpen.setOnCheckedChangeListener(this);

        // Left at whatever checked state the layout gives it, since any change of it only triggers
        // a switch.
        tbCameraSwitcher = (ToggleButton) findViewById(R.id.tb_camera_switcher);
        tbCameraSwitcher.setOnCheckedChangeListener(this);

        tbMicSwitcher = (ToggleButton) findViewById(R.id.tb_mic_switcher);
        tbMicSwitcher.setChecked(false);
        tbMicSwitcher.setOnCheckedChangeListener(this);

        tbSpeakerSwitcher = (ToggleButton) findViewById(R.id.tb_speaker_switcher);
        tbSpeakerSwitcher.setOnCheckedChangeListener(this);

        btnAddFile = (Button) findViewById(R.id.btn_add_page);
        deleteFile = (Button) findViewById(R.id.btn_delete_page);

        prePage = (Button) findViewById(R.id.btn_pre_page);
        nextPage = (Button) findViewById(R.id.btn_next_page);

        btnAddFile.setOnClickListener(this);
        deleteFile.setOnClickListener(this);
        prePage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        boolean isChecked = compoundButton.isChecked();
        if (compoundButton.getId() == R.id.tb_camera_open){
            // Turns the camera on or off to match the toggle; success and error are only written
            // to the log.
            TICManager.getInstance().enableCamera(0, isChecked, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i(TAG, "enableCamera#onSuccess: " + data);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.i(TAG, "enableCamera#onError: errCode = " + errCode + "  description " + errMsg);
                }
            });
        }else if (compoundButton.getId() == R.id.tb_camera_switcher){
            // Ignores the checked state: every change, on or off, asks the SDK to switch to the
            // other camera.
            TICManager.getInstance().switchCamera(new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i(TAG, "switchCamera#onSuccess: " + data);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.i(TAG, "switchCamera#onError: errCode = " + errCode + "  description " + errMsg);
                }
            });
        }else if (compoundButton.getId() == R.id.tb_mic_switcher){
            // Mutes or unmutes the microphone to match the toggle; the outcome is only logged.
            TICManager.getInstance().enableMic(isChecked, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i(TAG, "enableMic#onSuccess: " + data);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.i(TAG, "enableMic#onError: errCode = " + errCode + "  description " + errMsg);
                }
            });
        }else if (compoundButton.getId() == R.id.tb_speaker_switcher){
            // Turns the speaker on or off to match the toggle; the outcome is only logged.
            TICManager.getInstance().enableSpeaker(isChecked, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i(TAG, "enableSpeaker#onSuccess: " + data);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.i(TAG, "enableSpeaker#onError: errCode = " + errCode + "  description " + errMsg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_page){
            // The return value of createSubBoard is only written to the log.
            Log.i(TAG, "onClick: " + WhiteboardManager.getInstance().createSubBoard());
        }else if (v.getId() == R.id.btn_delete_page){
            // Deletes the board currently shown, wrapped in a one-element list because
            // deleteBoardById takes a list of ids.
            String id = WhiteboardManager.getInstance().getCurrentWhiteboardId();
            List<String> idList = new ArrayList<>();
            idList.add(id);
            WhiteboardManager.getInstance().deleteBoardById(idList);
        }else if (v.getId() == R.id.btn_pre_page){
            WhiteboardManager.getInstance().prePage();
        }else if (v.getId() == R.id.btn_next_page){
            WhiteboardManager.getInstance().nextPage();
        }
        updateFileInfo();
    }

    public void updateFileInfo() {
    }

    /**
     * An inner, non-static class because it uses the bar's context to convert the 15 dp inset.
     */
    public class SimpleDividerItemDecoration  extends RecyclerView.ItemDecoration {
        private Drawable mDivider;
        public SimpleDividerItemDecoration(Context context) {
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Draws a divider for each visible child, starting at the child's bottom plus its
            // bottom margin and as tall as the drawable's intrinsic height. It is inset 15 dp from
            // both padded edges.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();
                int paddingLeft = DisplayUtil.dip2px(FileOperationBar.this.getContext(), 15);
                // Example: a parent 400 px wide with no padding, at density 2, gives a 30 px
                // inset, so the divider spans x = 30 to 370.
                mDivider.setBounds(left+paddingLeft, top, right - paddingLeft, bottom);
                mDivider.draw(c);
            }
        }
    }
}
