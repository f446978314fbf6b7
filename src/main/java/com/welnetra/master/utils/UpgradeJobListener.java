/*
 * Handles every event from the running UpgradeTask. It first dismisses the progress dialog, then
 * reacts to success, failure or up-to-date events. Finally it clears the job's listeners and sets
 * UpgradeChecker.upgradeJob to null so a new check can start. The upgrade dialog is shown by
 * posting ShowUpgradeDialogTask to the main thread.
 */
package com.welnetra.master.utils;

import android.widget.Toast;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;

import mobi.dlclean.boost.R;

final class UpgradeJobListener implements ObjectListener {

    @Override
    public void onEvent(Object eventSource, int eventId, PooledIntMap arg) {
        // Done before the event is examined, so the progress dialog closes for every outcome.
        if (UpgradeChecker.progressDialog != null && UpgradeChecker.progressDialog.isShowing()) {
            UpgradeChecker.progressDialog.dismiss();
        }
        UpgradeChecker.progressDialog = null;


        switch (eventId) {
            // 请求成功
            case 0: {
                // On success, key 0 holds the server's result code: 0 means a newer version and
                // 10000 means already current.
                int errorCode = (Integer) arg.get(0);

                // Every branch of this inner switch clears the job and returns, so control never
                // falls through to case 1.
                switch (errorCode) {
                    // 有新版本
                    case 0: {
                        // The URL and message default to an empty string when missing.
                        String url = PooledIntMap.getOrDefaultOf(arg, 1, "");
                        String message = PooledIntMap.getOrDefaultOf(arg, 2, "");

                        boolean autoCheck = UpgradeChecker.upgradeJob.isForced();

                        // autoCheck carries whether this was a silent check, which decides the
                        // statistics event names and whether declining counts.
                        MainThread.post(new ShowUpgradeDialogTask(this, url, message, autoCheck));
                        UpgradeChecker.upgradeJob.getSender().clear();
                        UpgradeChecker.upgradeJob = null;
                        return;
                    }

                    // 已是最新版本
                    case 10000: {
                        // Silent checks stay quiet when the app is already current; only manual
                        // checks get the toast.
                        if (!UpgradeChecker.upgradeJob.isForced()) {
                            Toast.makeText(AppContext.getCurrentActivity(),
                                    R.string.upgrade_latest_version_hint,
                                    Toast.LENGTH_SHORT).show();
                        }
                        UpgradeChecker.upgradeJob.getSender().clear();
                        UpgradeChecker.upgradeJob = null;
                        return;
                    }

                    default: {
                        Asserts.checkState(false);
                        UpgradeChecker.upgradeJob.getSender().clear();
                        UpgradeChecker.upgradeJob = null;
                        return;
                    }

                }
            }


            // 请求失败
            case 1: {
                // On failure, key 0 holds the response code, which is appended to the tip, as in
                // "<tip> 500".
                int responseCode = (Integer) arg.get(0);
                String errorTip = AppContext.getResources().getString(
                        R.string.upgrade_network_error_tip);
                Toast.makeText(AppContext.getCurrentActivity(), errorTip + " " + responseCode, Toast.LENGTH_SHORT).show();
                break;
            }
            // Event 2 is handled like an up-to-date result.
            case 2: {
                if (!UpgradeChecker.upgradeJob.isForced()) {
                    Toast.makeText(AppContext.getCurrentActivity(),
                            R.string.upgrade_latest_version_hint,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                Asserts.checkState(false);
                break;
        }
        // Reached by case 1, case 2 and default; case 0 cleans up and returns on its own.
        UpgradeChecker.upgradeJob.getSender().clear();
        UpgradeChecker.upgradeJob = null;

    }
}
