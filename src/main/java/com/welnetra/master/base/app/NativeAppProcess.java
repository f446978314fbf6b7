package com.welnetra.master.base.app;

import com.welnetra.base.Logger;
import com.welnetra.base.app.AppCallback;

/**
 * Callback of a process that runs native code: the named libraries are loaded in onPrepare, which
 * runs when the app is created, before the process's own onCreate work.
 */
public class NativeAppProcess extends AppCallback {
    private static final String TAG = NativeAppProcess.class.getSimpleName();

    private final String processName;
    private final String[] libs;

    protected NativeAppProcess(final String processName, final String[] libs) {
        this.processName = processName;
        this.libs = libs;
    }

    @Override
    protected void onCreate() {
        onPrepare();
        super.onCreate();
    }

    protected void onPrepare() {
        for (String lib : libs) {
            Logger.info(TAG, "Process [%s] loads native library [%s]", processName, lib);
            System.loadLibrary(lib);
        }
    }
}
