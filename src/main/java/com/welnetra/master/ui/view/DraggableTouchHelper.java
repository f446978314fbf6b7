/*
 * Turns touches on a view into drags that move it by changing its right and bottom margins, so the
 * view moves relative to its parent's bottom-right corner. A press starts on ACTION_DOWN inside
 * the view's frame. It becomes a drag once the finger passes the slop distance, and it ends on UP
 * or CANCEL, with the DragCallback told at each stage. setPadding and setChildSize feed the
 * clamping limits, so they must be set before a drag begins. Parent size and starting margins are
 * captured once, at the moment the drag starts.
 */
package com.welnetra.master.ui.view;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.base.util.MathUtils;
import com.welnetra.ui.units.Dimens;

public class DraggableTouchHelper {
    private boolean pressed = false;
    private boolean dragging = false;
    /**
     * Stored squared so the move test can compare a sum of squares without a square root; at a
     * density of 2, 10dp is 20px and the slop is 400.
     */
    private float touchSlop = MathUtils.square(Dimens.dpToPx(10f));
    private RectF bounds;
    private float downX;
    private float downY;
    /**
     * Margins captured when the drag starts; each move adds the finger's reversed displacement to
     * them.
     */
    float lastRightMargin;
    float lastBottomMargin;

    private int padRight;
    private int padBottom;
    private int minRightMargin;
    private int minBottomMargin;

    private int parentWidth;
    private int parentHeight;
    private int childWidth;
    private int childHeight;

    private DragCallback callback;

    /**
     * padRight and padBottom shrink the largest allowed margin, while minRightMargin and
     * minBottomMargin set the smallest.
     */
    public void setPadding(int padRight, int padBottom, int minRightMargin, int minBottomMargin) {
        this.padRight = padRight;
        this.padBottom = padBottom;
        this.minRightMargin = minRightMargin;
        this.minBottomMargin = minBottomMargin;
    }

    public void setChildSize(int width, int height) {
        this.childWidth = width;
        this.childHeight = height;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Margins are the only means of moving the view, so other layout params leave the event
        // unhandled.
        if (lp == null || !(lp instanceof ViewGroup.MarginLayoutParams)) {
            return false;
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds == null) {
                    bounds = new RectF();
                }
                bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                // A second DOWN while already pressed is not consumed and does not reset the press
                // point.
                if (bounds.contains(event.getX(), event.getY())) {
                    if (!pressed) {
                        pressed = true;
                        downX = event.getX();
                        downY = event.getY();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returns true only after a real drag, so a plain tap falls through as unhandled
                // and the view can still treat it as a click.
                if (pressed) {
                    pressed = false;
                    if (dragging) {
                        dragging = false;
                        if (callback != null) {
                            callback.onDragEnd();
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed && !dragging) {
                    // The press point is reset where the slop is crossed, so the margins change
                    // from there and the view does not jump by the slop distance.
                    if (MathUtils.sumOfSquares(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        downX = event.getX();
                        downY = event.getY();
                        lastRightMargin = mlp.rightMargin;
                        lastBottomMargin = mlp.bottomMargin;
                        // Parent size is cached once per drag; the parent is assumed to be a
                        // ViewGroup.
                        parentWidth = ((ViewGroup) view.getParent()).getWidth();
                        parentHeight = ((ViewGroup) view.getParent()).getHeight();
                        if (callback != null) {
                            callback.onDragStart();
                        }
                    }
                }
                if (dragging) {
                    // Example: starting right margin 50, downX 300, current X 250 gives 50 + 300 -
                    // 250 = 100. This is raised to at least minRightMargin, then capped at
                    // parentWidth - childWidth - padRight (1080 - 200 - 16 = 864). Because max
                    // runs before min, the cap wins when it is below the minimum.
                    float right = Math.min(
                            parentWidth - childWidth - padRight,
                            Math.max(minRightMargin, lastRightMargin + downX - event.getX()));
                    float bottom = Math.min(
                            parentHeight - childHeight - padBottom,
                            Math.max(minBottomMargin, lastBottomMargin + downY - event.getY()));
                    mlp.rightMargin = (int) right;
                    mlp.bottomMargin = (int) bottom;
                    view.setLayoutParams(mlp);
                    // The same event object is rewritten to CANCEL, so code that handles it after
                    // this helper sees a cancelled gesture instead of a move.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    if (callback != null) {
                        callback.onDragMove();
                    }
                    return true;
                }
                break;
        }

        return false;
    }
}
