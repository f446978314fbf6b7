/*
 * Runs per-thread frame callbacks for Scroller runners. Each thread gets one dispatcher from
 * instance(), backed by a Choreographer frame source on Jelly Bean and later or a post-based
 * source before that. A runner posts itself, the dispatcher schedules a frame, and onFrame steps
 * every queued runner. Runners still queued after their step go to the other list, and the two
 * lists swap roles at the end of each frame so they are reused.
 */
package com.welnetra.ui.flux.animation2;

import android.os.Build;

import com.welnetra.ui.flux.frame.ChoreographerFrameSource;
import com.welnetra.ui.flux.frame.FrameCallback;
import com.welnetra.ui.flux.frame.FrameSource;
import com.welnetra.ui.flux.frame.PostFrameSource;

import java.util.ArrayList;

class FrameDispatcher implements FrameCallback {
    /**
     * Fixed once when the class loads, so every dispatcher in the process uses the same kind of
     * frame source.
     */
    private static final boolean useChoreographer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /**
     * One dispatcher per thread, so a runner is stepped only by the dispatcher of the thread that
     * posted it.
     */
    private static final ThreadLocal<FrameDispatcher> instances = new ThreadLocal<>();
    private final FrameSource frameSource;
    /**
     * Runners stepped by the next onFrame call; becomes the other list after the swap at the end
     * of onFrame.
     */
    private ArrayList<Scroller> pending;
    /**
     * Runners collected for the frame after the current one, including those posted with
     * syncToFrame and those re-queued after a step.
     */
    private ArrayList<Scroller> next;
    private boolean dispatching;

    public static FrameDispatcher instance() {
        FrameDispatcher instance = instances.get();
        if (instance == null) {
            instance = new FrameDispatcher();
            instances.set(instance);
        }
        return instance;
    }

    private FrameDispatcher() {
        frameSource = useChoreographer ? new ChoreographerFrameSource() : new PostFrameSource();
        pending = new ArrayList<>();
        next = new ArrayList<>();
        dispatching = false;
    }

    public void clearPending() {
        pending.clear();
        next.clear();
    }

    public void post(Scroller runner, boolean syncToFrame) {
        /* schedule a frame for callback */
        if (!dispatching && pending.isEmpty() && next.isEmpty()) {
            // Requests a frame only when both lists are empty, since a non-empty list means an
            // earlier post or onFrame already asked for one.
            frameSource.schedule(this);
        }
        if (syncToFrame) {
            // Entries here miss the frame already scheduled and get their first onFrame one frame
            // later, after the swap.
            next.add(runner);
        } else {
            pending.add(runner);
        }
    }

    /**
     * Sets the slot to null instead of removing it, so indices stay valid if a runner cancels
     * itself or another one during onFrame; only the first matching entry in each list is cleared.
     */
    public void cancel(Scroller host) {
        int i = pending.indexOf(host);
        if (i >= 0) {
            pending.set(i, null);
        }
        i = next.indexOf(host);
        if (i >= 0) {
            next.set(i, null);
        }
    }

    @Override
    public void onFrame(long currentTimeMillis) {
        if (dispatching) {
            return;
        }
        // Kept in a local because pending is reassigned by the swap at the end of this method.
        ArrayList<Scroller> pendingQueue = pending;
        for (int i = 0; i < pendingQueue.size(); ++i) {
            Scroller runner = pendingQueue.get(i);
            if (runner == null) {
                continue;
            }
            runner.onFrame(currentTimeMillis);
            // Reads the slot again because the runner's own onFrame may have cancelled it, and a
            // cancelled runner must not be re-queued.
            if (pendingQueue.get(i) != null) {
                next.add(runner);
            }
        }
        // The cleared list becomes next after the swap.
        pendingQueue.clear();
        if (next.size() > 0) {
            frameSource.schedule(this);
        }
        pending = next;
        next = pendingQueue;
    }
}
