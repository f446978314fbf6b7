/*
 * Runs update checks and shows their outcome. Both check methods need enable() first and start a
 * single UpgradeTask whose events go to a shared UpgradeJobListener. That listener dismisses the
 * progress dialog, shows a dialog or toast, and clears upgradeJob so another check can start. The
 * dialog's buttons lead to openUpgradeUrl, which opens a market link or downloads the file.
 */
package com.welnetra.master.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.upgrade.UpgradeTask;
import com.welnetra.master.upgrade.cache.UpgradePrefs;
import com.welnetra.master.ui.dialog.CustomDialog;
import com.welnetra.master.ui.view.IosProgressDialog;

import mobi.dlclean.boost.R;

public class UpgradeChecker {

    private static final String TAG = UpgradeChecker.class.getSimpleName();

    /**
     * Until enable() is called, both check methods return without doing anything.
     */
    private static boolean enabled = false;

    /**
     * Non-null while a check is running; UpgradeJobListener sets it back to null when the job
     * reports.
     */
    static UpgradeTask upgradeJob;

    private static final ObjectListener jobListener = new UpgradeJobListener();

    /**
     * Shared with UpgradeJobListener, which dismisses and clears it on the job's first event.
     */
    static IosProgressDialog progressDialog = null;

    public static void enable() {
        enabled = true;
    }

    public static void checkUpgrade() {
        if (!enabled) {
            return;
        }
        // The Google Play channel skips the check and opens the market; other channels show a
        // cancelable progress dialog and run a manual, non-forced job.
        if (ChannelUtils.isGooglePlay()){
            SocialUtils.openMarket(AppContext.getAppContext());
        }else {
        progressDialog = new IosProgressDialog(AppContext.getCurrentActivity(),
                R.string.upgrade_checking);
        progressDialog.setBackKeyAllowed(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        startUpgradeJob(false);
        }
    }

    public static void checkUpgradeSilently() {
        if (!enabled) {
            return;
        }
        UpgradePrefs prefs = InstanceCache.getInstance(UpgradePrefs.class);
        // The count grows each time an automatic prompt is declined, so a count of 3 still lets
        // the silent check run and 4 stops it.
        if (prefs.getCheckCount() > 3) {
            return;
        }
        startUpgradeJob(true);
    }

    private static void startUpgradeJob(boolean forced) {
        // Only one job runs at a time; a request made while one is running is dropped, not queued.
        if (upgradeJob != null) {
            Logger.warn(TAG, "job is running, skip this request");
            return;
        }

        upgradeJob = new UpgradeTask();
        // forced marks an automatic check; the listener uses it to suppress toasts and to pick the
        // statistics event name.
        upgradeJob.setForced(forced);
        upgradeJob.getSender().addListener(jobListener);

        upgradeJob.start();
    }

    static void showUpgradeDialog(String url, String content, boolean autoCheck) {
        Resources resources = AppContext.getAppContext().getResources();

        CustomDialog dialog = new CustomDialog(AppContext.getCurrentActivity());
        // Button labels are uppercased with the configured locale, and both listeners carry the
        // automatic-check flag so the choice is tracked under the right event.
        dialog.setTitleText(R.string.upgrade_dialog_title)
                .setMessage(content)
                .setCancelText(
                        resources.getString(R.string.upgrade_button_no).toUpperCase(AppContext.getConfiguration2().locale))
                .setConfirmText(
                        resources.getString(R.string.upgrade_button_yes).toUpperCase(AppContext.getConfiguration2().locale))
                .setCancelListener(new DialogNoListener(dialog, autoCheck))
                .setConfirmListener(new DialogYesListener(dialog, url, autoCheck));
        dialog.show();
    }

    //打开应用市场链接或者下载对应的文件
    @SuppressLint("NewApi")
    static void openUpgradeUrl(String url) {
        // A "market" URL opens a view intent. An "http" URL is downloaded through DownloadManager,
        // falling back to a view intent if that fails. Any other URL is ignored.
        if (url.startsWith("market")) {
            openMarketIntent(url);
        } else if (url.startsWith("http")) {
            try {
                DownloadManager dr = (DownloadManager) AppContext.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                dr.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
                openMarketIntent(url);
            }
        }
    }

    private static void openMarketIntent(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
