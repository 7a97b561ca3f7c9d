/*
 * Themed dialog holding request codes for picking an image from the camera, from image storage or
 * from document storage; the constructor only applies the theme, and any click it handles
 * dismisses it.
 */
package com.dalmezo.tim.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class FilePickerDialog extends Dialog implements View.OnClickListener{
    public static final int REQUEST_CAPTURE_IMAGE_CAMERA = 100;
    public static final int REQUEST_IMAGE_STORE = 200;
    public static final int REQUEST_DOCUMENT_STORE = 300;
    TextView tvImagePicker, tvDocFilePicker,tvFilePicker;
    WhiteboardToolBar.FilePickerClickListener listener;

    public FilePickerDialog(Context context, int themeResId, WhiteboardToolBar.FilePickerClickListener listener) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
