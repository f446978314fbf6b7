/*
 * Root frame of a DismissablePopup that offers each touch to the popup's touchListener before its
 * children, so children only see events that listener did not consume.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class DismissableLayout extends FrameLayout {

    final DismissablePopup owner;

    public DismissableLayout(DismissablePopup owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A null listener counts as not handled, so the touch falls through to the children.
        boolean handled = owner.touchListener != null && owner.touchListener.onTouch(this, event);

        if (!handled) {
            // a failing dispatch is swallowed and the event counts as handled
            try {
                handled = super.dispatchTouchEvent(event);
            } catch (Exception ignore) {
                handled = true;
            }
        }

        return handled;
    }
}
