package com.welnetra.master.base.androidsettings.auto;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.welnetra.base.ipc.Receiver;

/**
 * A job that AutoExecutorService runs on the screens it watches. It talks to the app's Receiver
 * registered under the same class name.
 */
public abstract class AutoExecutor extends Receiver {
    AutoExecutorService service;

    public AutoExecutor() {
        super(true);
    }

    protected AccessibilityService getService() {
        return service;
    }

    /**
     * @param text given by the app with the class event, maybe null
     */
    protected abstract void onStart(String text);

    protected abstract void onAccessibilityEvent(AccessibilityEvent event);

    /**
     * Reports the end to the app and leaves the service.
     */
    protected void finish(int what) {
        send(what);
        if (service != null) {
            service.onExecutorFinished(this);
        }
    }
}
