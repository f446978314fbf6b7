/*
 * Callback that DraggableTouchHelper invokes when a drag starts, moves and ends.
 */
package com.welnetra.master.ui.view;

public interface DragCallback {
    void onDragStart();

    void onDragMove();

    void onDragEnd();
}
