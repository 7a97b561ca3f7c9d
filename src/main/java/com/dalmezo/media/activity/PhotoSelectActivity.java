/*
 * Picks images through the system picker and returns file Uris of local copies, capped at the
 * "num" extra. onActivityResult trims the picks with getPickedUris and copies them on a background
 * thread. It finishes with RESULT_OK only when at least one copy succeeded, and with
 * RESULT_CANCELED otherwise. MediaSelectActivity also calls getPickedUris, without a cap.
 */
package com.dalmezo.media.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalmezo.media.app.Const;
import com.dalmezo.media.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图: 交给系统相册/文件选择器, 选中的图片复制为本地文件
 * <p>
 *     输入: "num" 最多张数(默认 1)
 * <p>
 *     返回 RESULT_OK + "data" = ArrayList&lt;Uri&gt; (file:// Uri); 取消返回 RESULT_CANCELED
 */
public class PhotoSelectActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private int mMaxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing, zero or negative count becomes 1.
        mMaxNum = Math.max(1, getIntent().getIntExtra("num", 1));
        // Skipped after recreation because the picker is already open.
        if (savedInstanceState == null) {
            openGallery();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mMaxNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Picks beyond mMaxNum are dropped with no message.
        final List<Uri> picked = getPickedUris(data, mMaxNum);
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> result = new ArrayList<>();
                for (Uri uri : picked) {
                    String path = FileUtil.saveUriToLocal(PhotoSelectActivity.this, uri, Const.PATH_IMAGES, Const.IMG_DEFULT_PREFIX, "jpg");
                    // A failed copy is left out while the other images are still returned.
                    if (path != null) {
                        result.add(Uri.fromFile(new File(path)));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If every copy failed, the screen shows a toast and finishes cancelled
                        // rather than returning an empty list.
                        if (result.isEmpty()) {
                            Toast.makeText(PhotoSelectActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("data", result);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 多选结果在 ClipData 中, 单选在 getData() 中; 超过 max 的部分丢弃
     */
    static List<Uri> getPickedUris(Intent data, int max) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Multi-select results arrive in ClipData, and items without a Uri are skipped.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        // getData is used only when ClipData gave nothing, so a single pick reported in both
        // places is not counted twice.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Trimming from the end keeps pick order: for example, 4 Uris with a maximum of 2 keep the
        // first two.
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        return uris;
    }
}
