package com.welnetra.master.utils.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welnetra.base.AppContext;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.d.model.ObjectListener;

/**
 * Shared screen on/off watcher: listeners get event 1 when the screen turns on and 2 when it turns
 * off. The broadcast receiver is registered while at least one listener is added.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private final ObjectEventSource source = new ObjectEventSource();
    private boolean registered;

    protected ScreenStateReceiver() {
    }

    public void addListener(ObjectListener listener) {
        source.addListener(listener);
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            AppContext.getAppContext().registerReceiver(this, filter);
            registered = true;
        }
    }

    public void removeListener(ObjectListener listener) {
        source.removeListener(listener);
        if (registered && source.listeners.isEmpty()) {
            AppContext.getAppContext().unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            source.fire(this, 1, null);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            source.fire(this, 2, null);
        }
    }
}
