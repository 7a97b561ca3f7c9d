/*
 * Extends RecyclerView so that a long-pressed child's context menu can read an
 * AdapterContextMenuInfo carrying that child's adapter position and item id.
 */
package com.dalmezo.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewImplContextMenu extends RecyclerView {
    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public RecyclerViewImplContextMenu(Context context) {
        super(context);
    }

    public RecyclerViewImplContextMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewImplContextMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public AdapterView.AdapterContextMenuInfo getContextMenuInfo() {
        // This is null until the first long press; afterwards it holds the info from the most
        // recent one.
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // This can be RecyclerView.NO_POSITION if the view is not bound to an adapter position.
        final int longPressPosition = getChildAdapterPosition(originalView);
        // getChildItemId yields RecyclerView.NO_ID unless the adapter has stable ids.
        final long longPressId = getChildItemId(originalView);

        // Remember which child was long-pressed so the context menu can resolve it
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, longPressPosition, longPressId);
        // The info is stored before calling super, so it is already set when the menu is built.
        return super.showContextMenuForChild(originalView);
    }
}
