/*
 * Runnable that UpgradeJobListener posts to the main thread to show the upgrade dialog. Its title
 * field is passed on as the dialog's URL argument, and forceUpdate as its automatic-check flag.
 */
package com.welnetra.master.utils;

class ShowUpgradeDialogTask implements Runnable {

    final UpgradeJobListener owner;
    final String title;
    final String message;
    final boolean forceUpdate;

    ShowUpgradeDialogTask(UpgradeJobListener owner, String title, String message, boolean forceUpdate) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        UpgradeChecker.showUpgradeDialog(title, message, forceUpdate);
    }
}
