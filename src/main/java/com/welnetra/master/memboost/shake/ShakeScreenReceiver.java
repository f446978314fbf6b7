/*
 * Turns the accelerometer listener on with the screen and off without it, but only while the
 * cleaner is listening or cleaning; in state 0 it does nothing.
 */
package com.welnetra.master.memboost.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

class ShakeScreenReceiver extends BroadcastReceiver {
    final ShakeCleaner cleaner;
    
    ShakeScreenReceiver(ShakeCleaner cleaner) {
        this.cleaner = cleaner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (cleaner.state) {
        case 1:
        case 2: {
            // The filter in startListening delivers only these two actions.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                cleaner.sensorManager.registerListener(cleaner.sensorListener,
                        cleaner.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                cleaner.sensorManager.unregisterListener(cleaner.sensorListener);
            }
            
        } break;
        }
    }
}
