package com.welnetra.base.app;

import android.content.Intent;
import android.os.IBinder;

/**
 * What a ServiceBase runs. Creating the service starts it as a component of the app, then calls
 * onStart; destroying it calls onStop, then stops the component.
 */
public class BaseService extends BaseComponent {

    public BaseService(Class<? extends AppCallback> callbackClass) {
        super(callbackClass);
    }

    public void onCreate() {
        start();
        onStart();
    }

    public void onDestroy() {
        onStop();
        stop();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * 1 is START_STICKY.
     */
    protected int onStartCommand(Intent intent, int flags, int startId) {
        return 1;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
