package com.welnetra.master.mainpage;

import android.app.Dialog;
import android.view.View;

import com.welnetra.master.share.ShareHelper;

class MainPage$16$2 implements View.OnClickListener {

    final Dialog dialog;
    final MainPage$16 outer;

    MainPage$16$2(MainPage$16 outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    /**
     * Shares the campaign, then closes the dialog this listener was created with.
     */
    @Override
    public void onClick(View v) {
        ShareHelper.shareCampaign();
        dialog.dismiss();
    }
}
