package com.welnetra.ui.flux.frame;

import android.view.Choreographer;

/**
 * Schedules the next frame with the Android View Choreographer. Further
 * requests before the frame arrives are not posted again; they only replace
 * the listener that will receive the frame.
 */
public class ChoreographerFrameSource implements FrameSource {
    private final Choreographer choreographer;
    private final ChoreographerCallback callback;

    public ChoreographerFrameSource() {
        this.choreographer = Choreographer.getInstance();
        this.callback = new ChoreographerCallback();
    }

    @Override
    public void schedule(FrameCallback listener) {
        // A null listener is ignored.
        if (listener != null) {
            // A null listener means no callback is pending, so only one frame callback is ever
            // posted at a time. Later calls only swap the listener.
            if (callback.listener == null) {
                choreographer.postFrameCallback(callback);
            }

            callback.listener = listener;
        }
    }
}
