// Stand-in for the Board SDK's internal FileInfoReport (SDK class missing from the tree): the record entry describing a document file.
package com.tencent.boardsdk.board.report;

public class FileInfoReport extends BoardReport {
    private String fid;
    private String fileName;
    private String fileNetUrl;
    private int totalPages;
    private int currentPageIndex;

    public FileInfoReport(long seq) {
        super("fileInfo", seq, System.currentTimeMillis(), null);
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNetUrl() {
        return fileNetUrl;
    }

    public void setFileNetUrl(String fileNetUrl) {
        this.fileNetUrl = fileNetUrl;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }
}
