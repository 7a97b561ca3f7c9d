/*
 * Toolbar for a shared whiteboard that inflates its own layout, binds fourteen radio buttons and
 * registers itself as their click listener. Its private handlers act on the WhiteboardManager
 * singleton: setting the paint type, undo and redo, clearing drawings or the background, and
 * loading a remote image as background. The handlers share lastPaintType, the last drawing tool in
 * use before a selector was chosen, so that onPenClick returns to that tool instead of a fixed
 * one. The pen, text and file handlers also open dialogs through helper methods.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.dalmezo.tim.R;
import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.config.PaintType;

/**
 * The type Whiteboard tool bar.
 */
public class WhiteboardToolBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "WhiteboardToolBar";

    /**
     * The Context.
     */
    Context context;

    /**
     * The Rb pen.
     */
    RadioButton rbPen;
    /**
     * The Rb revoke.
     */
    RadioButton rbRevoke;
    /**
     * The Rv redo.
     */
    RadioButton rvRedo;
    /**
     * The Rb point select.
     */
    RadioButton rbPointSelect;
    /**
     * The Rb box select.
     */
    RadioButton rbBoxSelect;
    /**
     * The Rb file.
     */
    RadioButton rbFile;
    /**
     * The Rb clear.
     */
    RadioButton rbClear;
    /**
     * The Rb clear all.
     */
    RadioButton rbClearAll;
    /**
     * The Rb clear bitmap.
     */
    RadioButton rbClearBitmap;
    /**
     * The Rb clear draw by fids.
     */
    RadioButton rbClearDrawByFids;
    /**
     * The Rb net picture.
     */
    RadioButton rbNetPicture;
    /**
     * The Rb eraser.
     */
    RadioButton rbEraser;
    /**
     * The Rb text.
     */
    RadioButton rbText;
    /**
     * The Rb laser.
     */
    RadioButton rbLaser;

    /**
     * The interface File picker click listener.
     */
    public interface FilePickerClickListener {
        /**
         * On file picker click.
         *
         * @param type the type
         */
        void onFilePickerClick(int type);
    }

    /**
     * Set through setFilePickerClickListener and null until then.
     */
    FilePickerClickListener filePickerClickListener;

    /**
     * Sets file picker click listener.
     *
     * @param filePickerClickListener the file picker click listener
     */
    public void setFilePickerClickListener(FilePickerClickListener filePickerClickListener) {
        this.filePickerClickListener = filePickerClickListener;
    }

    /**
     * Instantiates a new Whiteboard tool bar.
     *
     * @param context the context
     */
    public WhiteboardToolBar(Context context) {
        // Both shorter constructors chain into the three-argument one, so inflation and button
        // binding happen there whichever constructor is used.
        this(context, null);
    }

    /**
     * Instantiates a new Whiteboard tool bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public WhiteboardToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Whiteboard tool bar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public WhiteboardToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this view as the root attaches the layout's children here, which the
        // findViewById calls below need.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.whiteboard_tool_bar_layout, this);
        rbPen = findViewById(R.id.rb_pen);
        rbRevoke = findViewById(R.id.rb_revoke);
        rvRedo = findViewById(R.id.rb_redo);
        rbPointSelect = findViewById(R.id.rb_point_select);
        rbBoxSelect = findViewById(R.id.rb_box_select);
        rbFile = findViewById(R.id.rb_file);
        rbClear = findViewById(R.id.rb_clearAll);
        rbClearAll = findViewById(R.id.rb_clear);
        rbClearBitmap = findViewById(R.id.rb_clearBackgroundBitmap);
        rbClearDrawByFids = findViewById(R.id.rb_clear_draws_by_fid);
        rbNetPicture = findViewById(R.id.rb_network_picture);
        rbEraser = findViewById(R.id.rb_eraser);
        rbText = findViewById(R.id.rb_text);
        rbLaser = findViewById(R.id.rb_laser);

        // All buttons share one listener, so onClick has to tell them apart by the view it is
        // passed.
        rbPen.setOnClickListener(this);
        rbRevoke.setOnClickListener(this);
        rvRedo.setOnClickListener(this);
        rbPointSelect.setOnClickListener(this);
        rbBoxSelect.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        rbClear.setOnClickListener(this);
        rbClearAll.setOnClickListener(this);
        rbClearBitmap.setOnClickListener(this);
        rbClearDrawByFids.setOnClickListener(this);
        rbNetPicture.setOnClickListener(this);
        rbEraser.setOnClickListener(this);
        rbText.setOnClickListener(this);
        rbLaser.setOnClickListener(this);

        // Runs last, after every button field has been bound.
        initDialog();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Defaults to PATH, so the pen gives freehand drawing until a selector click saves another
     * tool.
     */
    PaintType lastPaintType = PaintType.PATH;

    /**
     * Restores the saved tool rather than PATH: with RECT active, a point-select click and then a
     * pen click, RECT comes back.
     */
    private void onPenClick() {
        WhiteboardManager.getInstance().setPaintType(lastPaintType);
        showDrawParamsDialog();
    }

    private void onRevokeClick() {
        WhiteboardManager.getInstance().undo();
    }

    private void onRedoClick() {
        WhiteboardManager.getInstance().redo();
    }

    /**
     * Does not update lastPaintType, so a pen click after the eraser returns to whatever tool a
     * selector click last saved.
     */
    private void onEraseClick() {
        WhiteboardManager.getInstance().setPaintType(PaintType.LINE_ERASER);
    }

    /**
     * Only the four drawing tools are saved; from TEXT, the eraser or a selector, lastPaintType
     * keeps its earlier value. Example: PATH, then eraser, then point select leaves lastPaintType
     * at PATH, so the pen later restores PATH.
     */
    private void onPointSelectClick() {
        // save current type
        switch (WhiteboardManager.getInstance().getConfig().getPaintType()) {
            case LINE:
            case PATH:
            case RECT:
            case CIRCLE:
                lastPaintType = WhiteboardManager.getInstance().getConfig().getPaintType();
                break;
            default:
                break;
        }
        WhiteboardManager.getInstance().setPaintType(PaintType.POINT_SELECTOR);
    }

    /**
     * Same save rule as onPointSelectClick, then switches to the box selector.
     */
    private void onBoxSelectClick() {
        // save current type
        switch (WhiteboardManager.getInstance().getConfig().getPaintType()) {
            case LINE:
            case PATH:
            case RECT:
            case CIRCLE:
                lastPaintType = WhiteboardManager.getInstance().getConfig().getPaintType();
                break;
            default:
                break;
        }
        WhiteboardManager.getInstance().setPaintType(PaintType.BOX_SELECTOR);
    }

    private void onFileClick() {
        showFilePickerDialog();
    }

    private void onClearClick() {
        WhiteboardManager.getInstance().clearDraws();
    }

    private void onClearAllClick() {
        WhiteboardManager.getInstance().clear();
    }

    /**
     * Passes null for the address, flag and callback, where onSetNetPictureAsBackground passes all
     * three.
     */
    private void onClearBitmap() {
        WhiteboardManager.getInstance().setBoardBackGround(null,null,null);
    }

    private void onClearDrawsByFids() {
        // Reads the manager's current file id list and hands it straight back, so the scope of the
        // clear is whatever ids the manager holds at that moment.
        WhiteboardManager.getInstance().clearFileDraws(WhiteboardManager.getInstance().getFidList());
    }

    /**
     * The paint type is set before the dialog opens, so text mode is active whatever the dialog
     * does.
     */
    private void onTextDraw() {
        WhiteboardManager.getInstance().setPaintType(PaintType.TEXT);
        showTextConfigDlg();
    }

    /**
     * Fixed remote image address used only by onSetNetPictureAsBackground.
     */
    private static final String NET_URL = "http://upload.wikimedia.org/wikipedia/commons/9/9d/Rafthouses_in_Khao_Sok_national_park.jpg";

    private void onSetNetPictureAsBackground() {
        // Both callback methods are empty, so neither a successful load nor an error changes
        // anything in the toolbar.
        WhiteboardManager.getInstance().setBoardBackGround(NET_URL, true, new IWbCallBack<String>() {
            @Override
            public void onSuccess(String getObject) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }


    /**
     * Called at the end of construction; it has no body, so building the toolbar does nothing
     * beyond inflation and listener setup.
     */
    private void initDialog() {

    }

    private void showDrawParamsDialog() {

    }

    private void showTextConfigDlg() {

    }

    private void showFilePickerDialog() {

    }

}
