/*
 * Handles the back key for a DismissablePopup: releasing it dismisses the popup at once and
 * consumes the event, while other keys and back key-down return false.
 */
package com.welnetra.master.ui.view;

import android.view.KeyEvent;
import android.view.View;

class DismissKeyListener implements View.OnKeyListener {

    final DismissablePopup owner;

    DismissKeyListener(DismissablePopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            owner.dismiss();
            return true;
        }
        return false;
    }
}
