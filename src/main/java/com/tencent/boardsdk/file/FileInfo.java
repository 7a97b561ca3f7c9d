/*
 * Tracks one file's whiteboard pages as a synchronized list of BoardInfo plus a current page
 * index, and derives the file's preview image URLs. Pages enter through setTotalPages, which
 * generates one id per page from the current time and a 1-based index. They can also arrive from
 * elsewhere through addPage, updatePageBackground and switchPage. flush, switchPage and
 * setTotalPages re-sort with BoardInfo's ordering. The fid "#DEFAULT" marks the plain whiteboard,
 * which starts with one page, keeps it through clear and never gets generated pages. setFileNetUrl
 * has to run before setTotalPages, because the generated preview URLs are built from the base it
 * derives.
 */
package com.tencent.boardsdk.file;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.board.report.BoardReport;
import com.tencent.boardsdk.board.report.FileInfoReport;
import com.tencent.boardsdk.cache.CacheManager;
import com.tencent.boardsdk.config.FillMode;
import com.tencent.boardsdk.log.Logger;
import com.tencent.boardsdk.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * - FileInfo 类提供： </br>
 * 创建、更新、查询 文件活动信息</br>
 *
 */
public class FileInfo<Self extends FileInfo<Self>> {

    private static final String TAG = "FileInfo";
    public static final String DEFAULT_BID = "#DEFAULT";
    public static final String DEFAULT_FID = "#DEFAULT";
    /**
     * Taken from BoardReport.generateSeq unless given, and carried into and out of FileInfoReport.
     */
    protected long seq;
    //文件fid
    protected String fid;
    private static final String PATTERN = "(?<=http://).*(?=.cos)";
    static Pattern pattern = Pattern.compile(PATTERN);
    //存储地址
    protected String fileNetUrl;
    //存储地址，用于拼接预览图地址
    protected String filePreviewBaseUrl;
    //文件名
    protected String fileName;
    //文件本地存储路径
    protected String filePath;
    //当前指向的页面
    protected int currentPageIndex;
    //当前文件信息
    List<BoardInfo> boardInfos = Collections.synchronizedList(new LinkedList<BoardInfo>());
    /**
     * Positions in boardInfos are 0-based and are what currentPageIndex and every index parameter
     * refer to, while generated ids carry 1-based page numbers.
     */
    BoardInfoComparator boardInfoCompator = new BoardInfoComparator();

    /**
     * Only the default whiteboard gets a page here; other files stay empty until setTotalPages
     * runs or page ids arrive.
     */
    public FileInfo(long seq, String fid) {
        this.seq = seq;
        this.fid = fid;
        pattern = Pattern.compile(PATTERN);
        currentPageIndex = 0;
        if (this.fid.equals(DEFAULT_FID)) {
            boardInfos.add(new BoardInfo(DEFAULT_BID, "", FillMode.FILL_DEFAULT.getValue()));
        }
    }
    public FileInfo(String fid) {
        this(BoardReport.generateSeq(), fid);
    }
    /**
     * 获取当前板子序号
     */
    public int getCurrentPageIndex() {
        // Clamps the stored index into the list. Past the end becomes the last page. A negative
        // index becomes 0. With no pages, a
        // non-negative index becomes -1.
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        } else if (currentPageIndex < 0) {
            if (!fid.equals(DEFAULT_FID)) {
                if (currentPageIndex < 1) {
                    currentPageIndex = 0;
                }
            } else {
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                }
            }
        }
        return currentPageIndex;
    }

    /**
     * 获取文件fid
     */
    public String getFid() {
        return fid;
    }

    /**
     * 获取文件网络路径
     */
    public String getFileNetUrl() {
        return fileNetUrl;
    }

    /**
     * 获取文件名称
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 获取文件的存储路径
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 获取当前板子的预览图
     */
    public String getCurrentPreviewUrl() {
        // Passes the raw field rather than getCurrentPageIndex(); getPreviewUrl clamps it anyway.
        return getPreviewUrl(currentPageIndex);
    }

    /**
     * 获取 BoardInfo
     */
    public List<BoardInfo> getBoardInfos() {
        // Returns the live list, so changes made by the caller change this file's pages.
        return boardInfos;
    }

    /**
     * 设置文件fid
     */
    public Self setFid(String fid) {
        this.fid = fid;
        return (Self) (this);
    }

    /**
     * 文件名称
     */
    public Self setFileName(String fileName) {
        this.fileName = fileName;
        return (Self) this;
    }

    /**
     * 设置文件的网络地址，并据此生成预览图基础地址和文件名
     */
    public Self setFileNetUrl(String fileUrl) {
        this.fileNetUrl = fileUrl;
        Matcher matcher = pattern.matcher(fileUrl == null ? "" : fileUrl);
        String result = "";
        if (matcher.find()) {
            result = matcher.group();
        }
        if (!TextUtils.isEmpty(result)) {
            Logger.i(TAG, "setFileNetUrl: " + result);
            int index = result.lastIndexOf("-");
            String bucketName = result.substring(0, index);
            String appId = result.substring(index + 1);
            // Only that exact region text is rewritten; with any other region the host stays as it
            // is and only the name is re-encoded.
            filePreviewBaseUrl = fileNetUrl.replace(String.format(Locale.getDefault(), "%s-%s.cos.%s", bucketName, appId, "ap-shanghai"), String.format(Locale.getDefault(), "%s-%s.preview", bucketName, appId));
            try {
                String realFileName = FileUtils.getFileName(filePreviewBaseUrl);
                filePreviewBaseUrl = filePreviewBaseUrl.substring(0, filePreviewBaseUrl.lastIndexOf("/"));
                // The segment after the last "/" is replaced by FileUtils.getFileName's result,
                // URL-encoded. URLEncoder writes spaces as "+", and the replaceAll turns those
                // into "%20".
                filePreviewBaseUrl += "/" + URLEncoder.encode(realFileName, "utf-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                Logger.e(TAG, "unsupported encoding");
            }
            // Overwrites any earlier setFileName or reported name with the raw URL's last path
            // segment, but only when the host matched.
            this.fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
            Logger.i(TAG, "setFileNetUrl: " + toString());
        }
        return (Self) this;
    }

    /**
     * 文件的存储路径
     */
    public Self setFilePath(String filePath) {
        this.filePath = filePath;
        return (Self) this;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * fid生成boardid
     */
    private String boardIdGenerator(String fid, int index) {
        // Builds "android_<userId>_<millis>_<index>_<fid>", the layout that the static parsers and
        // BoardInfo read from the end: fid last, index second-to-last, timestamp third-to-last.
        // Ids made within the same millisecond tie on timestamp and are ordered by index.
        long uuid = System.currentTimeMillis();
        return String.format(Locale.getDefault(), "%s_%s_%s_%d_%s", "android", WhiteboardManager.getInstance().getConfig().getUserId(), uuid, index, fid);
    }

    /**
     * boardid 解析页码
     */
    public static int decodeIndexFromBoardId(String boardId) {
        // Reads the second-to-last underscore field, so "android_u1_1000_3_f9" gives 3 and the
        // bare default id gives 0. A non-numeric field throws NumberFormatException, and other ids
        // with no underscore throw IllegalArgumentException.
        if (boardId.endsWith(DEFAULT_FID)) {
            if (boardId.equals(DEFAULT_FID)) {
                return 0;
            }
            String[] spilt = boardId.split("_");
            return Integer.valueOf(spilt[spilt.length - 2]);
        }
        String[] spilt = boardId.split("_");
        if (spilt.length >= 2) {
            return Integer.valueOf(spilt[spilt.length - 2]);
        }
        throw new IllegalArgumentException("invalid boardid");
    }

    /**
     * 页码生成预览图地址
     */
    public String getPreviewUrlByIndex(int index) {
        // The page number is passed through as given, and updateCache numbers pages from 1.
        return String.format(Locale.getDefault(), "%s?cmd=doc_preview&of=pic&page=%d", filePreviewBaseUrl, index);
    }

    /**
     * 获取 boardid
     */
    public String getBoardIdByIndex(int index) {
        // Clamps into the list, so on a 5-page file index 7 reads position 4 and index -2 reads
        // position 0.
        if (index >= getTotalPages()) {
            index = getTotalPages() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return boardInfos.get(index).getBoardId();
    }

    /**
     * boardId 获取板子信息对象
     */
    public BoardInfo getBoardInfoByBoardId(String boardId) {
        // A linear scan that returns null when no page has this id; FileManager passes that null
        // on.
        for (BoardInfo boardInfo : boardInfos) {
            if (boardInfo.getBoardId().equals(boardId)) {
                return boardInfo;
            }
        }
        return null;
    }

    /**
     * fid 获取 boardIds
     */
    public List<String> getBoardIds() {
        List<String> boardIds = new LinkedList<>();
        for (BoardInfo boardInfo : boardInfos) {
            boardIds.add(boardInfo.getBoardId());
        }
        return boardIds;
    }

    /**
     * index 获取预览图URL地址
     */
    public String getPreviewUrl(int index) {
        if (index >= getTotalPages()) {
            index = getTotalPages() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return boardInfos.get(index).getBackgroundUrl();
    }


    /**
     * 从boardid解析fid
     */
    public static String getFidInfoFromBoardId(String boardid) {
        // Takes the text after the last underscore, so "android_u1_1000_3_f9" gives "f9". Any id
        // ending in "#DEFAULT", and any id without an underscore, maps to the default whiteboard.
        String fid;
        if (boardid.endsWith(DEFAULT_FID) || boardid.equals(DEFAULT_FID)) {
            fid = DEFAULT_FID;
        } else {
            String[] spilt = boardid.split("_");
            if (spilt.length > 1) {
                fid = spilt[spilt.length - 1];
            } else {
                fid = DEFAULT_FID;
            }
        }
        return fid;
    }

    /**
     * 按时间戳和页码排序列表
     */
    public void flush() {
        // Needed after addPage and updatePageBackground, which append without sorting;
        // FileManager.addPages calls it once after a batch.
        Collections.sort(boardInfos, boardInfoCompator);
    }

    /**
     * 使用真实的文件总页数，更新背景图链接，同时更新列表
     */
    public Self setTotalPages(int totalPages) {
        // A non-positive count is only logged, and updateCache then adds nothing. Pages are
        // appended to any already present, and each call generates new ids.
        if (totalPages <= 0) {
            Log.i(TAG, "setTotalPages: invalid totalPages::" + totalPages);
        }
        updateCache(fid, totalPages);
        return (Self) this;
    }

    /**
     * 添加白板页
     */
    public int addPage(String boardId) {
        if (TextUtils.isEmpty(boardId)) {
            Logger.e(TAG, "addPage: invalid boardid");
            return -1;
        }
        // The id's trailing fid must equal this file's, otherwise the call returns -1. A duplicate
        // returns 0 without changes. A new page goes to the end with no background until flush or
        // updatePageBackground.
        String targetFid = getFidInfoFromBoardId(boardId);
        if (TextUtils.isEmpty(targetFid) || !targetFid.equals(this.fid)) {
            Logger.e(TAG, "addPage: invalid fid: " + targetFid + " target fid :" + this.fid + " boardId: " + boardId);
            return -1;
        }
        //查看是否存在相同的boardid
        for (BoardInfo boardInfo : boardInfos) {
            //如果存在则直接返回
            if (boardId.equals(boardInfo.getBoardId())) {
                return 0;
            }
        }
        //无则直接添加
        boardInfos.add(new BoardInfo(boardId, "", FillMode.FILL_DEFAULT.getValue()));
        return 0;
    }

    /**
     * 删除白板页
     */
    public int deletePage(String boardId) {
        Log.i(TAG, "deletePage: " + boardId);
        if (TextUtils.isEmpty(boardId)) {
            Logger.e(TAG, "addPage: invalid boardid");
            return -1;
        }
        String targetFid = getFidInfoFromBoardId(boardId);
        if (TextUtils.isEmpty(targetFid) || !targetFid.equals(this.fid)) {
            Logger.e(TAG, "addPage: invalid fid: " + targetFid + " boardId: " + boardId);
            return -1;
        }
        // The current index is adjusted before removal. Deleting the current page or an earlier
        // one moves it back one page, and the index is then clamped into the list.
        for (BoardInfo boardInfo : boardInfos) {
            if (!boardId.equals(boardInfo.getBoardId())) {
                continue;
            }
            int index = boardInfos.indexOf(boardInfo);
            // Example: with pages [a, b, c] and current 2, deleting b at index 1 makes current 1,
            // which is still c after the removal. Deleting a single remaining page makes current
            // -1, then clamps it to 0, leaving an empty list.
            if (index <= currentPageIndex) {
                currentPageIndex--;
            }
            if (currentPageIndex >= getTotalPages()) {
                currentPageIndex = getTotalPages() - 1;
            } else if (currentPageIndex < 0) {
                currentPageIndex = 0;
            }
            boardInfos.remove(boardInfo);
            // Breaking right after the removal keeps the for-each from iterating on over the
            // modified list.
            break;
        }
        // Also returns 0 when no page had this id.
        return 0;
    }

    /**
     * 更新白板页背景地址和填充模式
     */
    public int updatePageBackground(String boardId, String previewUrl, int fillMode) {
        // Updates the first page with this id, or appends a new one at the end unsorted. Unlike
        // addPage, it does not check that the id's fid belongs to this file.
        boolean isContain = false;
        for (BoardInfo boardInfo : boardInfos) {
            if (boardInfo.getBoardId().equals(boardId)) {
                isContain = true;
                boardInfo.setBackgroundUrl(previewUrl);
                boardInfo.setFillMode(fillMode);
                break;
            }
        }
        if (!isContain) {
            boardInfos.add(new BoardInfo(boardId, previewUrl, fillMode));
        }
        return 0;
    }

    /**
     * 初始化从上报的file信息
     */
    public void initFromReportData(FileInfoReport report) {
        seq = report.getSeq();
        fid = report.getFid();
        fileName = report.getFileName();
        currentPageIndex = report.getCurrentPageIndex();
        // Runs last so the preview base comes from the reported URL; when that URL matches, it
        // also replaces the reported fileName. The page list is left as it is.
        setFileNetUrl(report.getFileNetUrl());
    }

    /**
     * 切页
     */
    public BoardInfo nextPage() {
        if (boardInfos.size() == 0) {
            return null;
        }
        // Stops at the last page instead of wrapping: on a 3-page file, index 2 stays 2 and that
        // page is returned again.
        currentPageIndex++;
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        }
        return boardInfos.get(currentPageIndex);
    }

    /**
     * 获取当前白板的boardId
     */
    public String getCurrentBoardId() {
        // Applies the same clamping as getCurrentPageIndex and stores the result before reading
        // the page.
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        } else if (currentPageIndex < 0) {
            if (!fid.equals(DEFAULT_FID)) {
                if (currentPageIndex < 1) {
                    currentPageIndex = 0;
                }
            } else {
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                }
            }
        }
        return boardInfos.get(currentPageIndex).getBoardId();
    }

    public BoardInfo getCurrentBoardInfo() {
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        } else if (currentPageIndex < 0) {
            if (fid.equals(DEFAULT_FID)) {
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                }
            } else if (currentPageIndex < 1) {
                currentPageIndex = 0;
            }
        }
        // The index is clamped first and the field keeps that value even when null is then
        // returned for an empty list.
        if (boardInfos.size() == 0) {
            return null;
        }
        // A single page is returned whatever the stored index.
        return (boardInfos.size() == 1) ? boardInfos.get(0) : boardInfos.get(currentPageIndex);
    }

    public BoardInfo prePage() {
        if (boardInfos.size() == 0) {
            return null;
        }
        // Stops at the first page instead of wrapping.
        currentPageIndex--;
        if (currentPageIndex < 0) {
            currentPageIndex = 0;
        }
        return boardInfos.get(currentPageIndex);
    }

    /**
     * 切页
     */
    public BoardInfo switchPage(String toBoardId) {

        boolean isContain = false;
        // A known id only moves the index to its position; the list is not re-sorted in that case.
        for (int i = 0; i < boardInfos.size(); i++) {
            if (boardInfos.get(i).getBoardId().equals(toBoardId)) {
                isContain = true;
                currentPageIndex = i;
                break;
            }
        }
        // An unknown id is added and the list re-sorted. The default whiteboard then points at its
        // last page. A document file points at the new page's position in the sorted list,
        // capped at the last page.
        if (!isContain) {
            boardInfos.add(new BoardInfo(toBoardId, "", FillMode.FILL_DEFAULT.getValue()));
            Collections.sort(boardInfos, boardInfoCompator);
            int index;
            if (fid.equals(DEFAULT_FID)){
                index = boardInfos.size() - 1;
            }else {
                index = getBoardIds().indexOf(toBoardId);
                if (index >= boardInfos.size()) {
                    index = boardInfos.size() - 1;
                }
            }
            currentPageIndex = index;
        }
        return boardInfos.get(currentPageIndex);

    }

    /**
     * 上报时构建file info
     */
    public BoardReport buildFileInfoReport() {
        // Copies the raw, unclamped currentPageIndex and the page count, but no page ids or
        // backgrounds. initFromReportData reads back seq, fid, name, index and URL.
        FileInfoReport report = new FileInfoReport(seq);
        report.setFid(fid);
        report.setFileName(fileName);
        report.setFileNetUrl(fileNetUrl);
        report.setTotalPages(getTotalPages());
        report.setCurrentPageIndex(currentPageIndex);
        return report;
    }

    /**
     * 获取总页数
     */
    public int getTotalPages() {
        return boardInfos.size();
    }

    /**
     * A raw Comparator that casts both arguments to BoardInfo; a null first argument compares as
     * equal, and every other pair goes to BoardInfo.compareTo.
     */
    private class BoardInfoComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareBoardInfos((BoardInfo)o1, (BoardInfo)o2);
        }

        public int compareBoardInfos(BoardInfo o1, BoardInfo o2) {
            if (o1 == null) {
                return 0;
            }
            return o1.compareTo(o2);
        }
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "seq=" + seq +
                ", fid='" + fid + '\'' +
                ", fileNetUrl='" + fileNetUrl + '\'' +
                ", filePreviewBaseUrl='" + filePreviewBaseUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", totalPages=" + getTotalPages() +
                ", currentPageIndex=" + currentPageIndex +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any FileInfo with the same fid is equal regardless of its pages or Self type, matching
        // hashCode.
        if (!(obj instanceof FileInfo)) {
            return false;
        }
        FileInfo that = (FileInfo) obj;
        return this.fid.equals(that.fid);
    }

    @Override
    public int hashCode() {
        return this.fid.hashCode();
    }

    /**
     * The default whiteboard keeps its first page with the background emptied, so later
     * default-board calls still find a page. This branch expects that list to be non-empty. Other
     * files end with no pages.
     */
    public void clear() {
        if (fid.equals(DEFAULT_FID)) {
            BoardInfo defaultUrl = boardInfos.get(0);
            boardInfos.clear();
            defaultUrl.clearBackgroundUrl();
            boardInfos.add(defaultUrl);
        } else {
            boardInfos.clear();
        }
        currentPageIndex = 0;
    }
    //更新表，并且添加缓存链接
    private void updateCache(String fid, int page) {
        // Example: page 3 appends ids ending "_1_<fid>", "_2_<fid>" and "_3_<fid>" with preview
        // URLs for page=1..3. It then sorts, and passes the URLs to CacheManager.cacheUrls with
        // 15000L.
        if (fid.equals(DEFAULT_FID)) {
            return;
        }
        ArrayList<String> previewUrls = new ArrayList<>();
        for (int i = 1; i <= page; i++) {
            String boardId = boardIdGenerator(fid, i);
            String previewUrl = getPreviewUrlByIndex(i);
            previewUrls.add(previewUrl);
            boardInfos.add(new BoardInfo(boardId, previewUrl));
        }
        Collections.sort(boardInfos, boardInfoCompator);
        CacheManager.getInstance().cacheUrls(previewUrls, 15000L);
    }
}
