/*
 * Renders a voice message as a bubble holding a duration label and a speaker icon, sized by clip
 * length, and plays the clip on tap. Playback first tries the element's local path, then a cache
 * file named from its uuid. If neither exists, it downloads into that cache file before playing.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmezo.tim.R;
import com.dalmezo.tim.adapters.ChatAdapter;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.utils.FileUtil;
import com.dalmezo.tim.utils.MediaUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

/**
 * 语音消息
 */
public class VoiceMessage extends Message {

    //气泡宽度按时长在最小/最大宽度之间变化, 达到此秒数时为最大宽度
    private static final int MAX_WIDTH_SECOND = 60;

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 语音消息构造方法
     *
     * @param duration 时长(秒)
     * @param filePath 语音文件路径
     */
    public VoiceMessage(long duration, String filePath) {
        // Builds an outgoing message with one sound element from a local recording; its path lets
        // playAudio play the file without downloading it.
        this.message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(context, viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        // Casts element 0, which holds for messages made by MessageFactory's Sound case or by the
        // second constructor.
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        long duration = elem.getDuration();
        // Dereferenced below without a null check, so the size entity must be set before any voice
        // row is drawn.
        MediaPrevSizeEntity size = IMApp.getInstance().getImagePrevSizeEntity();

        LinearLayout layout = new LinearLayout(IMApp.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL | (isSelf() ? Gravity.RIGHT : Gravity.LEFT));
        // Width grows linearly with duration up to 60 seconds; e.g. min 200, max 500 and a 15 s
        // clip give 200 + 300 * 15 / 60 = 275, while a 90 s clip is capped to 60 s and gives 500.
        int width = size.getVoiceMinSize()
                + (int) ((size.getVoiceMaxSize() - size.getVoiceMinSize()) * Math.min(duration, MAX_WIDTH_SECOND) / MAX_WIDTH_SECOND);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, size.getDp10ToPixel(), 0, size.getDp10ToPixel());

        ImageView icon = new ImageView(IMApp.getContext());
        icon.setImageResource(isSelf() ? R.mipmap.ic_chat_voice_right : R.mipmap.ic_chat_voice_left);
        // A square icon whose side is 15 dp plus 4 dp.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size.getDp15ToPixel() + size.getDp4ToPixel(), size.getDp15ToPixel() + size.getDp4ToPixel());
        TextView text = new TextView(IMApp.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        // A 7 second clip reads 7''.
        text.setText(duration + "''");
        text.setPadding(size.getDp4ToPixel(), 0, size.getDp4ToPixel(), 0);
        // 自己发的: 时长在左, 图标在右; 别人发的: 图标在左, 时长在右
        if (isSelf()) {
            layout.addView(text);
            layout.addView(icon, iconParams);
        } else {
            layout.addView(icon, iconParams);
            layout.addView(text);
        }
        // Called after the layout is built; it picks the bubble for this side, sets its background
        // and shows or hides the time line.
        ViewGroup bubble = getBubbleView(context, viewHolder);
        bubble.addView(layout);
        // Bound to the bubble, which ChatAdapter unbinds when the row is reused.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(context, elem);
            }
        });
        showStatus(viewHolder);
    }

    /**
     * 播放语音: 本地已有文件直接播放, 否则先下载到缓存
     */
    private void playAudio(final Context context, TIMSoundElem elem) {
        // A tap while anything is playing only stops playback, so a second tap is needed to start
        // this clip.
        if (MediaUtil.getInstance().isPlaying()) {
            MediaUtil.getInstance().stop();
            return;
        }
        if (elem.getPath() != null && new java.io.File(elem.getPath()).isFile()) {
            MediaUtil.getInstance().play(elem.getPath());
            return;
        }
        // The cache path depends only on the uuid, so a finished download is reused on later taps.
        final String cachePath = FileUtil.getCacheFilePath(elem.getUuid());
        if (FileUtil.isCacheFileExist(elem.getUuid())) {
            MediaUtil.getInstance().play(cachePath);
            return;
        }
        elem.getSoundToFile(cachePath, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // Uses the context captured when showMessage ran.
                Toast.makeText(context, "语音下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                MediaUtil.getInstance().play(cachePath);
            }
        });
    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        if (revokeSummary != null) return revokeSummary;
        return IMApp.getContext().getString(R.string.summary_voice);
    }

    @Override
    public void save() {

    }
}
