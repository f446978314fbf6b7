/*
 * Runs crash-report work inside a host service. ServiceBase builds this delegate, and the first
 * start command hands the intent's extras to CrashLogWriter. The host is then stopped from the
 * main thread. A started flag makes later start commands do nothing until onDestroy resets it.
 */
package com.welnetra.breakpad.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import com.welnetra.base.MainThread;
import com.welnetra.base.app.BaseService;
import com.welnetra.base.app.ServiceBase;

public class BreakpadController extends BaseService {
    private boolean started;
    /**
     * Posted to the main thread, so the host stops itself after the start command has returned.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            BreakpadController.this.service.stopSelf();
        }
    };
    ServiceBase service;

    public BreakpadController(ServiceBase service) {
        super(ProcessExitHandler.class);
        this.service = service;
    }

    @Override
    @TargetApi(9)
    public void onCreate() {
        super.onCreate();
        // Relaxes StrictMode so the disk writes and the logcat process started while handling the
        // command are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!this.started) {
            this.started = true;
            // The crash log is written only when stack traces were passed; the service stops either way.
            if (intent == null) {
                scheduleStop();
            } else if (!intent.hasExtra("com.welnetra.breakpad.app_statck_traces") || CrashLogWriter.writeCrashLog(intent)) {
                scheduleStop();
            } else {
                scheduleStop();
            }
        }
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it.
        return 2;
    }

    @Override
    public void onDestroy() {
        this.started = false;
        super.onDestroy();
    }

    private void scheduleStop() {
        MainThread.post(this.stopRunnable);
    }
}
