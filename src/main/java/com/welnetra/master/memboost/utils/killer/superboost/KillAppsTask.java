/*
 * Sorts the processes handed over by SuperBoostTask into apps that can be ended in place and apps
 * left for a force stop, then hands the force-stop list back to the owner. onPreExecute fetches
 * the system managers, doInBackground runs the sorting, and onPostExecute either starts the
 * force-stop pass through the owner or reports completion. Results go into the owner's
 * killedPackages list rather than into the return value. The owner's cancelled flag is polled in
 * every loop, so a cancel makes the work stop and return null.
 */
package com.welnetra.master.memboost.utils.killer.superboost;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnetra.base.AppContext;
import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.memboost.model.ProcessRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class KillAppsTask extends SimpleTask {

    /**
     * Set in onPreExecute and null until then, so killBackgroundApps depends on that having run
     * first.
     */
    private PackageManager packageManager;
    private ActivityManager activityManager;
    /**
     * Holds the state shared with this task: listener, cancelled flag, killedPackages, and the
     * mask and wake-lock helpers used after the background pass.
     */
    final SuperBoostTask owner;

    KillAppsTask(SuperBoostTask killer) {
        owner = killer;
    }

    @Override
    protected Object doInBackground(Object param) {
        @SuppressWarnings("unchecked")
        List<ProcessRecord> records = (List<ProcessRecord>) param;
        return killBackgroundApps(records);
    }

    @Override
    protected void onPreExecute() {
        activityManager = AppContext.getActivityManager();
        packageManager = AppContext.getPackageManager();
    }

    protected Object killBackgroundApps(List<ProcessRecord> records) {
        // An empty list skips onStart and returns at once; onPostExecute then sees killedPackages
        // as killProcesses left it, which is cleared.
        if (!records.isEmpty()) {
            if (owner.listener != null) {
                owner.listener.onStart();
            }

            // Apps ended with killBackgroundProcesses, kept so the loop below can check whether
            // they survived.
            ArrayList<ProcessRecord> nonBootApps = new ArrayList<>();
            for (ProcessRecord record : records) {
                if (!owner.cancelled) {

                    String packageName = record.getName();
                    // The settings package is never handled here; protectPackages later appends it
                    // to the list sent to the force-stop pass.
                    if (packageName.equals("com.android.settings")) {
                        continue;
                    }

                    boolean noReceivers = false;
                    PackageInfo packageInfo = null;

                    // Receivers are read by parsing the installed APK at sourceDir with
                    // GET_RECEIVERS. If the package is not found, packageInfo stays null,
                    // noReceivers stays false, and the record goes to the force-stop list.
                    try {
                        ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                        packageInfo = packageManager.getPackageArchiveInfo(info.sourceDir,
                                PackageManager.GET_RECEIVERS);
                    } catch (PackageManager.NameNotFoundException e) {
                        // ignore
                    }

                    // Only a null receivers array counts as none; an empty, non-null array would
                    // send the app to the force-stop list.
                    if (packageInfo != null && packageInfo.receivers == null) {
                        noReceivers = true;
                    }

                    // Apps without receivers are killed directly, the others are force stopped.
                    if (noReceivers) {
                        activityManager.killBackgroundProcesses(packageName);

                        nonBootApps.add(record);
                    } else {
                        owner.killedPackages.add(record);
                    }
                } else {
                    return null;
                }
            }

            // Collects every package still running after the kill, then moves any ended app found
            // among them to the force-stop list.
            if (!nonBootApps.isEmpty()) {
                // Packages that are still running after killBackgroundProcesses
                Set<String> wontKills = new HashSet<>();

                for (ActivityManager.RunningAppProcessInfo info :
                        AppContext.getActivityManager().getRunningAppProcesses()) {
                    if (!owner.cancelled) {
                        // Only the first package of each process is recorded.
                        wontKills.add(info.pkgList[0]);
                    } else {
                        return null;
                    }
                }

                for (ActivityManager.RunningServiceInfo info :
                        AppContext.getActivityManager().getRunningServices(Integer.MAX_VALUE)) {
                    if (!owner.cancelled) {
                        wontKills.add(info.service.getPackageName());
                    } else {
                        return null;
                    }
                }

                for (ProcessRecord record : nonBootApps) {
                    if (!owner.cancelled) {
                        // remove rather than contains, so a name that appears twice in nonBootApps
                        // is added only once. Example: A and B have no receivers and B still has a
                        // running service, so only B is added.
                        if (wontKills.remove(record.getName())) {
                            owner.killedPackages.add(record);
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        // Always null; the outcome travels in owner.killedPackages.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Non-empty means some apps still need a force stop: their names go out, the screen is
        // kept on, the mask gets the same records and is shown. Empty means nothing is left, so
        // the listener gets onFinish now.
        if (!owner.killedPackages.isEmpty()) {
            List<ProcessRecord> runningRecords = owner.killedPackages;
            ArrayList<String> list = new ArrayList<>();
            for (ProcessRecord record : owner.killedPackages) {
                list.add(record.getName());
            }
            owner.protectPackages(list);

            owner.acquireWakeLock();

            owner.maskView.setParams(runningRecords);
            owner.hideMask();
        } else {
            if (owner.listener != null) {
                owner.listener.onFinish();
            }
        }
    }
}
