/*
 * Holds one whiteboard page, with its id, background image URL and fill mode, and orders pages by
 * values parsed from the id. Ordering compares a timestamp taken from the third-from-last
 * underscore field first. Ties then fall to the page index that FileInfo.decodeIndexFromBoardId
 * reads from the second-from-last field. Equality and hashing use only the id, so two objects with
 * the same id but different backgrounds count as the same page.
 */
package com.tencent.boardsdk.file;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.boardsdk.config.FillMode;

public class BoardInfo implements Comparable{
    private static final String TAG = "BoardInfo";
    private String boardId;
    private String backgroundUrl;
    private int fillMode;

    /**
     * Without an explicit fill mode the page takes FillMode.FILL_DEFAULT's value.
     */
    public BoardInfo(String boardId, String backgroundUrl) {
        this.boardId = boardId;
        this.backgroundUrl = backgroundUrl;
        fillMode = FillMode.FILL_DEFAULT.getValue();
    }

    public BoardInfo(String boardId, String backgroundUrl, int fillMode) {
        this.boardId = boardId;
        this.backgroundUrl = backgroundUrl;
        this.fillMode = fillMode;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public int getFillMode() {
        return fillMode;
    }

    /**
     * Fields are counted from the end of the underscore split, so for "android_u1_1000_3_f9" the
     * five parts give parts[2] = 1000. An empty id or one with fewer than three fields yields -1,
     * and the default id or a non-numeric field yields 0. Such ids therefore sort before ids
     * carrying positive timestamps.
     */
    private long getTimestampFromBoardId(String boardId) {
        if (TextUtils.isEmpty(boardId)) {
            return -1L;
        }
        if (FileInfo.DEFAULT_BID.equals(boardId)) {
            return 0L;
        }
        long ret = 0L;
        String[] spilt = boardId.split("_");
        int len = spilt.length;
        if (len < 3) {
            Log.e(TAG, "getTimestampFromBoardId: not support boardid");
            return -1L;
        }
        String timestampString = spilt[len - 3];
        try {
            ret = Long.valueOf(timestampString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getTimestampFromBoardId: parse string to long error: NumberFormatException", e);
            return 0L;
        }
        return ret;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // A non-BoardInfo argument is reported as equal instead of failing the cast, so a sort
        // over a mixed list does not abort here.
        if (o == null || !(o instanceof BoardInfo)) {
            Log.e(TAG, "compareTo: empty object or invalid object");
            return 0;
        }

        BoardInfo that = (BoardInfo) o;
        //优先判断时间戳
        if (getTimestampFromBoardId(boardId) > getTimestampFromBoardId(that.getBoardId())) {
            return 1;
        } else if (getTimestampFromBoardId(boardId) < getTimestampFromBoardId(that.getBoardId())) {
            return -1;
        }
        //验证boardindex
        if (FileInfo.decodeIndexFromBoardId(boardId) > FileInfo.decodeIndexFromBoardId(that.getBoardId())) {
            return 1;
        } else if (FileInfo.decodeIndexFromBoardId(boardId) < FileInfo.decodeIndexFromBoardId(that.getBoardId())) {
            return -1;
        }

        return 0;
    }


    /**
     * Empties the URL rather than nulling it, so callers of getBackgroundUrl still receive a
     * string. FileInfo.clear uses this to keep the default page while dropping its background.
     */
    public void clearBackgroundUrl() {
        this.backgroundUrl = "";
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, matching hashCode, so changing the background or fill mode
        // never changes how collections match this page.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof  BoardInfo)) {
            return false;
        }

        BoardInfo that = (BoardInfo) obj;

        return this.boardId.equals(that.boardId);
    }

    @Override
    public int hashCode() {
        return this.boardId.hashCode();
    }

    @Override
    public String toString() {
        return "BoardInfo{" +
                "boardId='" + boardId + '\'' +
                ", backroundUrl='" + backgroundUrl + '\'' +
                ", fillMode=" + fillMode +
                '}';
    }
}
