/*
 * Turns accelerometer samples into shake detections while the cleaner is in state 1; in state 2,
 * samples are ignored, so no second clean starts until CleanJobListener restores state 1.
 */
package com.welnetra.master.memboost.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeSensorListener implements SensorEventListener {

	final ShakeCleaner cleaner;
	
	ShakeSensorListener(ShakeCleaner cleaner) {
		this.cleaner = cleaner;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    switch (cleaner.state) {
            case 1: {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    long now = System.currentTimeMillis();
                    // Samples within 300 ms of the last processed one are dropped, and
                    // lastShakeTime advances only for processed samples.
                    if ((now - cleaner.lastShakeTime) >= 300) {
                        long interval = now - cleaner.lastCleanedAt;
                        // Checked before the shake test; a shake 4 s after the last clean sets
                        // alreadyOptimized, so tryClean shows the toast instead.
                        if (interval < cleaner.cooldownMs) {
                            cleaner.alreadyOptimized = true;
                        } else {
                            cleaner.alreadyOptimized = false;
                        }
            
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];
                        boolean shaked = false;
                        // The first sample after a reset only records a baseline.
                        if (cleaner.lastX != 0 || cleaner.lastY != 0 || cleaner.lastZ != 0) {
                            float deltaX = Math.abs(x - cleaner.lastX);
                            float deltaY = Math.abs(y - cleaner.lastY);
                            float deltaZ = Math.abs(z - cleaner.lastZ);
            
                            // Example: changes of 15, 20 and 10 sum to 45, above 40, and trigger;
                            // changes of 10 each sum to 30 and do not.
                            if ((deltaX + deltaY + deltaZ) > cleaner.shakeThreshold) {
                                cleaner.tryClean();
                                // Zeroing the baseline keeps one motion from triggering twice in a
                                // row.
                                cleaner.resetSensorValues();
                                
                                // During cooldown the state stays 1; otherwise state 2 blocks
                                // detection until the job finishes.
                                if (cleaner.alreadyOptimized) {
                                    cleaner.alreadyOptimized = false;
                                    shaked = true;
                                } else {
                                    cleaner.state = 2;
                                    shaked = true;
                                }
                            }
                        }
                        
                        // After a shake the baseline stays zero, so the next sample starts afresh.
                        if (!shaked) {
                            cleaner.lastX = x;
                            cleaner.lastY = y;
                            cleaner.lastZ = z;
                        }
                        cleaner.lastShakeTime = now;
                    }
                }
            } break;
		}
	}

}
