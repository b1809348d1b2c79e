package com.ixvozo.DBScriptTool.sort.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Starts dragging a row, e.g. when its handle is touched.
 */
public interface DragListener {
    void startDrag(RecyclerView.ViewHolder holder);
}
