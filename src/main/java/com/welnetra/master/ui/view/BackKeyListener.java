/*
 * Handles the back key for a QuickActionPopup: releasing it starts the animated hide and consumes
 * the event, while other keys and back key-down pass through unhandled.
 */
package com.welnetra.master.ui.view;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

    final QuickActionPopup owner;

    BackKeyListener(QuickActionPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            owner.hideAnimated();
            return true;
        }
        return false;
    }
}
