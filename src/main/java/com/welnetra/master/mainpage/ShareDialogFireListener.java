/*
 * Handles the share action inside the campaign dialog. It shares the campaign and then dismisses
 * the dialog it was given.
 */
package com.welnetra.master.mainpage;

import android.app.Dialog;
import android.view.View;

import com.welnetra.master.share.ShareHelper;

class ShareDialogFireListener implements View.OnClickListener {

    final Dialog dialog;
    final ShareClickListener outer;

    ShareDialogFireListener(ShareClickListener outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Sharing runs before dismiss, so the dialog is still open while the share is started.
        ShareHelper.shareCampaign();
        dialog.dismiss();
    }
}
