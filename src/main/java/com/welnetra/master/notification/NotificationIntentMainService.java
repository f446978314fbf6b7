/*
 * Started-only service that passes each notification click intent to the shared
 * NotificationRegistry, with itself as the Context handed to click handlers.
 */
package com.welnetra.master.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;

public class NotificationIntentMainService extends Service {

    private static final String logTag = NotificationIntentMainService.class.getSimpleName();
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null rejects bind requests.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            Logger.info(logTag, "onStartCommand: " + intent.toString());
            NotificationRegistry notificationRegistry = InstanceCache.getInstance(NotificationRegistry.class);
            notificationRegistry.handleIntent(this, intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
