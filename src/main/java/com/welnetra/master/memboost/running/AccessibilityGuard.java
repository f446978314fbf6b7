package com.welnetra.master.memboost.running;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.base.androidsettings.auto.AutoExecutorClient;
import com.welnetra.master.memboost.utils.killer.superboost.forcestop.SettingsPageWatcher;
import com.welnetra.master.stat.Statistics;

import mobi.dlclean.boost.R;

/**
 * Registers the accessibility settings listener used by super boost and
 * waits for the service to be enabled within a timeout.
 */
class AccessibilityGuard {
    // set while a configuration request is pending.
    boolean started = false;
    // set once the accessibility service reports that it is enabled.
    boolean serviceEnabled = false;

    StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(int state) {
            // State 5 marks the service enabled and cancels the timeout. State 2 tears everything
            // down only after that point; before it, the listener stays registered.
            switch (state) {
                case 2:
                    // unregister state listener and stop the settings listener.
                    if (serviceEnabled) {
                        InstanceCache.getInstance(AutoExecutorClient.class).sendStopEvent();
                        App.stateRegistry.getObservable().unregister(this);
                        started = false;
                        // Clearing both flags lets a later start() register again.
                        serviceEnabled = false;
                    }
                    break;
                case 5:
                    serviceEnabled = true;
                    MainThread.removeCallbacks(timeoutTask);
                    break;
            }
        }
    };

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // config timed out.
            Asserts.checkState(!serviceEnabled);
            Statistics.trackEvent("memory.config.timeout");
            Logger.debug("MemoryBootsPage", "Open configuration page timeout.");
            InstanceCache.getInstance(AutoExecutorClient.class).sendStopEvent();
            App.stateRegistry.getObservable().unregister(stateListener);
            started = false;
        }
    };

    private AccessibilityGuard() {
    }

    /**
     * Starts waiting for the accessibility service; does nothing while already started.
     */
    public void start() {
        if (!started) {
            started = true;
            App.stateRegistry.getObservable().register(stateListener);
            InstanceCache.getInstance(AutoExecutorClient.class).addListener(SettingsPageWatcher.class.getName(),
                AppContext.getAppContext().getResources().getString(R.string.accessibility_desc));
            // The service has 5000 ms to be enabled before the timeout task runs.
            MainThread.postDelayed(timeoutTask, 5000L);
        }
    }
}
