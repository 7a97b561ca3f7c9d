/*
 * Models one whiteboard event: an operator, a board id and an ordered list of drawing actions,
 * which can be serialized to JSON, rebuilt from JSON, or turned into report objects. JSON parsing
 * goes through initFromJsonData, which uses createAction to map each numeric action code to an
 * action class and lets that action read its own fields. buildReportData walks the actions in list
 * order and emits one or more BoardReport objects per action, sending a ReportEvent to
 * ReportManager for most kinds. Freehand strokes are built across several actions through a static
 * LineReport shared by all instances, so the order of START, MOVE and END actions matters.
 */
package com.tencent.boardsdk.board;

import android.util.Log;

import com.tencent.boardsdk.board.a.ActionType;
import com.tencent.boardsdk.board.a.AddSvgAction;
import com.tencent.boardsdk.board.a.BgColorAction;
import com.tencent.boardsdk.board.a.BoardAction;
import com.tencent.boardsdk.board.a.CancelBgAction;
import com.tencent.boardsdk.board.a.CircleAction;
import com.tencent.boardsdk.board.a.ClearAction;
import com.tencent.boardsdk.board.a.ClearDrawAction;
import com.tencent.boardsdk.board.a.DisplayAction;
import com.tencent.boardsdk.board.a.DragAction;
import com.tencent.boardsdk.board.a.ImageAction;
import com.tencent.boardsdk.board.a.ImageItemAction;
import com.tencent.boardsdk.board.a.LineAction;
import com.tencent.boardsdk.board.a.MoveAction;
import com.tencent.boardsdk.board.a.PageCtrlAction;
import com.tencent.boardsdk.board.a.PenAction;
import com.tencent.boardsdk.board.a.RectangleAction;
import com.tencent.boardsdk.board.a.ShapeMoveAction;
import com.tencent.boardsdk.board.a.StartAction;
import com.tencent.boardsdk.board.a.SwitchAction;
import com.tencent.boardsdk.board.a.TextAction;
import com.tencent.boardsdk.board.a.UpdateBgAction;
import com.tencent.boardsdk.board.e.ShapeData;
import com.tencent.boardsdk.board.report.BgReport;
import com.tencent.boardsdk.board.report.BoardReport;
import com.tencent.boardsdk.board.report.CircleReport;
import com.tencent.boardsdk.board.report.ClearDrawReport;
import com.tencent.boardsdk.board.report.DisplayReport;
import com.tencent.boardsdk.board.report.DragReport;
import com.tencent.boardsdk.board.report.GlobalBgReport;
import com.tencent.boardsdk.board.report.ImageReport;
import com.tencent.boardsdk.board.report.LinePatternReport;
import com.tencent.boardsdk.board.report.LineReport;
import com.tencent.boardsdk.board.report.PageReport;
import com.tencent.boardsdk.board.report.PointReport;
import com.tencent.boardsdk.board.report.RectanglePatternReport;
import com.tencent.boardsdk.board.report.ShapeReportFactory;
import com.tencent.boardsdk.board.report.TextReport;
import com.tencent.boardsdk.board.report.a.ReportEvent;
import com.tencent.boardsdk.board.report.a.ReportManager;
import com.tencent.boardsdk.log.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is filled either by addAction calls or by initFromJsonData, and then read by
 * buildJsonData or buildReportData.
 */
public class WhiteboardEvent {
    private static final String TAG = "WhiteboardEvent";

    /**
     * Static, so a stroke opened by a START in one event can be continued and closed by MOVE and
     * END actions in a later event, on any instance. A second START before an END replaces the
     * unfinished report, and its points are not reported.
     */
    private static LineReport currentLineReport;
    private static int sequence;
    /**
     * 操作者的id号
     */
    private String operator;
    /**
     * Written to JSON and passed to parsed actions, but buildConfData does not use it for report
     * board ids.
     */
    private String boardId;
    /**
     *包含的所有动作
     */
    private List<BoardAction> actions;

    /**
     * Falls back to the board id "#DEFAULT" when none is given. The action list starts empty.
     */
    public WhiteboardEvent(String id) {
        operator = id;
        boardId = "#DEFAULT";
        actions = new LinkedList<>();
    }

    public WhiteboardEvent(String id, String boardId) {
        this.operator = id;
        this.boardId = boardId;
        actions = new LinkedList<>();
    }

    /* 根据动作代码创建对应的动作，未知代码返回null */
    private BoardAction createAction(JSONObject jsonObject) throws JSONException {
        BoardAction boardAction = null;
        // getInt throws JSONException when "action" is missing or not numeric. A code with no
        // case, for example 4, leaves boardAction null.
        switch (jsonObject.getInt("action")) {
            case 1:
                boardAction = new StartAction();
                break;
            case 2:
                boardAction = new SwitchAction();
                break;
            case 3:
                boardAction = new PenAction();
                break;
            case 101:
                boardAction = new LineAction();
                break;
            case 102:
                boardAction = new RectangleAction();
                break;
            case 103:
                boardAction = new CircleAction();
                break;
            case 201:
                boardAction = new UpdateBgAction();
                break;
            case 6:
                boardAction = new ClearDrawAction();
                break;

            case 7:
                boardAction = new ClearAction();
                break;
            case 8:
                boardAction = new AddSvgAction();
                break;
            case 10:
                boardAction = new ImageAction();
                break;
            case 11:
                boardAction = new ImageItemAction();
                break;
            case 13:
                boardAction = new TextAction();
                break;
            case 203:
                boardAction = new BgColorAction();
                break;
            case 301:
                boardAction = new DragAction();
                break;
            case 202:
                boardAction = new CancelBgAction();
                break;
            case 12:
                boardAction = new DisplayAction();
                break;
            case 9:
                boardAction = new ShapeMoveAction();
                break;
            case 401:
                boardAction = new PageCtrlAction();
                break;
        }
        // Only a recognised action parses the rest of its own JSON object. For {"action":103} a
        // CircleAction is created and then handed the whole object.
        if (boardAction != null) {
            boardAction.a(jsonObject);
        }
        return boardAction;
    }

    /**
     * Produces reports in the same order as the actions. Whenever a stroke is still open, START,
     * MOVE and MOVE give no report, and a later END adds one LineReport holding all four points.
     */
    private List<BoardReport> buildConfData() {
        List<BoardReport> reportList = new LinkedList<>();
        for (BoardAction action : actions) {
            // Every action except MOVE is logged, so each intermediate stroke point stays out of
            // the log.
            if (action.b() != ActionType.MOVE) {
                Logger.i(TAG, "generateConfData->action: " + action.toString());
            }
            // This local shadows the boardId field. Reports are tagged with the manager's current
            // whiteboard id, not with the id stored in this event.
            final String boardId = WhiteboardManager.getInstance().getCurrentWhiteboardId();
            final String userId = WhiteboardManager.getInstance().getConfig().getUserId();
            long timestamp = action.a();
            switch (action.b()) {
                case START:
                    StartAction start = (StartAction) action;
                    // Opens a new stroke in the shared static report and records the START
                    // position as its first point.
                    currentLineReport = new LineReport(BoardReport.i(), start.g(),
                            boardId, operator, start.g(),
                            start.p(), start.q(), start.o(), false);
                    currentLineReport.a(new PointReport(start.a(), start.m(), start.n()));
                    break;
                case MOVE:
                    MoveAction move = (MoveAction) action;
                    // A MOVE with no open stroke, for example after the END was already handled,
                    // is only logged and dropped.
                    if (currentLineReport != null) {
                        currentLineReport.a(new PointReport(move.a(), move.m(), move.n()));
                        currentLineReport.b(move.g());
                    } else {
                        Log.w(TAG, "generateConfData->ignore unexpect MOVE action");
                    }
                    break;
                case END:
                    MoveAction end = (MoveAction) action;
                    if (currentLineReport != null) {
                        currentLineReport.a(new PointReport(end.a(), end.m(), end.n()));
                        currentLineReport.b(end.g());
                        reportList.add(currentLineReport);
                        // Clearing the shared report closes the stroke, so the next MOVE or END
                        // needs a fresh START.
                        currentLineReport = null;
                        ReportManager.a().a(new ReportEvent<>("add_line", 0).c(boardId)
                                .g(userId).b(timestamp));
                    } else {
                        Log.w(TAG, "generateConfData->ignore unexpect END action");
                    }
                    break;
                case DISPLAY:
                    // Reports the action as it is and retags it with the current board id.
                    reportList.add(new DisplayReport().a(action).e(boardId));
                    ReportManager.a().a(new ReportEvent<>("display_line", 0).c(boardId)
                            .g(userId).b(timestamp));
                    break;
                case DRAG:
                    DragAction drag = (DragAction) action;
                    reportList.add(new DragReport(BoardReport.i(), drag.g(), boardId,
                            (int) drag.m(), (int) drag.n(), (int) drag.l()));
                    break;
                case CLEAR:
                    // The constructor receives a new value from BoardReport.i() along with
                    // action.j(), and the result is sent as a "clean" event.
                    reportList.add(new BoardReport("clean", BoardReport.i(), action.j(), boardId));
                    ReportManager.a().a(new ReportEvent<>("clean", 0).c(boardId)
                            .g(userId).b(timestamp));
                    break;
                case CLEAR_DRAW:
                // Both clear kinds build the same ClearDrawReport and the same "clean_draws"
                // event.
                case CLEAR_GROUP_DRAW:
                    ClearDrawReport clearDrawReport = new ClearDrawReport(BoardReport.i(), action.j(), boardId);
                    clearDrawReport.a(action);
                    reportList.add(clearDrawReport);
                    ReportManager.a().a(new ReportEvent<>("clean_draws", 0).c(boardId)
                            .g(userId).b(timestamp));
                    break;
                // The line, rectangle and circle branches follow one pattern: fill the report from
                // the action, set the current board id and this event's operator, then send a
                // matching "add_pattern_*" event.
                case LINE: {
                    LinePatternReport linePatternReport = new LinePatternReport();
                    linePatternReport.a(action);
                    linePatternReport.e(boardId);
                    linePatternReport.d(operator);
                    reportList.add(linePatternReport);
                    ReportManager.a().a(new ReportEvent<>("add_pattern_line", 0).c(boardId)
                                    .g(userId).b(timestamp)
                    );
                }
                break;
                case RECTANGLE: {
                    RectanglePatternReport rectanglePatternReport = new RectanglePatternReport();
                    rectanglePatternReport.a(action);
                    rectanglePatternReport.e(boardId);
                    rectanglePatternReport.d(operator);
                    reportList.add(rectanglePatternReport);
                    ReportManager.a().a(new ReportEvent<>("add_pattern_rectangle", 0).c(boardId)
                                    .g(userId).b(timestamp)
                    );
                }
                break;
                case CIRCLE: {
                    CircleReport circleReport = new CircleReport();
                    circleReport.a(action);
                    circleReport.e(boardId);
                    circleReport.d(operator);
                    reportList.add(circleReport);
                    ReportManager.a().a(new ReportEvent<>("add_pattern_circle", 0).c(boardId)
                                    .g(userId).b(timestamp)
                    );
                }
                break;
                case UPDATE_BG:
                // Setting and cancelling a background both use ImageReport. The event carries
                // imageReport.d() instead of a user id and timestamp.
                case CANCEL_BG:
                    ImageReport imageReport = new ImageReport();
                    imageReport.a(action);
                    imageReport.e(boardId);
                    reportList.add(imageReport);
                    ReportManager.a().a(new ReportEvent<>("image", 0).c(boardId)
                            .f(imageReport.d()));
                    break;
                case TEXT:
                    TextReport textReport = new TextReport();
                    textReport.a(action);
                    textReport.e(boardId);
                    // Unlike the shape branches, the text report gets its second value from the
                    // action rather than from this event's operator. The cast to TextAction holds
                    // because only TEXT reaches this branch.
                    textReport.d(action.c());
                    reportList.add(textReport);
                    ReportManager.a().a(new ReportEvent("add_text", 0).c(boardId)
                            .c(((TextAction) action).t()));
                    break;
                case PAGE_CTRL:
                    PageCtrlAction pageCtrlAction = (PageCtrlAction) action;
                    // A page action always yields a "switchBoard" report stamped with the
                    // manager's current timestamp.
                    reportList.add(new PageReport("switchBoard", timestamp, currentTimestamp(), boardId));
                    ReportManager.a().a(new ReportEvent("switch_board", 0).c(boardId)
                            .d(pageCtrlAction.l())
                            .g(userId).b(timestamp));
                    // A "deleteBoards" report is added only when the action's m() list is
                    // non-empty. Its entries are copied into the report's d() list.
                    if (pageCtrlAction.m().size() > 0) {
                        PageReport report = new PageReport("deleteBoards", timestamp, currentTimestamp(), boardId);
                        report.d().addAll(pageCtrlAction.m());
                        reportList.add(report);
                    }
                    break;
                case SHAPE_MOVE:
                    // One shape-move action can expand into several reports, one for each shape it
                    // carries.
                    addShapeReports(reportList, boardId, (ShapeMoveAction) action);
                    break;
                case BG_COLOR:
                    BgColorAction bgColorAction = (BgColorAction) action;
                    BoardReport bgReport;
                    // When m() is true a GlobalBgReport and a "set_global_bg" event are produced.
                    // Otherwise a per-board BgReport is built from f() and l(), with a
                    // "set_board_bg" event.
                    if (bgColorAction.m()) {
                        bgReport = new GlobalBgReport(BoardReport.i(), currentTimestamp(), bgColorAction.l());
                        ReportManager.a().a(new ReportEvent<>("set_global_bg", 0).c(boardId)
                                .a(String.valueOf(bgColorAction.l()))
                                .c(bgColorAction.l())
                        );
                    } else {
                        bgReport = new BgReport(BoardReport.i(), currentTimestamp(), bgColorAction.f(),
                                bgColorAction.l());
                        ReportManager.a().a(new ReportEvent<>("set_board_bg", 0)
                                .c(boardId)
                                .c(bgColorAction.l())
                        );
                    }
                    reportList.add(bgReport);
                    break;
                // Action kinds not handled here are only logged and produce no report, for example
                // START-less kinds such as SWITCH or PEN.
                default:
                    Log.w(TAG, "buildReportData:: not support action type" + action.b());
            }
        }
        return reportList;
    }

    /**
     * ShapeReportFactory picks a report class for each ShapeData. Shapes it returns null for are
     * skipped. Each kept report is filled from its shape, tagged with the current board id, and
     * given shapeData.w().
     */
    private void addShapeReports(List<BoardReport> reportList, String boardId, ShapeMoveAction action) {
        for (ShapeData shapeData : action.m()) {
            BoardReport report = ShapeReportFactory.a(shapeData);
            if (report != null) {
                report.a(shapeData).e(boardId);
                report.e(boardId);
                report.d(shapeData.w());
                reportList.add(report);
            }
        }
    }

    /**
     * Time comes from the WhiteboardManager singleton, not the device clock, so page and
     * background reports share its time base.
     */
    private long currentTimestamp() {
        return WhiteboardManager.getInstance().getTimestamp();
    }

    /**
     * Appends at the end. Report order and JSON order follow insertion order.
     */
    public void addAction(BoardAction action) {
        actions.add(action);
    }

    /**
     * 创建json格式的数据
     */
    public JSONObject buildJsonData() throws JSONException {
        // Writes the "boardId", "operator" and "actions" keys that initFromJsonData reads back.
        // Each action is serialized by its own i() in list order.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("boardId",boardId);
        jsonObject.put("operator",operator);
        JSONArray jsonArray = new JSONArray();
        // 加入动作到上传数据中
        for (BoardAction action : actions) {
            jsonArray.put(action.i());
        }
        jsonObject.put("actions",jsonArray);
        return jsonObject;
    }

    /**
     * Each call runs the conversion again and also sends ReportManager events again, so calling it
     * twice for one event reports twice.
     */
    public List<BoardReport> buildReportData() {
        return buildConfData();
    }

    /**
     * Returns the live internal list, so changes by callers affect later JSON and report output.
     */
    public List<BoardAction> getActions() {
        return actions;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getOperator() {
        return operator;
    }
    /**
     * 获取json的基本信息，及包含在json中的所有action的基本操作
     */
    public void initFromJsonData(JSONObject jsonObject) throws JSONException {
        // Returns without change only when both keys are absent. If just one of them is present,
        // the matching getString call below throws JSONException.
        if (!jsonObject.has("operator") && !jsonObject.has("boardId")) {
            return;
        }
        operator = jsonObject.getString("operator");
        boardId = jsonObject.getString("boardId");
        // getJSONArray throws JSONException when "actions" is missing, so an object with an
        // operator and board id but no action array fails here.
        JSONArray actionArray = jsonObject.getJSONArray("actions");
        if (actionArray == null) {
            Log.e(TAG, "no action array");
            return;
        }
        // Parsed actions are appended after any already in the list. Unknown codes are skipped
        // silently, and each kept action is passed this event's operator and board id.
        for (int i = 0; i < actionArray.length(); ++i) {
            BoardAction action = createAction(actionArray.getJSONObject(i));
            if (action != null) {
                action.a(operator);
                action.b(boardId);
                actions.add(action);
            }
        }
    }

    /**
     *  以下为set方法
     */
    public void setBoardId(String boardId) {
        // Changes only the id used in JSON output. Actions already added keep whatever board id
        // they were given.
        this.boardId = boardId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
