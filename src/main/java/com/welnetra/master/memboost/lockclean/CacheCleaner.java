/*
 * Acts as a daemon module that, on message codes, tracks screen on/off, schedules a repeating
 * "clean" alarm, polls the battery level and starts a BoostJob whose results LoaderListener merges
 * into pageCaches. When the screen-state listener reports event 1, runScheduledClean logs the time
 * since lastCleanTime, cancels the alarm, sums estimateSavings over pageCaches and shows a toast
 * with the formatted total before dropping the map. Event 2 resets the timer and re-arms the
 * alarm. pageCaches and loader are package-private so that LoaderListener can replace them, and a
 * non-null loader means a job is still running.
 */
package com.welnetra.master.memboost.lockclean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;

import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.memboost.model.boost.BoostJob;
import com.welnetra.master.notification.NotificationFactory;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.toast.BoostToast;
import com.welnetra.master.utils.component.AlarmReceiver;
import com.welnetra.master.utils.component.ScreenStateReceiver;

import java.util.Iterator;
import java.util.Map;

import mobi.dlclean.boost.R;

public class CacheCleaner extends DaemonModule {
	/**
	 * Keyed by ProcessRecord name; null until the first loader result is merged, and set back to
	 * null after each scheduled clean.
	 */
	Map<String, PageCache> pageCaches;
	/**
	 * Non-null only while a BoostJob runs; LoaderListener clears it on event 2 or 3, which lets
	 * loadCacheModel start another job.
	 */
	BoostJob loader;
	private final ObjectListener loaderListener = new LoaderListener(this);
	
	/**
	 * Builds a localized string by substituting the $hour$, $minute$ and $second$ placeholders,
	 * and records a bucket statistic. Example: 3,725,000 ms gives hour 1, minute 2 and bucket
	 * "3600+"; 450,000 ms gives minute 7, second 30 and bucket "300+".
	 */
	public String formatDuration(long elapsed) {
		Resources res = AppContext.getResources();
	    StringBuilder timeDesc = new StringBuilder();
	    String time_classifier = "0+";
	    
	    if (elapsed >= 3600000) { // 3600s
	        String str = res.getString(R.string.time_duration_format_hour);
	        timeDesc.append(str.replace("$hour$", String.valueOf(elapsed / 3600000)).replace("$minute$", String.valueOf((elapsed % 3600000) / 60000)));
	        time_classifier = "3600+";
	    } else if (elapsed >= 60000) { // 60s
	        String str = res.getString(R.string.time_duration_format_minute);
	        timeDesc.append(str.replace("$minute$", String.valueOf(elapsed / 60000)).replace("$second$", String.valueOf((elapsed % 60000) / 1000)));
	        int minutes = (int)(elapsed / 60000);
	        // Whole minutes pick the bucket: under 5 gives "60+", under 10 "300+", under 30
	        // "600+", otherwise "1800+".
	        time_classifier = minutes < 5 ? "60+" : minutes < 10 ? "300+" : minutes < 30 ? "600+" : "1800+";
	    } else {
	        String str = res.getString(R.string.time_duration_format_second);
	        long seconds = elapsed / 1000;
	        
	        if (seconds == 0) { // less than one whole second
	            seconds = Math.round(Math.random() + 1) % 5;
	        }
	        
	        timeDesc.append(str.replace("$second$", String.valueOf(seconds)));
	    }
	    // Each call logs one "Effect" event, so formatting the same value twice counts it twice.
	    Statistics.trackEvent("LockScreen.Clean", "Effect", time_classifier);
	    return timeDesc.toString();
	}

	/**
	 * Wall-clock start of the measured period, reset by onScreenOn and resetTimer and read by
	 * runScheduledClean.
	 */
	private long lastCleanTime = System.currentTimeMillis();

	private void showSavedTip(String timeDesc) {
	    Resources res = AppContext.getResources();
	    String str = res.getString(R.string.screenlock_boost_saved_time_tip, timeDesc);
	    BoostToast.makeText(Html.fromHtml(str), 0).show();
	}
	
	/**
	 * Counts one unit if more than 30 s passed, then one more per full 30 minutes beyond that; for
	 * example 3,700,000 ms gives 1 + 3,670,000 / 1,800,000 = 1 + 2 = 3.
	 */
	final void runScheduledClean() {
		long screenOffDuration = System.currentTimeMillis() - lastCleanTime;
		int cleanSavedTime = 0;
		
        if (screenOffDuration > 30 * 1000) {
            screenOffDuration -= 30 * 1000;
            cleanSavedTime++;
        }
        
        cleanSavedTime += screenOffDuration / 1800000L;
        Statistics.trackEvent("LockScreen.Clean", "Time", String.valueOf(cleanSavedTime));
		
		cancelAlarm();

		long savedTime = totalSavings();
        if (savedTime != 0) {
            String timeDesc = formatDuration(savedTime);
            
            if (timeDesc.length() > 0) {
                showSavedTip(timeDesc);
            }
        }

		// Until a new loader result is merged, totalSavings returns 0, so no tip is shown.
		pageCaches = null;
	}
	
	/**
	 * Uses the elapsed-realtime clock without a wakeup flag: the first firing is 5 s from now,
	 * then every 30 minutes.
	 */
	private void scheduleAlarm() {
		AlarmManager alarmMgr = (AlarmManager)AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createAlarmIntent();

		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
			SystemClock.elapsedRealtime() + 5000, 1800000L, pi);
	}
	
	private void cancelAlarm() {
		AlarmManager alarmMgr = (AlarmManager)AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createAlarmIntent();
		alarmMgr.cancel(pi);
	}

	/**
	 * cancelAlarm can find the alarm because it rebuilds the same intent (same receiver, action
	 * "clean", request code 0), which yields a matching PendingIntent.
	 */
	private PendingIntent createAlarmIntent() {
		Intent i = new Intent(AppContext.getAppContext(), AlarmReceiver.class);
		i.setAction("clean");
		return PendingIntent.getBroadcast(AppContext.getAppContext(), 0, i, 0);
	}
	
	final void resetTimer() {
		lastCleanTime = System.currentTimeMillis();
		scheduleAlarm();
	}

	/**
	 * Also serves as the registration flag: non-null means it is added to ScreenStateReceiver, and
	 * onScreenOff nulls it after removing it.
	 */
	private ObjectListener screenListener; 
	private void ensureScreenListener() {
		if (screenListener == null) {
			screenListener = new ObjectListener() {
				@Override
				public void onEvent(Object sender, int what, PooledIntMap params) {
					// Event 1 runs the clean-and-report path and event 2 restarts the timer; other
					// codes are ignored.
					switch (what) {
					case 1 : {
						runScheduledClean();
						
					} break;
						
					case 2 : {
						resetTimer();
					} break;

					}
				}
			};		
		}
	}
	
	public void onScreenOn() {
		lastCleanTime = System.currentTimeMillis();
		
		if (screenListener == null) {
			ensureScreenListener();
			InstanceCache.getInstance(ScreenStateReceiver.class).addListener(screenListener);
		}

		// Turning the screen on stops any pending battery poll.
		if (batteryTask != null) {
			MainThread.removeCallbacks(batteryTask);
			batteryTask = null;
		}
	}
	
	public void onScreenOff() {
		if (screenListener != null) {
			InstanceCache.getInstance(ScreenStateReceiver.class).removeListener(screenListener);
			screenListener = null;
		}
	}
	
	/**
	 * Self-reposting runnable; non-null means a poll is queued on the main thread.
	 */
	Runnable batteryTask;
	public void startBatteryMonitor() {
		// Starts only when no poll is queued and no screen listener is registered, i.e. before
		// onScreenOn or after onScreenOff.
		if (batteryTask == null && screenListener == null) {
			batteryTask = new Runnable() {
				private int lastLevel = -1;
				
				@Override
				public void run() {
					IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
					// Registering a null receiver for the sticky battery broadcast returns its
					// last value without leaving a receiver registered.
					Intent batteryStatus = AppContext.getAppContext().registerReceiver(null, ifilter);
					if (batteryStatus != null) {
						int rawLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						if (rawLevel != lastLevel) {
							// Notifies only when the level first goes below 15: 16 then 14
							// notifies, but 14 then 13 does not; the very first reading counts if
							// it is already below 15.
							if ((lastLevel == -1 || lastLevel >= 15) && rawLevel < 15) {
								NotificationFactory.showLockScreenNotification(AppContext.getAppContext(), rawLevel);
							}
							lastLevel = rawLevel;
						}
					}
					
					// Repeats every 5 minutes until onScreenOn removes the callback.
					MainThread.postDelayed(batteryTask, 300*1000);
				}
				
			};
			MainThread.postDelayed(batteryTask, 300*1000);		
		}
	}
	
	/**
	 * Does nothing while a job is still running.
	 */
	private void loadCacheModel() {
		if (loader == null) {
			loader = new BoostJob();
			loader.getDispatcher().addListener(loaderListener);
			loader.start();
		}
	}

	private long totalSavings() {
		long ret = 0;
		
		if (pageCaches != null) {
			Iterator<Map.Entry<String, PageCache>> it = pageCaches.entrySet().iterator();
			// One timestamp is shared by all caches, so each estimate ends at the same instant.
			long now = SystemClock.elapsedRealtime();
			while (it.hasNext()) {
				Map.Entry<String, PageCache> entry = it.next();
				ret += entry.getValue().estimateSavings(now);
			}
		}
		
		return ret;
	}

	@Override
	protected void onMessage(int index, int arg1, Bundle data) {
		// Codes 1 to 4 map to screen on, screen off, battery monitoring and cache loading.
		switch (index) {
		case 1: onScreenOn(); break;
		case 2: onScreenOff(); break;
		case 3: startBatteryMonitor(); break;
		case 4: loadCacheModel(); break;
		}		
	}
	
}
