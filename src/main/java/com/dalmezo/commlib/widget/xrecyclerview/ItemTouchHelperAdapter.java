/*
 * Callbacks for an item dismissed at a position or moved between positions.
 */
package com.dalmezo.commlib.widget.xrecyclerview;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
