/*
 * Hosts a single square OperateButton pinned to the bottom-right corner, and sends every touch
 * event through a DraggableTouchHelper before normal dispatch. The helper is told the button's
 * size and a top padding taken from the color progress view height dimension. Its result is
 * combined with the regular dispatch result.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import mobi.dlclean.boost.R;

public class BootsButtonDragLayer extends FrameLayout {

    private DraggableTouchHelper dragHelper;

    private LayoutParams layoutParams;
    private OperateButton button;

    private int marginRight;
    private int marginBottom;

    /**
     * Writes the resource margins back into the same params object the button was added with; it
     * does not request a new layout itself.
     */
    public void applyMargins() {
        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;
    }

    public BootsButtonDragLayer(Context context) {
        super(context);

        dragHelper = new DraggableTouchHelper();

        button = new OperateButton(context);

        Resources resources = getResources();
        int diameter = (int) resources.getDimension(R.dimen.boots_button_size);

        marginRight = (int) resources.getDimension(R.dimen.boots_button_margin_right);
        marginBottom = (int) resources.getDimension(R.dimen.boots_button_margin_bottom);

        layoutParams = new LayoutParams(diameter, diameter, Gravity.BOTTOM | Gravity.RIGHT);
        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;

        addView(button, layoutParams);

        dragHelper.setChildSize(diameter, diameter);
        int paddingTop = (int) resources.getDimension(R.dimen.color_progress_view_height);

        dragHelper.setPadding(0, paddingTop, 0, 0);
    }

    public OperateButton getButton() {
        return button;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean draggedHandle = dragHelper.onTouchEvent(button, ev);
        boolean handled = super.dispatchTouchEvent(ev);

        // Both calls have already run, so the result is true when either the drag helper or the
        // normal dispatch handled the event.
        return draggedHandle | handled;
    }
}
