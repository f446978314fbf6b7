package com.welnetra.ui.flux.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import com.welnetra.base.Asserts;

import java.util.ArrayList;

/**
 * Batches the invalidations of one window so they run together, and only once the root view has no
 * layout pending.
 */
class AnimationQueue {

    final ArrayList<ViewTransformAnimation> animations;
    final View rootView;

    boolean animationScheduled = false;

    public AnimationQueue(View view) {
        rootView = view.getRootView();
        animations = new ArrayList<ViewTransformAnimation>();

        // Fires the task again after each layout pass, which also serves runs skipped because a
        // layout was pending.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            invalidateTask.run();
        }
    };

    /**
     * Enqueues the given ViewTransformAnimation to be invalidated, but ensures that none are invalidated
     * while the root view is still waiting on measure/layout.
     */
    public void enqueue(ViewTransformAnimation opts, boolean immediate) {
        // Make sure we have a queued task to run and don't have to do more Handler work
        if (!immediate && !animationScheduled) {
            animationScheduled = true;
            // Posting at the front of the queue runs the batch before other queued messages.
            // animationScheduled prevents a second post while one is outstanding.
            ViewTransformAnimation.mainHandler.postAtFrontOfQueue(invalidateTask);
        }

        animations.add(opts);
        if (immediate) {
            invalidateTask.run();
        }
    }

    final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            // Wait while a layout is pending; the global layout listener runs this task again
            // once the layout is done.
            if (rootView.isLayoutRequested()) {
                return;
            }

            ArrayList<ViewTransformAnimation> animations = AnimationQueue.this.animations;

            // First invalidate every queued animation, then clear their dirty flags.
            for (ViewTransformAnimation transformAnimation : animations) {
                Asserts.checkState(transformAnimation != null);

                transformAnimation.invalidateDirty();
            }

            // Flags are cleared only after every view is invalidated. During the first loop,
            // ancestors still carry bit 8, so invalidateParents stops at them instead of
            // invalidating the same area twice.
            for (ViewTransformAnimation transformAnimation : animations) {
                transformAnimation.setFlag(24, false);
            }

            animations.clear();
            animationScheduled = false;
        }
    };
}
