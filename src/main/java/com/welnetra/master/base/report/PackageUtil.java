/*
 * Looks up apps through the PackageManager from AppContext: finds ApplicationInfo for a package or
 * its fallbacks, loads labels and icons, checks installation and lists PackageInfo for installed
 * applications. Lookup failures are swallowed and become null results or skipped entries rather
 * than exceptions.
 */
package com.welnetra.master.base.report;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackageUtil {

    public static ApplicationInfo findApplicationInfo(String pkg) {
        return findApplicationInfo(pkg, null);
    }

    /**
     * Tries pkg first, then each alternative in iteration order, and returns the first
     * ApplicationInfo found, or null if none resolve.
     */
    public static ApplicationInfo findApplicationInfo(String pkg, Collection<String> alternatives) {
        PackageManager pm = AppContext.getPackageManager();
        ApplicationInfo ai = null;

        List<String> possiblePackages = new ArrayList<String>();
        possiblePackages.add(pkg);
        if (alternatives != null)
            possiblePackages.addAll(alternatives);

        for (String packageName : possiblePackages) {
            // Each candidate must be non-empty, but it is checked only when reached, so an empty
            // alternative after a match is never checked.
            Asserts.checkArgument(!StringUtils.isEmpty(packageName));
            try {
                // GET_UNINSTALLED_PACKAGES lets the lookup also match packages that were removed
                // but kept their data.
                ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                // leave unreported
            }

            if (ai != null)
                break;
        }
        return ai;
    }

    public static String getAppLabel(ApplicationInfo ai) {
        return ai.loadLabel(AppContext.getPackageManager()).toString().trim();
    }

    public static Drawable getAppIcon(ApplicationInfo ai) {
        Drawable icon;

        try {
            icon = ai.loadIcon(AppContext.getPackageManager());
        } catch (OutOfMemoryError e) {
            icon = null;
        }

        return icon;
    }

    public static boolean isInstalled(String pkg) {
        PackageManager pm = AppContext.getPackageManager();
        ApplicationInfo ai = null;

        try {
            ai = pm.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            // leave unreported
        }

        // Finding an ApplicationInfo is not enough: the APK at sourceDir must still exist, so a
        // package removed with its data kept counts as not installed.
        return ai != null && FileUtils.fileExists(ai.sourceDir);
    }

    public static List<PackageInfo> getInstalledPackages() {
        PackageManager pm = AppContext.getPackageManager();
        List<ApplicationInfo> installedApplications = null;
        try {
            installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        List<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();
        if (installedApplications != null) {
            for (ApplicationInfo app : installedApplications) {
                PackageInfo packageInfo = null;
                try {
                    // Applications whose PackageInfo lookup fails are skipped, so the list can be
                    // shorter than the installed-application list.
                    packageInfo = pm.getPackageInfo(app.packageName, 0);
                } catch (Exception e) {
                }
                if (packageInfo != null)
                    packageInfoList.add(packageInfo);
            }
        }
        return packageInfoList;
    }
}
