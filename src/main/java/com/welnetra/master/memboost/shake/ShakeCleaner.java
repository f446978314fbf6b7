/*
 * Detects shakes with the accelerometer and runs a BoostJob, then reports the memory figure. The
 * state field drives everything: 0 idle, 1 listening, 2 cleaning. startListening (message 11)
 * registers the sensor and a screen receiver from state 0, and stopListening (message 12) undoes
 * both from state 1 or 2. ShakeSensorListener calls tryClean on a shake, ShakeScreenReceiver
 * pauses the sensor while the screen is off, and CleanJobListener returns state 2 to 1 when the
 * job ends; all of them share package-private fields.
 */
package com.welnetra.master.memboost.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.welnetra.base.AppContext;
import com.welnetra.base.d.model.ElementAdapter;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.memboost.model.boost.BoostJob;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.toast.BoostToast;

import mobi.dlclean.boost.R;

public class ShakeCleaner extends DaemonModule {

	SensorManager sensorManager;
	/**
	 * Time of the last processed sample, used to handle at most one sample per 300 ms.
	 */
	long lastShakeTime;
	/**
	 * Previous sample; all three at zero means there is no baseline yet.
	 */
	float lastX, lastY, lastZ;
	/**
	 * Wall-clock start of the last clean; a shake within cooldownMs of it sets alreadyOptimized.
	 */
	long lastCleanedAt;
	BoostJob loader;
	/**
	 * Reset to 0 by startClean, then accumulated by CleanJobListener.
	 */
	long pendingSize;
	ElementAdapter resultHolder;
	/**
	 * Compared with the sum of the absolute per-axis changes in acceleration.
	 */
	int shakeThreshold = 40;  // sensitive
	int cooldownMs = 10 * 1000;
	private boolean vibrateEnabled = true;
	
	// 0: idle, 1: listening, 2: cleaning
	int state = 0;
	boolean alreadyOptimized = false;
	SensorEventListener sensorListener = new ShakeSensorListener(this);
	BroadcastReceiver screenReceiver = new ShakeScreenReceiver(this);
	
	private ObjectListener loadListener = new CleanJobListener(this);

	/**
	 * Vibrates for 100 ms.
	 */
	private void vibrate2() {    
		Vibrator vibrator = (Vibrator)AppContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			vibrator = (Vibrator)AppContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(100);
	}
	
	/**
	 * Acts only from state 0, so repeated calls do not register the sensor or receiver twice.
	 */
	public void startListening() {
	    switch (state) {
            case 0 : {
                sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
                sensorManager.registerListener(sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
                
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                AppContext.getAppContext().registerReceiver(screenReceiver, filter);
                state = 1;
            } break;
	    }
	}
	
	public void stopListening() {
	    switch (state) {
        case 1:
        case 2: {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
            
            // unregisterReceiver throws if the receiver is not registered; the state guard pairs
            // this call with the registration in startListening.
            AppContext.getAppContext().unregisterReceiver(screenReceiver);
            state = 0;
        } break;
	    }
	}
	
	public void onResume() {
	    switch (state) {
	    default:
	        break;
	    }
	}
	
	/**
	 * Vibrates on every detected shake, then either shows the already-optimized toast or starts a
	 * job and restarts the cooldown.
	 */
	final void tryClean() {
	    if (vibrateEnabled) {
	        vibrate2();
	    }
	    if (alreadyOptimized) {
            Resources res = AppContext.getAppContext().getResources();
            String str = res.getString(R.string.float_detail_already_optimized);
            BoostToast.makeText(str, 0).show();
	    } else {
	        startClean();
	        lastCleanedAt = System.currentTimeMillis();
	    }
	}

	final void resetSensorValues() {
	    lastX = 0;
        lastY = 0;
        lastZ = 0;
	}
	
	/**
	 * CleanJobListener accumulates into pendingSize and handles completion of this job.
	 */
	private void startClean() {
		pendingSize = 0;
		loader = new BoostJob();
		loader.getDispatcher().addListener(loadListener);
		loader.start();
		Statistics.trackEvent("Shake.Clean");
	}
	
	@Override
	protected void onMessage(int index, int arg1, Bundle data) {
		switch (index) {
		case 11:
		    startListening();
		    break;
		case 12:
		    stopListening();
		    break;
		case 13:
		    onResume();
		    break;
		}
	}
	
	/**
	 * Created on first request; CleanJobListener fires it after each reported clean.
	 */
	public ElementAdapter getResultHolder() {
	    if (resultHolder == null) {
	        resultHolder = new ElementAdapter();
	    }
	    return resultHolder;
	}

}
