/*
 * Android service that hosts the daemon, handing its lifecycle work to DaemonServiceImpl and
 * asking to run in the foreground. startDaemon only starts the service. startWithCallback binds
 * through DaemonManager and runs the callback once connected, and stopDaemon unbinds.
 */
package com.welnetra.master.daemon;

import android.content.Context;
import android.content.Intent;

import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;
import com.welnetra.base.d.model.Subscriber;

public class DaemonService extends ServiceBase {

    @Override
    protected BaseService createDelegate() {
        return new DaemonServiceImpl(this);
    }

    @Override
    protected boolean shouldRunForeground() {
        return true;
    }

    public static void startDaemon(Context context) {
        launchService(context, new Intent(context, DaemonService.class));
    }

    public static void launchService(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void startWithoutCallback() {
        startWithCallback((Subscriber) null);
    }

    /**
     * A null callback just starts the bind or joins one already under way.
     */
    public static void startWithCallback(Subscriber pEventCallback) {
        DaemonManager.start(DaemonService.class, pEventCallback);
    }

    public static void stopDaemon() {
        DaemonManager.stop();
    }

}
