/*
 * Wraps a text chat message made of plain text and face elements. It builds the message from a
 * string, a saved draft or an edit box, and renders it back into a chat bubble or a one-line
 * summary. Inside edit text a face is its index digits covered by an ImageSpan: getString writes
 * that form, and the Editable constructor parses it back into text and face elements in order.
 * getSummary turns faces into bracketed names taken from each face's stored bytes.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.dalmezo.tim.R;
import com.dalmezo.tim.adapters.ChatAdapter;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.utils.EmoticonUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * TIMMessage封装类, 用于显示TextMessage消息
 *
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message){
        this.message = message;
    }

    public TextMessage(String text){
        this.message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    public TextMessage(TIMMessageDraft draft){
        this.message = new TIMMessage();
        // Copies the draft's elements one by one into a fresh message, so faces in the draft are
        // kept.
        for(TIMElem elem : draft.getElems()){
            message.addElement(elem);
        }
    }

    private List<ImageSpan> sortByIndex(final Editable editInput, ImageSpan[] list){
    	ArrayList<ImageSpan> sort = new ArrayList<>();
    	for (ImageSpan span : list) {
			sort.add(span);
		}
        // getSpans gives no promised order, so the spans are sorted by start offset to keep text
        // and faces in reading order.
        Collections.sort(sort, new Comparator<ImageSpan>(){
            @Override
            public int compare(ImageSpan arg0, ImageSpan arg1) {
                return editInput.getSpanStart(arg0) - editInput.getSpanStart(arg1);
            }
        });
        return sort;
    }

    public TextMessage(Editable editInput){
        this.message = new TIMMessage();
        int selectionStart = 0;
        int selectionEnd = editInput.length();
        int index = 0;
        // Every ImageSpan in the box is taken to cover the decimal index of a face, as getString
        // lays it out.
        ImageSpan[] spans = editInput.getSpans(selectionStart,selectionEnd, ImageSpan.class);
        List<ImageSpan> list = sortByIndex(editInput,spans);
        
        // For "hi12yo" with one span over "12" (offsets 2 to 4), "hi" becomes a text element and
        // "12" becomes face 12. index then moves to 4, and after the loop "yo" becomes the last
        // text element.
        for(ImageSpan span : list){
        	selectionStart = editInput.getSpanStart(span);
            selectionEnd = editInput.getSpanEnd(span);
            if (index < selectionStart) {
                TIMTextElem elemText = new TIMTextElem();
                elemText.setText(editInput.subSequence(index, selectionStart).toString());
                message.addElement(elemText);
            }
            
            TIMFaceElem elemFace = new TIMFaceElem();
            // index holds the parsed face number here and is reset to the span end below; the
            // covered text must be digits, or parseInt throws.
            index = Integer.parseInt(editInput.subSequence(selectionStart, selectionEnd).toString());
            elemFace.setIndex(index);
            // Faces past the end of emojiData keep their index but get no data, so getSummary adds
            // nothing for them.
            if(index < EmoticonUtil.emojiData.length)
                elemFace.setData(EmoticonUtil.emojiData[index].getBytes(Charset.forName("UTF-8")));
            message.addElement(elemFace);
            index = selectionEnd;
        }

        if (index < editInput.length()) {
            TIMTextElem elemText = new TIMTextElem();
            elemText.setText(editInput.subSequence(index, editInput.length()).toString());
            message.addElement(elemText);
        }
    }

    @Override
    public void save() {

    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(context, viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        TextView text = new TextView(IMApp.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // White text on the user's own bubbles, black on other bubbles.
        text.setTextColor(IMApp.getContext().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        List<TIMElem> elems = new ArrayList<>();
        boolean hasText = false;
        for(int i = 0; i < message.getElementCount(); ++i){
            elems.add(message.getElement(i));
            if(message.getElement(i).getType() == TIMElemType.Text){
                hasText = true;
            }
        }

        SpannableStringBuilder spannable = getString(elems,context);
        // A message with no text element, such as one made only of faces, gets a leading space
        // before the spans.
        if(!hasText){
            spannable.insert(0," ");
        }
        text.setText(spannable);
        // Adds 8dp of padding, converted to pixels, above and below the text.
        text.setPadding(0, IMApp.getInstance().getImagePrevSizeEntity().getDp8ToPixel(),0, IMApp.getInstance().getImagePrevSizeEntity().getDp8ToPixel());
        
        getBubbleView(context,viewHolder).addView(text);
        showStatus(viewHolder);
    }

    /**
     * 添加提醒消息
     * @param elem
     */
    public void addRemindElem(TIMCustomElem elem){
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
       // A revoked message shows its revoke text instead of its content.
       String revokeSummary = getRevokeSummary();
       if (revokeSummary != null) return revokeSummary;
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < message.getElementCount(); ++i){
            switch (message.getElement(i).getType()){
                case Text:
                    builder.append(((TIMTextElem)message.getElement(i)).getText());
                    break;
                case Face:
                    byte[] data = ((TIMFaceElem)message.getElement(i)).getData();
                    if(data != null){
                        String name = new String(data, Charset.forName("UTF-8"));
                        // Brackets are added only when missing: data "smile" gives "[smile]",
                        // while "[smile]" is kept as is. Faces without data add nothing, and
                        // element types other than text and face are skipped.
                        if(!TextUtils.isEmpty(name) && !name.startsWith("["))builder.append("[");
                        builder.append(name);
                        if(!TextUtils.isEmpty(name) && !name.endsWith("]"))builder.append("]");
                    }
                    break;
            }
        }
        return builder.toString();
    }
    
    /**
     * 得到一个数字的长度（即位数）
     * @param length
     * @return
     */
    private static int getNumLength(int length){
    	// Counts decimal digits, so 12 gives 2; this is how many placeholder characters a face
    	// takes.
    	String lenString = String.valueOf(length);
        return lenString.length();
    }

    /**
     * 获得要显示的字符串
     * @param elems 消息元素链表
     * @param context context用于获取系统服务
     * @return 构建完成的可显示的字符串
     */
    public static SpannableStringBuilder getString(List<TIMElem> elems, Context context){
    	SpannableStringBuilder spannable=new SpannableStringBuilder();
        for (int i = 0 ; i < elems.size(); ++i){
            switch (elems.get(i).getType()){
                case Face:
                    TIMFaceElem elem = (TIMFaceElem)elems.get(i);
                    int start = spannable.length();
		    try {
			    // Loads the face picture from the assets folder by index, e.g. emoji/12.png. If
			    // opening fails, the IOException is dropped and nothing is appended for that face.
			    InputStream is = context.getAssets().open(String.format("emoji/%d.png", elem.getIndex()));
			    if(is==null){
				    break;
			    }
			    Bitmap bitmap = BitmapFactory.decodeStream(is);
			    //设置图片宽高为原来的1.2倍
			    Matrix matrix = new Matrix();
			    int width = bitmap.getWidth();
			    int height = bitmap.getHeight();
			    // Scales both sides by 1.2, so a 40 by 40 picture becomes 48 by 48.
			    matrix.postScale(1.2f, 1.2f);
			    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

			    //根据bitmap创建ImageSpan
			    ImageSpan span = new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);

			    //用表情序号占位并设置表情图片
			    spannable.append(String.valueOf(elem.getIndex()));
			    // The span covers exactly the digits just appended, which is the layout the
			    // Editable constructor expects.
			    spannable.setSpan(span, start, start + getNumLength(elem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			    is.close();
            } catch (IOException e) {

            }
                    break;
                case Text:
                    // Element types other than face and text add nothing.
                    spannable.append(((TIMTextElem)elems.get(i)).getText());
                    break;
            }
        }
        return spannable;
    }
}
