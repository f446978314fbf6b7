/*
 * Sends commands to FloatWidgetService through DaemonManager; each method maps to one of the
 * service's message codes.
 */
package com.welnetra.master.floatwidget;

import com.welnetra.master.daemon.DaemonManager;

public class FloatWidgetController extends DaemonManager<FloatWidgetService> {
    protected FloatWidgetController() {
        super(FloatWidgetService.class);
    }

    public void runPendingCallbacks() {
        sendMessage(FloatWidgetService.MSG_RUN_PENDING_CALLBACKS);
    }

    public void setFloatVisible(boolean flag) {
        // true sends MSG_SHOW_FLOAT, false sends MSG_HIDE_FLOAT.
        sendMessage((flag ? FloatWidgetService.MSG_SHOW_FLOAT : FloatWidgetService.MSG_HIDE_FLOAT));
    }
}
