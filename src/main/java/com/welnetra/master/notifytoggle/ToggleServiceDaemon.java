/*
 * Controls ToggleService through daemon messages: code 1 shows its toggle notification, and code 2
 * cancels it.
 */
package com.welnetra.master.notifytoggle;

import com.welnetra.master.daemon.DaemonManager;

public class ToggleServiceDaemon extends DaemonManager<ToggleService> {

    protected ToggleServiceDaemon() {
        super(ToggleService.class);
    }

    public void runPendingCallbacks() {
        sendMessage(1);
    }

    public void stop2() {
        sendMessage(2);
    }
}
