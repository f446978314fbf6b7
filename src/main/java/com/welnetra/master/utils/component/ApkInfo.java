/*
 * Plain data holder for one APK file; ApkParser.parseApk fills it and sets status.
 */
package com.welnetra.master.utils.component;

import android.graphics.drawable.Drawable;

public class ApkInfo {

	public String path;
	public String packageName;
	public String label;
	public Drawable icon;
	public long size;
	public int status = 0;
}
