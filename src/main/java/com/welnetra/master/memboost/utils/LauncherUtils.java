/*
 * Two system lookups: the packages of every activity that answers a HOME intent, and the package
 * part of the default input method id stored in secure settings.
 */
package com.welnetra.master.memboost.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.welnetra.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class LauncherUtils {

    public static List<String> getLauncherPackages() {
        List<String> packages = new ArrayList<String>();
        final PackageManager pm = AppContext.getPackageManager();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only activities that also declare the default category. A
        // package with several home activities is added once per activity, so duplicates can
        // appear.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                packages.add(resolveInfo.activityInfo.packageName);
            }
        }
        return packages;
    }

    public static String getDefaultInputMethod() {
        String inputMethodId = Settings.Secure.getString(
                AppContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (inputMethodId == null) {
            return "";
        } else {
            // The setting has the form "package/class", so "pkg/.Svc" returns "pkg". A value with
            // no slash is returned whole, and a missing setting gives "".
            String[] elements = inputMethodId.split("/");
            return (elements == null || elements.length <= 0 || elements[0] == null) ? "" : elements[0];
        }
    }

}
