/*
 * Runs on each wifi-state or connectivity broadcast. It first starts the daemon, then updates the
 * notification toggles when the user has turned them on, then decides whether a network counts as
 * usable. When wifi has become enabled, or mobile data is reported enabled, it posts a task to the
 * main thread. After 10 s that task asks DaemonService to launch PeriodicBackend.
 */
package com.welnetra.master.utils.component;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.welnetra.base.MainThread;
import com.welnetra.base.app.BroadcastReceiverBase;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.backend.PeriodicBackend;
import com.welnetra.master.base.report.DeviceControl;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.daemon.GulperProcess;
import com.welnetra.master.notifytoggle.ToggleService;

/**
 *  support of device connectivity monitor
 */
public class ConnectivityChangeReceiver extends BroadcastReceiverBase {

	public ConnectivityChangeReceiver() {
		super(true, GulperProcess.class);
	}

	@Override
	public void handleReceive(final Context ctx, final Intent intent) {

		// start daemon service
		DaemonService.startDaemon(ctx);

		if (intent == null) {
			return;
		}

		// whether the notification toggle is enabled
		boolean isNotificationToggleOn = Prefs.getBooleanIn("QuickSettings",
				"setting_notification_toggle", false);

		String action = intent.getAction();
		boolean isNetworkEnabled = false;
		switch (action) {
		case WifiManager.WIFI_STATE_CHANGED_ACTION:
			// A missing extra yields 0, which equals WifiManager.WIFI_STATE_DISABLING, so it is
			// handled as wifi switching off.
			int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifistate) {
			// ENABLING only updates the toggle; only ENABLED counts the network as usable.
			case WifiManager.WIFI_STATE_ENABLING:
				if (isNotificationToggleOn) {
					ToggleService.setWifiToggle(true);
				}
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				if (isNotificationToggleOn) {
					ToggleService.setWifiToggle(true);
				}
				isNetworkEnabled = true;
				break;
			case WifiManager.WIFI_STATE_DISABLING:
			case WifiManager.WIFI_STATE_DISABLED:
				if (isNotificationToggleOn) {
					ToggleService.setWifiToggle(false);
				}
				break;
			default:
				break;
			}
			break;

		case ConnectivityManager.CONNECTIVITY_ACTION:
		case "android.intent.action.ANY_DATA_STATE":

			// refresh the mobile data toggle
			if (isNotificationToggleOn) {
				ToggleService.refreshDataToggle();
			}

			// check the mobile data connection
			isNetworkEnabled = DeviceControl.isMobileDataEnabled();
			break;
		default:
			break;
		}

		// delay to launch PeriodicBackend
		if (isNetworkEnabled) {
			// Each qualifying broadcast posts its own delayed launch, so several broadcasts in
			// quick succession lead to several launch requests 10000 ms later.
			MainThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent perBackendLauncher = new Intent(ctx,
							DaemonService.class);
					perBackendLauncher.putExtra("IntentExtraDName",
							PeriodicBackend.class.getName());
					perBackendLauncher.putExtra("IntentExtraMID", 2);
					// The launch goes through DaemonService.launchService, not ctx.startService as
					// AlarmReceiver does.
					DaemonService
							.launchService(ctx, perBackendLauncher);
				}
			}, 10000);
		}
	}
}
