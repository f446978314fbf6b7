/*
 * Touch rule for a QuickActionPopup that starts its animated hide when a touch falls outside the
 * root, returning false for touches inside so they reach the rows.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {

    final QuickActionPopup owner;

    OutsideTouchListener(QuickActionPopup owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are local to the root, so a press at y = -1 or past getHeight()
                // counts as outside.
                if ((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())) {
                    owner.hideAnimated();
                    return true;
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
                owner.hideAnimated();
                return true;
        }

        return false;
    }
}
