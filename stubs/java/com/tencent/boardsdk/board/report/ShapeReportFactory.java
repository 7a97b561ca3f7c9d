// Stand-in for the Board SDK's internal ShapeReportFactory (SDK class missing from the tree; one-letter member as WhiteboardEvent calls it): the record entry for a shape.
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.e.ShapeData;

public class ShapeReportFactory {
    /** A report for a line, rect, circle or text shape; null for other shapes. */
    public static BoardReport a(ShapeData shape) {
        if (shape == null) {
            return null;
        }
        switch (shape.toJson().optString("type")) {
            case "line":
                return new LinePatternReport();
            case "rect":
                return new RectanglePatternReport();
            case "circle":
                return new CircleReport();
            case "text":
                return new TextReport();
            default:
                return null;
        }
    }
}
