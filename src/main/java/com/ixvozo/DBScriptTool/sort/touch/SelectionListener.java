package com.ixvozo.DBScriptTool.sort.touch;

/**
 * A row that shows while it is picked up for dragging.
 */
public interface SelectionListener {
    void onItemSelected();

    void onItemClear();
}
