// Stand-in for the Board SDK's WhiteboardManager (SDK class missing from the tree): boards, pages, drawings and undo/redo kept in memory for WhiteboardView.
package com.tencent.boardsdk.board;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.boardsdk.config.BoardConfig;
import com.tencent.boardsdk.config.FillMode;
import com.tencent.boardsdk.config.PaintType;
import com.tencent.boardsdk.file.BoardInfo;
import com.tencent.boardsdk.file.FileInfo;
import com.tencent.boardsdk.file.FileManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pages are kept by the SDK's own file model (FileManager / FileInfo): the default whiteboard
 * "#DEFAULT" plus sub boards made by createSubBoard. Each board keeps its strokes (drawn on a
 * WhiteboardView) with an undo/redo history; clearing drawings can be undone too.
 */
public class WhiteboardManager {
    private static final WhiteboardManager instance = new WhiteboardManager();

    private final BoardConfig config = new BoardConfig();
    private final FileManager fileManager = new FileManager();
    private final Map<String, Board> boards = new HashMap<>();
    private final Set<WhiteboardView> views = Collections.newSetFromMap(new WeakHashMap<WhiteboardView, Boolean>());
    private Handler mainHandler;

    /** One drawn stroke; points are x,y pairs relative to the board size (0..1). */
    static class Stroke {
        final PaintType type;
        final float[] points;

        Stroke(PaintType type, float[] points) {
            this.type = type;
            this.points = points;
        }
    }

    private static class Op {
        final Stroke added;            // a stroke drawn, or
        final List<Stroke> cleared;    // the strokes removed by a clear

        Op(Stroke added, List<Stroke> cleared) {
            this.added = added;
            this.cleared = cleared;
        }
    }

    private static class Board {
        final List<Stroke> strokes = new ArrayList<>();
        final Deque<Op> undo = new ArrayDeque<>();
        final Deque<Op> redo = new ArrayDeque<>();
    }

    public static WhiteboardManager getInstance() {
        return instance;
    }

    public BoardConfig getConfig() {
        return config;
    }

    /** Board clock (ms). */
    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public synchronized String getCurrentWhiteboardId() {
        return fileManager.getCurrentFile().getCurrentBoardId();
    }

    /** Background URL of a board ("" when none). */
    public synchronized String getBackgroundUrl(String boardId) {
        BoardInfo info = fileManager.getBackgroundInfoByBoardId(boardId);
        return info == null || info.getBackgroundUrl() == null ? "" : info.getBackgroundUrl();
    }

    /** Board ids of the current file, in page order. */
    public synchronized List<String> getBoardIds() {
        List<String> ids = new ArrayList<>();
        for (Object id : fileManager.getCurrentFile().getBoardIds()) {
            ids.add((String) id);
        }
        return ids;
    }

    /** Adds a page after the others in the current file, makes it current and gives its board id. */
    public String createSubBoard() {
        String id;
        synchronized (this) {
            FileInfo file = fileManager.getCurrentFile();
            int index = 0;
            for (Object existing : file.getBoardIds()) {
                index = Math.max(index, FileInfo.decodeIndexFromBoardId((String) existing));
            }
            long stamp = System.currentTimeMillis();
            do {
                id = String.format(Locale.US, "%s_%s_%d_%d_%s", "android", config.getUserId(), stamp++, index + 1, file.getFid());
            } while (file.getBoardInfoByBoardId(id) != null);
            fileManager.addPage(id);
            fileManager.flush();
            fileManager.switchToBoardId(id);
        }
        changed();
        return id;
    }

    /** Deletes the pages (the default board cannot be deleted: its drawings are cleared instead). */
    public void deleteBoardById(List<String> boardIds) {
        if (boardIds == null) {
            return;
        }
        synchronized (this) {
            for (String id : boardIds) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (FileInfo.DEFAULT_BID.equals(id)) {
                    clearBoard(id);
                    continue;
                }
                fileManager.deletePage(id);
                boards.remove(id);
            }
        }
        changed();
    }

    /** Goes one page back (stays on the first); gives the current board id. */
    public String prePage() {
        String id;
        synchronized (this) {
            fileManager.prePage();
            id = getCurrentWhiteboardId();
        }
        changed();
        return id;
    }

    /** Goes one page on (stays on the last); gives the current board id. */
    public String nextPage() {
        String id;
        synchronized (this) {
            fileManager.nextPage();
            id = getCurrentWhiteboardId();
        }
        changed();
        return id;
    }

    public void setPaintType(PaintType type) {
        config.setPaintType(type);
    }

    /** Takes back the last drawing step of the current board; false when there is none. */
    public boolean undo() {
        boolean done;
        synchronized (this) {
            Board b = board(getCurrentWhiteboardId());
            Op op = b.undo.poll();
            done = op != null;
            if (done) {
                if (op.added != null) {
                    b.strokes.remove(op.added);
                } else {
                    b.strokes.addAll(op.cleared);
                }
                b.redo.push(op);
            }
        }
        changed();
        return done;
    }

    /** Does again the last step taken back on the current board; false when there is none. */
    public boolean redo() {
        boolean done;
        synchronized (this) {
            Board b = board(getCurrentWhiteboardId());
            Op op = b.redo.poll();
            done = op != null;
            if (done) {
                if (op.added != null) {
                    b.strokes.add(op.added);
                } else {
                    b.strokes.removeAll(op.cleared);
                }
                b.undo.push(op);
            }
        }
        changed();
        return done;
    }

    /** Clears the drawings of the current board (can be undone). */
    public void clearDraws() {
        synchronized (this) {
            clearBoard(getCurrentWhiteboardId());
        }
        changed();
    }

    /** Clears the drawings (can be undone) and the background of the current board. */
    public void clear() {
        synchronized (this) {
            String id = getCurrentWhiteboardId();
            clearBoard(id);
            BoardInfo info = fileManager.getBackgroundInfoByBoardId(id);
            if (info != null) {
                info.clearBackgroundUrl();
            }
        }
        changed();
    }

    /** Clears the drawings of every board of the given files. */
    public void clearFileDraws(List<String> fids) {
        if (fids == null) {
            return;
        }
        synchronized (this) {
            for (FileInfo file : fileManager.getAllFileInfo()) {
                if (fids.contains(file.getFid())) {
                    for (Object id : file.getBoardIds()) {
                        clearBoard((String) id);
                    }
                }
            }
        }
        changed();
    }

    /** The fids of all files (the default whiteboard is "#DEFAULT"). */
    public synchronized List<String> getFidList() {
        List<String> fids = new ArrayList<>();
        for (FileInfo file : fileManager.getAllFileInfo()) {
            fids.add(file.getFid());
        }
        return fids;
    }

    /**
     * Sets the background picture of the current board (fit: scaled to fit); an empty url removes
     * it. callback gets the url on the main looper.
     */
    public void setBoardBackGround(final String url, Boolean fit, final IWbCallBack<String> callback) {
        synchronized (this) {
            String id = getCurrentWhiteboardId();
            if (TextUtils.isEmpty(url)) {
                BoardInfo info = fileManager.getBackgroundInfoByBoardId(id);
                if (info != null) {
                    info.clearBackgroundUrl();
                }
            } else {
                int mode = fit != null && fit ? FillMode.FILL_FIT.getValue() : FillMode.FILL_DEFAULT.getValue();
                fileManager.getCurrentFile().updatePageBackground(id, url, mode);
            }
        }
        changed();
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(url);
                }
            });
        }
    }

    // ---- used by WhiteboardView ----

    synchronized void addStroke(String boardId, Stroke stroke) {
        Board b = board(boardId);
        b.strokes.add(stroke);
        b.undo.push(new Op(stroke, null));
        b.redo.clear();
        changedLater();
    }

    synchronized List<Stroke> getStrokes(String boardId) {
        Board b = boards.get(boardId);
        return b == null ? Collections.<Stroke>emptyList() : new ArrayList<>(b.strokes);
    }

    synchronized void attach(WhiteboardView view) {
        views.add(view);
    }

    synchronized void detach(WhiteboardView view) {
        views.remove(view);
    }

    // ---- internals ----

    private Board board(String boardId) {
        Board b = boards.get(boardId);
        if (b == null) {
            b = new Board();
            boards.put(boardId, b);
        }
        return b;
    }

    private void clearBoard(String boardId) {
        Board b = board(boardId);
        if (b.strokes.isEmpty()) {
            return;
        }
        b.undo.push(new Op(null, new ArrayList<>(b.strokes)));
        b.strokes.clear();
        b.redo.clear();
    }

    private void changed() {
        List<WhiteboardView> copy;
        synchronized (this) {
            copy = new ArrayList<>(views);
        }
        for (WhiteboardView v : copy) {
            v.postInvalidate();
        }
    }

    private void changedLater() {
        post(new Runnable() {
            @Override
            public void run() {
                changed();
            }
        });
    }

    private void post(Runnable r) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }
}
