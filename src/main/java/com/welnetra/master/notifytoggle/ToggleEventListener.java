/*
 * Forwards a tap on a notification toggle to ToggleService on the main thread, passing the tapped
 * view id and the context unchanged.
 */
package com.welnetra.master.notifytoggle;

import android.content.Context;

import com.welnetra.base.MainThread;
import com.welnetra.master.notification.NotificationClickListener;

public class ToggleEventListener implements NotificationClickListener {

    @Override
    public void onEvent(final int id, final Context context) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                ToggleService.dispatchToggle(context, id);
            }
        });
    }
}
