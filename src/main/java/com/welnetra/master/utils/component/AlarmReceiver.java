/*
 * Turns system broadcasts into app work, and schedules the repeating timer that produces one of
 * them. "clean" asks DaemonService to run CacheCleaner. "tick" runs the NotifyChecker check. A
 * finished download is looked up in DownloadManager and, if it succeeded, opened with the package
 * installer. A click on a download notification opens the system downloads list. startTickAlarm
 * and cancelTickAlarm each build a PendingIntent that targets this receiver with the "tick"
 * action, so the alarm's broadcasts come back to handleReceive.
 */
package com.welnetra.master.utils.component;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.app.BroadcastReceiverBase;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.daemon.GulperProcess;
import com.welnetra.master.memboost.lockclean.CacheCleaner;
import com.welnetra.master.notifier.NotifyChecker;

import java.io.File;

/**
 * support of system alarm callback 
 * 
 */
public class AlarmReceiver extends BroadcastReceiverBase {

	private static String logTag = AlarmReceiver.class.getSimpleName();

	public AlarmReceiver() {
		super(false, GulperProcess.class);
	}

	@TargetApi(11)
	@Override
	public void handleReceive(Context context, Intent intent) {
		// Returning on a null action keeps every equals call below from throwing.
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}

		if (intent.getAction().equals("clean")) {
			//
			// memory clear callback
			//
			Intent launchIntent = new Intent(context, DaemonService.class);
			// DaemonService reads the component class name and id from these two extras;
			// ConnectivityChangeReceiver uses the same keys for PeriodicBackend.
			launchIntent.putExtra("IntentExtraDName",
					CacheCleaner.class.getName());
			launchIntent.putExtra("IntentExtraMID", 4);
			context.startService(launchIntent);

		} else if (intent.getAction().equals("tick")) {
			//
			// an general alarm timeout, trigger notifications
			//

			// start checker and check if necessary to notify user
			InstanceCache.getInstance(NotifyChecker.class).checkAndNotify();

		} else if (intent.getAction().equals(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

			Log.i(logTag, "download complete");

			// get download id
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// A missing extra gives 0, so the query then filters on id 0.
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);

			Query query = new Query();
			query.setFilterById(downloadId);
			// search download result
			Cursor c = dm.query(query);
			// When no row matches the id, nothing is launched, but the cursor is still closed
			// below.
			if (c.moveToFirst()) {

				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);

				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					// getColumnIndex returns -1 when the column is absent, so this test guards the
					// getString call.
					if (c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME) >= 0) {
						String filePath = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						Logger.info(logTag, "filePath: " + filePath);
						Uri uri = Uri.fromFile(new File(filePath));
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK is required because the activity is started from a receiver
						// context rather than from an activity.
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						context.startActivity(installIntent);
					} else {
						Logger.warn(logTag,
								"can't fine download file even it's download competed");
					}
				}
			}
			c.close();
		} else if (intent.getAction().equals(
				DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

			Logger.info(logTag, "download notification clicked");

			Intent toDm = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			toDm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(toDm);

		}
	}

	//
	// our timer helper functions
	//

	/**
	 * launch repeating system alarm every ten hours
	 */
	public static void startTickAlarm() {

		// Cancelling first removes any alarm registered with an equal PendingIntent before the new
		// schedule is set.
		cancelTickAlarm();

		AlarmManager am = (AlarmManager) AppContext.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi = createTickIntent();
		// The first tick fires 5 s from now on the elapsed clock, then every 10 * 3600 * 1000 =
		// 36,000,000 ms. ELAPSED_REALTIME does not wake the device, so a tick that comes due
		// during sleep waits until the device is next awake.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock
				.elapsedRealtime() + 5 * 1000, 10 * 3600L * 1000L, pi);
	}

	public static void cancelTickAlarm() {

		AlarmManager am = (AlarmManager) AppContext.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi = createTickIntent();
		am.cancel(pi);
	}

	private static PendingIntent createTickIntent() {
		Intent it = new Intent(AppContext.getAppContext(), AlarmReceiver.class);
		it.setAction("tick");
		// Request code 0 and flags 0 with the same component and action let start and cancel
		// resolve to matching PendingIntents.
		return PendingIntent.getBroadcast(AppContext.getAppContext(), 0, it, 0);
	}

}
