package com.welnetra.ui.flux.frame;

import android.view.Choreographer;

/**
 * A choreographer frame callback used with the
 * {@link ChoreographerFrameSource}. It hands the frame time in milliseconds
 * to the pending listener and clears it.
 */
class ChoreographerCallback implements Choreographer.FrameCallback {
    public FrameCallback listener;

    @Override
    public void doFrame(long frameTimeNanos) {
        FrameCallback listener = this.listener;
        // Cleared before the call so onFrame can schedule the next frame and have it actually
        // posted.
        this.listener = null;
        // Nanoseconds to milliseconds, e.g. 16,666,667 ns becomes 16.
        listener.onFrame(frameTimeNanos / 1000000);
    }
}
