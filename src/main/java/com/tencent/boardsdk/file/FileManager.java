/*
 * Keeps every known FileInfo in a concurrent map keyed by fid, plus the file currently shown, and
 * routes page operations by the fid read from the end of each board id. The default whiteboard is
 * created at construction and again by releaseAllFileInfo, and deleteFile keeps it in the map, so
 * currentFile can fall back to it. getFileInfo creates missing files on demand. Adding, deleting,
 * switching to or looking up a page for an unknown fid therefore registers an empty file.
 */
package com.tencent.boardsdk.file;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * - FileManager 类作为 FileInfo 工厂类提供以下功能：
 * 1、创建/修改/删除文件功能
 * 2、向所有文件插入/添加/删除板子功能
 * 3、切换当前白板所指向文件接口， 会返回目标的 BoardInfo
 */
public class FileManager {
    private static final String DEFAULT_NAME = "普通白板";
    private static final String TAG = "FileManager";
    Map<String, FileInfo> fileInfoMap;
    private FileInfo currentFile;

    public FileManager() {
        fileInfoMap = new ConcurrentHashMap<>();
        initDefaultBoard();
    }


    private void initDefaultBoard() {
        currentFile = new FileInfo<>(FileInfo.DEFAULT_FID);
        currentFile.setFileName(DEFAULT_NAME);
        fileInfoMap.put(FileInfo.DEFAULT_FID, currentFile);
    }

    public void addPage(String boardid) {
        // The bare default id is skipped because that page already exists. Other ids go to the
        // file named by their trailing fid, which is created if unknown, and are appended
        // unsorted.
        if (boardid.equals(FileInfo.DEFAULT_BID)) {
            return;
        }
        String fid = FileInfo.getFidInfoFromBoardId(boardid);
        //对方房间号的白板信息
        FileInfo fileInfo = getFileInfo(fid);
        //对端房间号的切页信息添加boardid布局信息
        fileInfo.addPage(boardid);
    }

    public void addPages(List<String> boardids) {
        for (String boardid : boardids) {
            addPage(boardid);
        }
        // Sorts every file once after the whole batch instead of after each page.
        flush();
    }

    /**
     * 删除文件列表
     * @return 返回删除fid后本地的board id
     */
    public String deleteFiles(List<String> fids) {
        if (fids == null || fids.isEmpty()) {
            return "";
        }
        for (String fid : fids) {
            deleteFile(fid);
        }
        // After all deletions this is the default board's current id whenever the current file was
        // among those deleted. An empty or null list returns "" instead.
        return currentFile.getCurrentBoardId();
    }

    private String deleteFile(String fid) {
        if (TextUtils.isEmpty(fid)) {
            Logger.e(TAG, "invalid fid::" + fid);
            return "";
        }
        FileInfo fileInfo = fileInfoMap.get(fid);
        if (fileInfo == null) {
            Logger.e(TAG, "unknown fid::" + fid);
            return currentFile.getCurrentBoardId();
        }
        // Deleting the default fid only resets it to its single blank page. Other fids are also
        // removed from the map and, if current, replaced by the default file.
        fileInfo.clear();
        if (!fid.equals(FileInfo.DEFAULT_FID)) {
            fileInfoMap.remove(fid);
            if (fid.equals(currentFile.getFid())) {
                currentFile = fileInfoMap.get(FileInfo.DEFAULT_FID);
            }
        }
        return currentFile.getCurrentBoardId();
    }

    public void deletePage(String boardId) {
        // Skipping the bare default id keeps the default page from ever being removed through this
        // path.
        if (boardId.equals(FileInfo.DEFAULT_BID)) {
            return;
        }
        String fid = FileInfo.getFidInfoFromBoardId(boardId);
        FileInfo fileInfo = getFileInfo(fid);
        fileInfo.deletePage(boardId);
        Log.i(TAG, "deletePage: boardId: " + boardId + ", fileInfo: " + getFileInfo(fid).toString());
    }

    public void flush() {
        for (Map.Entry<String, FileInfo> entry : fileInfoMap.entrySet()) {
            entry.getValue().flush();
        }
    }

    /**
     * 文档切页
     */
    public BoardInfo switchPage(String toBoardId) {
        // Acts on the current file only; an id from another file would be added to it as a new
        // page, so switchToBoardId is the route for cross-file ids.
        return currentFile.switchPage(toBoardId);
    }

    /**
     * 获取fid对应的FileInfo对象，不存在则创建
     */
    public FileInfo getFileInfo(String fid) {
        // An unknown fid gets an empty FileInfo with a fresh seq, and that FileInfo stays in the
        // map.
        if (fileInfoMap.get(fid) == null) {
            fileInfoMap.put(fid, new FileInfo<>(fid));
        }
        return fileInfoMap.get(fid);
    }

    public List<FileInfo> getAllFileInfo() {
        // Returns a new list of the values, so later map changes do not alter it; the FileInfo
        // objects themselves are shared.
        return new ArrayList<>(fileInfoMap.values());
    }

    /**
     * 获取板子背景信息
     */
    public BoardInfo getBackgroundInfoByBoardId(String boardid) {
        String fid = FileInfo.getFidInfoFromBoardId(boardid);
        if (TextUtils.isEmpty(fid)) {
            return null;
        }
        // The file is created if absent even though the page lookup on it then returns null.
        FileInfo fileInfo = getFileInfo(fid);
        BoardInfo boardInfo = fileInfo.getBoardInfoByBoardId(boardid);
        if (boardInfo != null) {
            return boardInfo;
        }
        return null;
    }

    public String getBackgroundUrlByBoardId(String boardid) {
        String fid = FileInfo.getFidInfoFromBoardId(boardid);
        if (TextUtils.isEmpty(fid)) {
            return null;
        }
        BoardInfo boardInfo = getBackgroundInfoByBoardId(boardid);
        if (boardInfo != null) {
            return boardInfo.getBackgroundUrl();
        }
        return null;
    }



    public FileInfo getCurrentFile() {
        return currentFile;
    }

    public BoardInfo nextPage() {
        return currentFile.nextPage();
    }

    public BoardInfo prePage() {
        return currentFile.prePage();
    }

    public void releaseAllFileInfo() {
        // Recreating the default board right after clearing also resets currentFile, so it never
        // refers to a dropped file.
        fileInfoMap.clear();
        initDefaultBoard();
    }

    /**
     * 切换到boardid所在文件，调用切页操作
     */
    public BoardInfo switchToBoardId(String boardid) {
        String fid = FileInfo.getFidInfoFromBoardId(boardid);
        // Switching the current file first makes FileInfo.switchPage run on the file that owns the
        // id.
        if (!currentFile.getFid().equals(fid)) {
            swithFile(fid);
        }
        return switchPage(boardid);
    }

    /**
     * 切换当前文件
     * @return 返回从指定文件获取当前应该展示的boardinfo
     */
    public BoardInfo swithFile(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return null;
        }
        // Returns the new file's current page, or null when that file has no pages.
        currentFile = getFileInfo(fid);
        Log.i(TAG, "swithFile: " + fid);
        return currentFile.getCurrentBoardInfo();
    }



}
