/*
 * Click handler for the upgrade dialog's decline button. It closes the dialog, counts the refusal
 * when the check was automatic, and records the choice as a statistics event.
 */
package com.welnetra.master.utils;

import android.view.View;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.upgrade.cache.UpgradePrefs;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.dialog.CustomDialog;

final class DialogNoListener implements View.OnClickListener {

    final CustomDialog dialog;

    final boolean autoCheck;

    DialogNoListener(CustomDialog dialog, boolean autoCheck) {
        this.dialog = dialog;
        this.autoCheck = autoCheck;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (autoCheck) {
            UpgradePrefs prefs = InstanceCache.getInstance(UpgradePrefs.class);
            // UpgradeChecker.checkUpgradeSilently compares this count against 3, so declined
            // automatic prompts eventually stop silent checks; manual declines leave it unchanged.
            prefs.incrementCheckCount();
        }

        Statistics.trackEvent(
                autoCheck ? "Upgrade.AutoCheck" :
                        "Upgrade.ManualCheck",
                "Choice", "No");
    }
}
