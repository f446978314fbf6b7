/*
 * Daemon module that owns the floating widget's window controller and forwards every message it
 * receives to that controller. The controller is created lazily on the first message or touch
 * event. It is dropped after a hide, so the next command builds a new one.
 */
package com.welnetra.master.floatwidget;

import android.os.Bundle;

import com.welnetra.base.AppContext;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.floatwidget.window.FloatWidgetController;

public class FloatWidgetService extends DaemonModule {

    /**
     * Codes 100 to 103; the client-side FloatWidgetController sends the run, show and hide codes.
     */
    public final static int MSG_BASE = 100;

    public final static int MSG_RUN_PENDING_CALLBACKS = MSG_BASE;
    public final static int MSG_SHOW_FLOAT = MSG_BASE + 1;
    public final static int MSG_HIDE_FLOAT = MSG_BASE + 2;
    public final static int MSG_TOUCHED = MSG_BASE + 3;

    FloatWidgetController widget;
    /**
     * Touch events from this subscriber reach the controller as MSG_TOUCHED, creating the
     * controller first if needed.
     */
    final private Subscriber listener = new Subscriber() {
        @Override
        public void onEvent() {
            ensureWidget();
            widget.handleCommand(MSG_TOUCHED);
        }
    };
    final void ensureWidget() {
        if (widget==null) {
            widget = new FloatWidgetController(AppContext.getAppContext());
        }
    }

    @Override
    protected void onMessage(int what, int intParam, Bundle data) {
        ensureWidget();
        widget.handleCommand(what);
        // The hide command is delivered to the old controller before the reference is cleared.
        switch (what) {
            case MSG_HIDE_FLOAT:
                widget = null;
                break;
        }

    }


    public Subscriber getListener() {
        return listener;
    }
}
