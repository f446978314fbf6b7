/*
 * Click handler for the upgrade dialog's accept button. It closes the dialog, hands the URL to
 * UpgradeChecker.openUpgradeUrl, and logs the choice under the automatic or manual event name.
 */
package com.welnetra.master.utils;

import android.view.View;

import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.dialog.CustomDialog;

final class DialogYesListener implements View.OnClickListener {

    final CustomDialog dialog;

    final String url;

    final boolean autoCheck;

    DialogYesListener(CustomDialog dialog, String url, boolean autoCheck) {
        this.dialog = dialog;
        this.url = url;
        this.autoCheck = autoCheck;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        UpgradeChecker.openUpgradeUrl(url);
        Statistics.trackEvent(
                autoCheck ? "Upgrade.AutoCheck" :
                        "Upgrade.ManualCheck",
                "Choice", "Yes");
    }
}
