/*
 * Callback that, when its terminate hook runs, kills the current process by its own pid.
 */
package com.welnetra.breakpad.service;

import com.welnetra.base.app.AppCallback;

public class ProcessExitHandler extends AppCallback {
    protected ProcessExitHandler() {
    }

    @Override
    protected void onTerminate() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
