/*
 * Touch rule that dismisses a DismissablePopup when a touch lands outside it, and returns false
 * for every other touch so normal dispatch continues.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {

    final DismissablePopup owner;

    DismissTouchListener(DismissablePopup owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Bounds are in the view's own coordinates, so a press at x = -5 or beyond
                // getWidth() falls outside the content and closes the popup.
                if ((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())) {
                    owner.dismiss();
                    return true;
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
                owner.dismiss();
                return true;
        }

        return false;
    }
}
