/*
 * Starts the ShareView's entrance animation once the dialog reports it is shown, so the animation
 * runs on a view that is already on screen.
 */
package com.welnetra.master.mainpage;

import android.content.DialogInterface;

class ShareDialogShowListener implements DialogInterface.OnShowListener {

    final ShareClickListener outer;
    final ShareView view;

    ShareDialogShowListener(ShareClickListener outer, ShareView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        view.animateIn();
    }
}
