package com.ixvozo.DBScriptTool.sort.touch;

/**
 * The list under the rows: a dragged row moved, or a row swiped away.
 */
public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
