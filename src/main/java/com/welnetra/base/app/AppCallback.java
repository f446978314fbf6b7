package com.welnetra.base.app;

/**
 * What a process runs as the app's state changes. App makes one instance per process, by
 * reflection, from the class its first component names.
 */
public class AppCallback {

    protected AppCallback() {
    }

    protected void onCreate() {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    /**
     * The app reached DESTROY; by default the process then terminates through onTerminate.
     */
    protected void onDestroy() {
        onTerminate();
    }

    protected void onUncaughtException(Thread thread, Throwable error) {
    }

    protected void onTerminate() {
    }
}
