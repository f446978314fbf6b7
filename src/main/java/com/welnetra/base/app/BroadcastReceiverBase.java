/*
 * Base receiver that wraps each broadcast in start and stop calls on a BaseComponent tracker,
 * built from an optional AppCallback class, and hands the intent to handleReceive in between. A
 * synchronous receiver stops the tracker right after handling. An asynchronous one schedules the
 * stop 30 seconds later through MainThread.postDelayed, so the tracker stays started while work
 * continues after onReceive returns.
 */
package com.welnetra.base.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;

public abstract class BroadcastReceiverBase extends BroadcastReceiver {

    final BaseComponent tracker;
    private final boolean async;

    protected abstract void handleReceive(Context context, Intent intent);

    public BroadcastReceiverBase(boolean async) {
        this(async, null);
    }

    public BroadcastReceiverBase(boolean async, Class<? extends AppCallback> callbackClass) {
        this.async = async;
        tracker = new BaseComponent(callbackClass);
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        Logger.warn("APP", "BroadcastReceiver(%s) onReceive -> %s", this, intent);
        if (tracker != null)
            tracker.start();
        handleReceive(context, intent);
        if (tracker != null) {
            // Asynchronous receivers stay tracked for 30 seconds after handling.
            if (async) {
                // Each broadcast schedules its own stop, so overlapping asynchronous broadcasts
                // each stop once, after their own delay.
                MainThread.postDelayed(new Runnable() {
                    public void run() {
                        tracker.stop();
                    }
                }, 30 * 1000);
            } else
                tracker.stop();
        }
    }
}
