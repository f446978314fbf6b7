package com.welnetra.base.app;

/**
 * A component without a screen, such as a receiver or a service, that keeps the app created while
 * it runs.
 */
public class BaseComponent {
    private final Class<? extends AppCallback> callbackClass;

    public BaseComponent(Class<? extends AppCallback> callbackClass) {
        this.callbackClass = callbackClass;
    }

    public void start() {
        App.initCallback(callbackClass);
        App.registerReceiver(this, true);
    }

    public void stop() {
        App.registerReceiver(this, false);
    }
}
