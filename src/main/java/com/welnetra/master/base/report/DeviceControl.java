/*
 * Static helpers that query and toggle Wi-Fi and mobile data through Android system services,
 * launch the first app that handles image capture, and broadcast a request to close system
 * dialogs. Each call fetches its service from AppContext again, so no state is kept between calls.
 * Mobile data is read and set by reflection on ConnectivityManager, and failures there come back
 * as return values rather than exceptions.
 */
package com.welnetra.master.base.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.util.Reflect;

import java.util.List;

public class DeviceControl {

	private static final String TAG = DeviceControl.class.getSimpleName();

	public static boolean isWifiEnabled() {
		WifiManager wifiManager = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static void setWifiEnabled(boolean enabled) {
		WifiManager wifiManager = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}

	public static boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.isConnected();
	}

	public static boolean isMobileDataEnabled() {
		// Stays false if the reflective call throws or returns null, so false means either
		// disabled or unknown.
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			Object obj = Reflect.invokeMethod(connectivityManager, "getMobileDataEnabled");
			if(obj != null) {
				result = ((Boolean)obj).booleanValue();
			}
		} catch(Throwable e) {
		}
		return result;
	}

	public static boolean setMobileDataEnabled(boolean enabled) {
		// Starts as true; any Throwable from the reflective call, including a missing method,
		// turns it to false so the caller can tell the toggle did not happen.
		boolean result = true;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			Reflect.invokeMethod(connectivityManager, "setMobileDataEnabled", Boolean.valueOf(enabled));
		} catch(Throwable e) {
			result = false;
			Logger.warn(TAG, "setMobile data failed, fall back to open mobile network settings");
		}
		return result;
	}

	public static void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager pm = AppContext.getAppContext().getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list != null && !list.isEmpty()) {
			// Only the first match is used, so with several camera apps the package manager's
			// ordering decides which one opens.
			String pkgName = list.get(0).activityInfo.applicationInfo.packageName;
			// The launch uses the action from IntentActions, not the capture intent, limited to
			// the chosen package; FLAG_ACTIVITY_NEW_TASK is required because startActivity runs on
			// the application context rather than an Activity.
			Intent openIntent = new Intent(IntentActions.getLaunchAction());
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openIntent.setPackage(pkgName);
			try {
				AppContext.getAppContext().startActivity(openIntent);
			} catch(Exception e) {
				// A failed launch is turned into an assertion failure instead of being ignored.
				Asserts.checkStateWithMessage(false, "shoud not came here");
			}
		} else {
			Logger.warn(TAG, "device has not camera");
		}
	}

	public static void closeSystemDialogs() {
		Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		AppContext.getAppContext().sendBroadcast(intent);
	}

}
