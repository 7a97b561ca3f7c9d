/*
 * Builds a paged emoji keyboard from PNG assets. initView, run by both constructors, builds one
 * grid page per page of 4 rows by 7 images, plus one indicator dot per page. initEmoji must then
 * be called once to attach the dots, set the pager adapter and start tracking the selected page.
 * Tapping an image hands the registered listener a SpannableString whose text is the image's
 * number and whose ImageSpan draws the bitmap. The page views and dots live in two lists indexed
 * by page, which the adapter and the page-change listener share.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.tim.R;
import com.dalmezo.tim.app.IMApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmojiView extends LinearLayout {
    private static final int EMOJI_NUM = 126;
    private static final int PAGE_ROW = 4;
    private static final int PAGE_COLUMN = 7;
    /**
     * Read when the class is first loaded, so the app context from IMApp must already be available
     * by then.
     */
    private static final int EMOJI_IMG_SIZE = (int) CommUtil.dp2Px(IMApp.getContext(),25);
    private static final int EMOJI_DOT_SIZE = (int) CommUtil.dp2Px(IMApp.getContext(),6);
    private static final int COLOR_DOT_SELECT = Color.parseColor("#333333");
    private static final int COLOR_DOT_UNSELECT = Color.parseColor("#BBBBBB");

    private ViewPager mViewPager;
    private LinearLayout mEmojiDotLayout;

    private List<View> mEmojiPageViewList;
    private List<CircleView> mEmojiDotViewLayout;

    /**
     * False from construction until initEmoji finishes; isInitOk exposes it so callers can tell
     * whether initEmoji has run.
     */
    private boolean isInit;

    public EmojiView(Context context) {
        super(context);
        initView(context);
    }

    public EmojiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        isInit = false;
        LayoutInflater.from(context).inflate(R.layout.emoji_layout,this);
        mViewPager = (ViewPager) findViewById(R.id.emoji_vp_view);
        mEmojiDotLayout = (LinearLayout) findViewById(R.id.emoji_ll_doter);

        mEmojiPageViewList = new ArrayList<>();
        mEmojiDotViewLayout = new ArrayList<>();
        // With 126 emojis and 28 per page, 126 / 28 = 4 in integer division, plus 1 gives 5 pages,
        // each paired with one dot at the same index.
        for (int index = 0; index < EMOJI_NUM / (PAGE_COLUMN * PAGE_ROW) + 1; index++) {
            mEmojiPageViewList.add(inflateEmoji(index));
            CircleView dotView = new CircleView(getContext());
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(EMOJI_DOT_SIZE, EMOJI_DOT_SIZE);
            ((LinearLayout.LayoutParams) layoutParams).setMargins(5, 0, 5, 0);
            dotView.setLayoutParams(layoutParams);
            mEmojiDotViewLayout.add(dotView);
        }
    }

    public boolean isInitOk(){
        return isInit;
    }

    /**
     * Adds the stored dots to the dot strip, so a second call would try to re-add views that
     * already have a parent; the view is marked ready only at the end.
     */
    public void initEmoji(){
        //更新表情页面红点
        for (int index = 0; index < mEmojiDotViewLayout.size(); index++) {
            mEmojiDotLayout.addView(mEmojiDotViewLayout.get(index));
        }
        // Highlights dot 0 here because the pager starts on page 0 and the listener added below
        // only reacts to later page changes.
        updatePageSelectedDot(0);
        mViewPager.setAdapter(new EmojiAdapter());
        mViewPager.addOnPageChangeListener(new EmojiPageChangeListener());
        isInit = true;
    }

    /**
     * Builds one page as a vertical stack of equal-weight rows, each holding up to 7 equal-weight
     * image cells loaded from the assets folder.
     */
    private View inflateEmoji(int page) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int rowIndex = 0; rowIndex < PAGE_ROW; rowIndex++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) rowLayout.getLayoutParams()).weight = 1.0F;
            for (int colIndex = 0; colIndex < PAGE_COLUMN; colIndex++) {
                // If opening or decoding an asset throws, the empty catch below swallows it and
                // that cell is not added, so the row ends up with fewer images.
                try {
                    AssetManager am = getContext().getAssets();
                    // The asset number counts across pages: page 1, row 2, column 3 gives 2 * 7 +
                    // 3 + 1 * 28 = 45, opened as "emoji/45.png".
                    int pos = rowIndex * PAGE_COLUMN + colIndex + page * PAGE_ROW * PAGE_COLUMN;
                    InputStream is = am.open(String.format("emoji/%d.png", pos));
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    ImageView iv = new ImageView(getContext());
                    iv.setImageBitmap(bmp);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(EMOJI_IMG_SIZE, EMOJI_IMG_SIZE));
                    ((LinearLayout.LayoutParams) iv.getLayoutParams()).weight = 1.0F;
                    rowLayout.addView(iv);
                    // Copied to a final local so the click listener captures this cell's own
                    // number.
                    final int index = pos;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The span's text is the emoji number, e.g. "45", so text read back
                            // from an edit field holds the number while the ImageSpan shows the
                            // bitmap.
                            String emojiText = String.valueOf(index);
                            SpannableString span = new SpannableString(emojiText);
                            span.setSpan(new ImageSpan(getContext(), bmp, ImageSpan.ALIGN_BASELINE), 0, emojiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // With no listener registered the click is ignored.
                            if (mOnEmojiClickLinstener != null) {
                                mOnEmojiClickLinstener.onEmoji(span);
                            }

                        }
                    });
                    is.close();
                } catch (Exception e) {
                }
            }
            layout.addView(rowLayout);
        }
        return layout;
    }

    /**
     * Colors the dot at pos dark and every other dot light; pos is a page index counted from 0.
     */
    private void updatePageSelectedDot(int pos){
        for (int index = 0; index < mEmojiDotViewLayout.size(); index++) {
            CircleView cv = mEmojiDotViewLayout.get(index);
            if (pos == index) {
                cv.setColor(COLOR_DOT_SELECT);
            } else {
                cv.setColor(COLOR_DOT_UNSELECT);
            }
        }
    }

    public interface OnEmojiClickLinstener{
        void onEmoji(SpannableString span);
    }

    private OnEmojiClickLinstener mOnEmojiClickLinstener;
    public void setOnEmojiClickLinstener(OnEmojiClickLinstener linstener){
        mOnEmojiClickLinstener = linstener;
    }

    /**
     * Serves the prebuilt page views instead of creating new ones: instantiateItem adds the stored
     * view for the position and returns it as the key, destroyItem removes it again, and
     * isViewFromObject matches by identity.
     */
    private class EmojiAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return mEmojiPageViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mEmojiPageViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mEmojiPageViewList.get(position));
            return mEmojiPageViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    private class EmojiPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Keeps the dot strip in step with the page the user lands on.
            updatePageSelectedDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
