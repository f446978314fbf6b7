/*
 * Handles taps on the round operate button. When CampaignData reports that a notification should
 * show, the tap shares the campaign directly. Otherwise it opens a dialog holding a ShareView. The
 * dialog's show listener animates the view in, and its fire listener shares and then dismisses the
 * dialog.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;
import static com.welnetra.ui.units.Dimens.scaleRounded;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.share.ShareHelper;
import com.welnetra.ui.screen.ScreenMetrics;

import mobi.dlclean.boost.R;

class ShareClickListener implements View.OnClickListener {

    final MainPage page;

    ShareClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog path records the Main.CampaignShow event; the direct share records
        // nothing here.
        if (getInstance(CampaignData.class).isShowNotification()) {
            // share
            ShareHelper.shareCampaign();
        }
        else {
            // show details
            showShareDialog();
        }
    }

    private void showShareDialog() {
        // The page's context hosts the dialog, so the dialog is tied to the same window as the
        // page.
        Context hostContext = page.getContext();
        final Dialog dialog = new Dialog(hostContext, R.style.custom_dialog);
        final ScreenMetrics metrics = getInstance(ScreenMetrics.class);
        // The dialog is 85 percent of the screen width with a 0.8 height ratio: a 1080 px screen
        // gives about 918 by 734.
        int dialogWidth = scaleRounded(metrics.getWidthPixels(), 0.85f);
        int dialogHeight = scaleRounded(dialogWidth, 0.8f);
        final ShareView view = new ShareView(hostContext);

        dialog.setContentView(view, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        dialog.setOnShowListener(new ShareDialogShowListener(this, view));
        CampaignData data = getInstance(CampaignData.class);
        // Title and subtitle are set only for valid campaign data. An invalid campaign leaves
        // whatever ShareView shows by default.
        if (data.isValid()) {
            view.setTitle(data.getTag());
            view.setSubtitle(data.getCampaignName());
        }
        view.setFireListener(new ShareDialogFireListener(this, dialog));


        // Showing the dialog triggers ShareDialogShowListener, which runs the view's entrance
        // animation.
        dialog.show();

        trackEvent("Main.CampaignShow");
    }
}
