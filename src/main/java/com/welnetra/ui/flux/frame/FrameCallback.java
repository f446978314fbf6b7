package com.welnetra.ui.flux.frame;

/**
 * A callback signal given from the {@link FrameSource}. The time is
 * given in milliseconds.
 */
public interface FrameCallback {
    /**
     * The clock depends on the source: Choreographer frame time or SystemClock uptime.
     */
    void onFrame(long nowMs);
}
