/*
 * Holds one app's package name and fills in its label and icon from the package manager on demand.
 * Callers create it from a package name and call loadDetails while needsLoading reports missing
 * data.
 */
package com.welnetra.master.boostbox.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.welnetra.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
	public AppInfo(String packageName) {
		this.packageName = packageName;
	}

	public String packageName;
	public String label;
	public Drawable icon;
	public boolean resolved;

	public boolean needsLoading() {
		return TextUtils.isEmpty(label) || icon == null;
	}

	/**
	 * Looks the package up with the uninstalled-packages flag. Any failure is swallowed and leaves
	 * label and icon as they were, so needsLoading stays true.
	 */
	public void loadDetails() {
		if(needsLoading()) {
			PackageManager pm = AppContext.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				label = String.valueOf(ai.loadLabel(pm));
				icon = ai.loadIcon(pm);
			} catch(Exception ex) { }
		}
	}

	/**
	 * A null list gives an empty list, and the input order is kept.
	 */
	public static List<String> toPackageNames(List<AppInfo> installedApps) {
		List<String> result = new ArrayList<String>();
		if(installedApps != null) {
			for(AppInfo app : installedApps) {
				result.add(app.packageName);
			}
		}
		return result;
	}
}
