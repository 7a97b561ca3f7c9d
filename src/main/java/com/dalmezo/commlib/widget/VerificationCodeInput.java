/*
 * Row of single-digit EditText boxes for entering a code. A typed digit moves focus to the next
 * box, and delete in an empty box clears the previous one and moves focus there. Each non-empty
 * edit checks whether every box is filled and, if so, reports the joined code to the listener. The
 * box count comes from a layout attribute and defaults to 4.
 */
package com.dalmezo.commlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalmezo.commlib.R;
import com.dalmezo.commlib.util.CommUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码输入框：一排单个数字的输入格。输入后焦点自动移到下一格，删除空格时回到上一格；
 * 全部格子填满后回调 Listener.onComplete(验证码)。格子数量由属性 vci_box 指定，默认 4。
 */
public class VerificationCodeInput extends LinearLayout {

    private static final int DEFAULT_BOX_COUNT = 4;

    private int mBoxCount = DEFAULT_BOX_COUNT;
    private final List<EditText> mBoxes = new ArrayList<>();
    private Listener mListener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInput);
            // Read only when attributes are given; a box count of 0 or less falls back to the
            // default, so at least one box always exists.
            mBoxCount = a.getInt(R.styleable.VerificationCodeInput_vci_box, DEFAULT_BOX_COUNT);
            a.recycle();
        }
        if (mBoxCount <= 0) {
            mBoxCount = DEFAULT_BOX_COUNT;
        }
        initBoxes(context);
    }

    private void initBoxes(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Each box is 40x50dp with 4dp of margin on both sides.
        int width = (int) CommUtil.dp2Px(context, 40);
        int height = (int) CommUtil.dp2Px(context, 50);
        int margin = (int) CommUtil.dp2Px(context, 4);
        for (int i = 0; i < mBoxCount; i++) {
            final int index = i;
            EditText box = new EditText(context);
            LayoutParams lp = new LayoutParams(width, height);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            box.setLayoutParams(lp);
            box.setBackgroundResource(R.drawable.bg_vci_box);
            box.setGravity(Gravity.CENTER);
            box.setPadding(0, 0, 0, 0);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xFF333333);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The length filter keeps each box to one character.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing a box does not move focus. The last box keeps focus, and every
                    // non-empty edit re-runs the completeness check.
                    if (s.length() > 0) {
                        if (index < mBoxes.size() - 1) {
                            mBoxes.get(index + 1).requestFocus();
                        }
                        checkComplete();
                    }
                }
            });
            // Returning true consumes the delete key. The previous box's setText("") reaches its
            // watcher with empty text, so focus does not jump forward again.
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 当前格为空时按删除键：清空上一格并把焦点移过去
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && mBoxes.get(index).getText().length() == 0 && index > 0) {
                        EditText prev = mBoxes.get(index - 1);
                        prev.setText("");
                        prev.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            mBoxes.add(box);
            addView(box);
        }
        // Index 0 is always present because the count is at least 1.
        mBoxes.get(0).requestFocus();
    }

    /**
     * Stops at the first empty box. With boxes 1, 2, 3 and 4 filled, the listener gets "1234";
     * editing a box of a full set reports the code again.
     */
    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (EditText box : mBoxes) {
            if (box.getText().length() == 0) {
                return;
            }
            code.append(box.getText().toString());
        }
        if (mListener != null) {
            mListener.onComplete(code.toString());
        }
    }

    /**
     * @return 应当获得焦点（弹出软键盘）的输入格：第一个空格，都已填写时为最后一格
     */
    public View getChild() {
        // mBoxes is never empty, so the fallback to the last box is always valid.
        for (EditText box : mBoxes) {
            if (box.getText().length() == 0) {
                return box;
            }
        }
        return mBoxes.get(mBoxes.size() - 1);
    }

    public void setOnCompleteListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * 输入完成回调
     */
    public interface Listener {
        void onComplete(String code);
    }
}
