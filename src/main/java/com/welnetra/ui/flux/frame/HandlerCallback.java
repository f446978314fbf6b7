package com.welnetra.ui.flux.frame;

import android.os.SystemClock;

/**
 * A runnable used with the {@link PostFrameSource}. It hands the current
 * uptime in milliseconds to the pending listener and clears it.
 */
class HandlerCallback implements Runnable {
    public FrameCallback listener;

    @Override
    public void run() {
        FrameCallback listener = this.listener;
        // Cleared before the call so onFrame can schedule again and get a new post.
        this.listener = null;
        listener.onFrame(SystemClock.uptimeMillis());
    }
}
