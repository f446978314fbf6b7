/*
 * Delivers frames by posting one HandlerCallback to a Handler after 10 ms; while one is pending,
 * further requests only replace its listener.
 */
package com.welnetra.ui.flux.frame;

import android.os.Handler;

/**
 * A frame source based on the {@link Handler} scheduling.
 */
public class PostFrameSource implements FrameSource {
    private final Handler handler;
    private final HandlerCallback runnable;

    public PostFrameSource() {
        // The no-argument Handler uses the calling thread's Looper.
        this.handler = new Handler();
        this.runnable = new HandlerCallback();
    }

    @Override
    public void schedule(FrameCallback listener) {
        if (listener != null) {
            if (runnable.listener == null) {
                handler.postDelayed(runnable, 10L);
            }

            runnable.listener = listener;
        }
    }
}
