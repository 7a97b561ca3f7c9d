// Stand-in for the Board SDK's internal ImageReport (SDK class missing from the tree; one-letter member as WhiteboardEvent calls it): a page background set or removed.
package com.tencent.boardsdk.board.report;

public class ImageReport extends BoardReport {
    public ImageReport() {
        super("image", BoardReport.i(), System.currentTimeMillis(), null);
    }

    /** The image URL ("" when removed). */
    public String d() {
        return payload.optString("url");
    }
}
