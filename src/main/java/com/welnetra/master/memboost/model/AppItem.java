/*
 * Wraps a ProcessRecord as a selectable list row. Label and icon are looked up from the
 * PackageManager on first read. Each change of the checked flag is pushed to the
 * MemoryBoostController whitelist and then reported to one optional listener as event 1.
 */
package com.welnetra.master.memboost.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.welnetra.base.AppContext;
import com.welnetra.base.collection.IntList;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.memboost.running.MemoryBoostController;

public class AppItem {
	
	private ProcessRecord process;
	private boolean checked;
	/**
	 * At most one listener is held; setListener replaces it and clearListener drops it.
	 */
	private Listener<AppItem, Boolean>  listener;
	private String label;
	private Drawable icon;
	
	public AppItem(ProcessRecord process, boolean checked) {
		this.process = process;
		this.checked = checked;
	}
	
	public ProcessRecord getProcess() {
		return process;
	}
	
	public String getPackageName() {
		return process.getName();
	}
	
	public long getMemory() {
		return process.getMemory();
	}
	
	public String getLabel() {
		loadAppInfo();
		return label;
	}
	
	public Drawable getIcon() {
		loadAppInfo();
		return icon;
	}
	
	/**
	 * Joins the OOM adjustment of each pid, each followed by a comma. For example, pids 101 and
	 * 202 with values 0 and 9 give "0,9,", and no pids give an empty string.
	 */
	public String getPidLabels() {
		String ret = "";
		IntList pids = process.getPids();
		int size = pids.getSize();
		for (int i = 0; i < size; i++) {
			ret = ret + ProcessInfo.getOomAdj(pids.get(i)) + ",";
		}
		return ret;
	}
	
	private void loadAppInfo() {
		// Runs on every read until both icon and label are set, so a failed or partial lookup is
		// tried again on the next call.
		if (process != null && (icon == null || label == null)) {
			PackageManager packageManager = AppContext.getPackageManager();
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
						process.getName(), PackageManager.GET_UNINSTALLED_PACKAGES);
				if (applicationInfo != null) {
					label = applicationInfo.loadLabel(packageManager).toString().trim();
					icon = applicationInfo.loadIcon(packageManager);
				}
			} catch (Exception e) {
				// On failure only the label falls back to the package name; icon stays null, so
				// later getIcon calls repeat the lookup.
				label = process.getName();
			}
		}
	}
	
	public void setListener(Listener<AppItem, Boolean> listener) {
		this.listener = listener;
	}
	
	public void clearListener() {
		listener = null;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		// Setting the current value again does nothing, so neither the whitelist update nor the
		// listener fires twice.
		if (this.checked != checked) {
			this.checked = checked;
			InstanceCache.getInstance(MemoryBoostController.class).updateWhitelist(getPackageName(), this.checked);
			if (listener != null) {
				listener.onEvent(this, 1, this.checked);
			}
		}
	}
}
