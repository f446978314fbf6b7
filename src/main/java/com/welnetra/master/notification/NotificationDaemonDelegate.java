/*
 * Holds the service logic for NotificationIntentDaemonService. Each started intent first starts
 * the daemon, then goes to the shared NotificationRegistry for dispatch, with the owning service
 * as the Context.
 */
package com.welnetra.master.notification;

import android.content.Intent;

import com.welnetra.base.Logger;
import com.welnetra.base.app.BaseService;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.daemon.GulperProcess;

public class NotificationDaemonDelegate extends BaseService {

    private static final String logTag = NotificationDaemonDelegate.class.getSimpleName();

    /**
     * The hosting service, used as the Context for both the daemon start and the click handlers.
     */
    private final NotificationIntentDaemonService daemonService;

    public NotificationDaemonDelegate(NotificationIntentDaemonService daemonService) {
        super(GulperProcess.class);
        this.daemonService = daemonService;
    }

    @Override
    protected int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped entirely, so the daemon is not started either.
        if (null != intent) {
            DaemonService.startDaemon(daemonService);
            Logger.info(logTag, "onStartCommand: " + intent.toString());
            NotificationRegistry notificationRegistry = InstanceCache.getInstance(NotificationRegistry.class);
            notificationRegistry.handleIntent(daemonService, intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
