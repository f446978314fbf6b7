/*
 * Base Service that logs and forwards create, destroy, start and bind callbacks to a BaseService
 * delegate made by the subclass. On SDK levels below 18, a subclass returning true from
 * shouldRunForeground is put in the foreground with an empty Notification before the delegate's
 * onCreate runs.
 */
package com.welnetra.base.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welnetra.base.Logger;
import com.welnetra.base.util.SdkVersion;

public abstract class ServiceBase extends Service {

    /**
     * Shared by all services in the process and pre-incremented, so each foreground call gets a
     * new id, starting at 2.
     */
    private static int notificationId = 1;

    private final BaseService delegate;

    protected abstract BaseService createDelegate();

    protected boolean shouldRunForeground() {
        return false;
    }

    public ServiceBase() {
        delegate = createDelegate();
    }

    @Override
    public final void onCreate() {
        Logger.warn("APP", "Service(%s) onCreate", this);
        if (shouldRunForeground() && !SdkVersion.isSdkAtLeast(18))
            startForeground(++notificationId, new Notification());
        delegate.onCreate();
    }

    @Override
    public final void onDestroy() {
        Logger.warn("APP", "Service(%s) onDestroy", this);
        delegate.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.warn("APP", "Service(%s) onStartCommand -> %s", this, intent);
        // The delegate's value is returned to the system unchanged as the restart mode.
        return delegate.onStartCommand(intent, flags, startId);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Logger.warn("APP", "Service(%s) onBind -> %s", this, intent);
        return delegate.onBind(intent);
    }
}
