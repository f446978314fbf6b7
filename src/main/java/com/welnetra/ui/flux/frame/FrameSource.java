package com.welnetra.ui.flux.frame;

/**
 * A scheduler that will schedule a single frame. Note, if this is called
 * twice before the frame arrives, only the last callback will be invoked.
 */
public interface FrameSource {
    /**
     * Both implementations ignore a null callback and invoke a listener once per frame.
     */
    void schedule(FrameCallback callback);
}
