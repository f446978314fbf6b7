/*
 * Shows the top of a stack of scene views and animates push and pop changes between them.
 * Operations queued on a SceneNavigator are drained by processQueue only while the layout is sized
 * and idle (state 1), from onMeasure, from the navigator's event 1, or from reset. tryPush and
 * tryPop record the incoming and outgoing views and transitions, and startTransition then enters
 * state 2, adds the incoming view invisibly and waits for three completions (the overlay
 * transition, the scene transition and one layout pass) before playTransition animates in state 3.
 * When the shared animation sequence ends, reset notifies the views and transitions, returns to
 * state 1 and drains the queue again.
 */
package com.welnetra.ui.view.scene;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.event.Pair;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.collection.Lists;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Layouts;

import java.util.ArrayList;

public class SceneLayout extends FrameLayoutCompat {

    protected SceneNavigator scene;
    /**
     * Event 1 is what SceneNavigator dispatches after every enqueue; ops that arrive while unsized
     * or busy stay queued until onMeasure or reset drains them.
     */
    private final ObjectListener stateListener = new ObjectListener() {
        @Override
        public void onEvent(Object model, int event, PooledIntMap args) {
            if (sized && state == 1 && event == 1) {
                processQueue();
            }
        }
    };
    // 1 = idle, 2 = preparing a transition, 3 = animating
    int state = 1;
    /**
     * Bottom to top; the last entry is the current scene, and it is updated before the animation
     * runs, not after.
     */
    private final ArrayList<StackEntry> stack = new ArrayList<StackEntry>();

    /**
     * These four fields describe the transition in progress; tryPush or tryPop sets them and reset
     * clears them.
     */
    private SceneTransition newTransition;
    private AnimatedSceneTransition newSceneTransition;
    private View incomingView, outgoingView;

    /**
     * Direction of the transition in progress, passed to every view and transition callback.
     */
    private boolean popping;
    /**
     * Args map taken from the queued operation; it is recycled in reset.
     */
    private PooledIntMap transitionListener;

    /**
     * Handed to each SceneTransition as its finish action, so that a transition calling finish
     * counts as one of the three parts.
     */
    private final Runnable partDoneAction = new Runnable() {
        @Override
        public void run() {
            onPartDone();
        }
    };

    private FrameLayoutCompat overlay;


    /**
     * One sequence is reused for every transition; playTransition adds that run's children and the
     * listener below ends each run.
     */
    private final AnimationSet2 animations = AnimationSet2.sequence();
    boolean sized;

    public SceneLayout(Context context) {
        super(context);

        animations.addListener(new TransitionListener() {
            @Override
            public void onEnd(Transition transition, boolean contextChanged) {
                // Event 4 is dispatched at the end of every transition, pops included, before the
                // state returns to idle.
                scene.notifyPushStarted();
                reset();
            }
        });

        setFocusableInTouchMode(true);
        setDescendantFocusability(FrameLayout.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * May be called only once and with a non-null navigator. The listener is registered here only
     * if already attached, otherwise onAttachedToWindow does it, and the size is pushed only when
     * both dimensions are non-zero.
     */
    public SceneNavigator setScene(SceneNavigator scene) {
        Asserts.checkState(this.scene == null && scene != null);
        // Paired with the releaseInstance call in finalize.
        this.scene = InstanceCache.cacheInstance(scene);
        if (Layouts.isAttached(this)) {
            scene.getDispatcher().addListenerWithArgs(stateListener, 1);
        }
        if (getWidth() == 0 || getHeight() == 0) {
            sized = false;
        } else {
            sized = true;
            scene.setSize(getWidth(), getHeight());
        }
        return scene;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scene != null) {
            scene.getDispatcher().addListenerWithArgs(stateListener, 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scene != null) {
            scene.getDispatcher().removeListener(stateListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (scene != null) {
            // Sent on every measure; setSize ignores sizes that have not changed.
            scene.setSize(width, height);

            // The first measure after a scene is set drains the ops that were queued before a size
            // was known.
            if (!sized) {
                sized = true;
                processQueue();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Ops are taken first in, first out. A push or pop that starts a transition returns and leaves
     * later ops queued until reset. A refused push or pop has already been removed by takeNext, so
     * it is dropped and the loop goes on. Codes 3 to 5 edit the stack at once with no animation,
     * and unknown codes are skipped.
     */
    private void processQueue() {
        while (true) {
            final Pair<Integer, Object[]> firstPair = scene.takeNext();
            if (firstPair == null) {
                break;
            }

            final Object[] firstArgs = firstPair.second;
            switch (firstPair.first) {
                case 1: // push
                    // Argument order matches SceneNavigator.enqueuePush: overlay transition, scene
                    // transition, position, args.
                    if (tryPush((SceneTransition) firstArgs[0], (AnimatedSceneTransition) firstArgs[1], (Integer) firstArgs[2], (PooledIntMap) firstArgs[3])) {
                        return;
                    }
                    break;
                case 2: // pop
                    if (tryPop((PooledIntMap) firstArgs[0])) {
                        return;
                    }
                    break;
                case 3: // remove entries
                    removeEntries((Integer) firstArgs[0], (Integer) firstArgs[1]);
                    break;
                case 4: // insert entry
                    insertEntry((Integer) firstArgs[0], (AnimatedSceneTransition) firstArgs[1], (Integer) firstArgs[2], (SceneTransition) firstArgs[3]);
                    break;
                case 5: // update entry
                    updateEntry((Integer) firstArgs[0], (SceneTransition) firstArgs[1], (AnimatedSceneTransition) firstArgs[2]);
                    break;
            }
        }
    }

    @Override
    protected void finalize() {
        if (scene != null) {
            InstanceCache.releaseInstance(scene);
        }
    }

    /**
     * Refused only when busy or when createView returns the view already on top; in the second
     * case the stack is left unchanged.
     */
    private boolean tryPush(SceneTransition transition, AnimatedSceneTransition sceneTransition, int sceneKey, PooledIntMap listener) {
        if (state != 1) {
            return false;
        }

        final View newView = scene.createView(sceneKey);

        if (newView.getParent() != null) {
            ViewTransformHelper.cancelAnimation(newView);
        }

        final View last = stack.isEmpty() ? null : Lists.last(stack).view;
        if (newView == last) return false;

        popping = false;
        this.transitionListener = listener;
        this.newSceneTransition = sceneTransition;
        newTransition = transition;
        incomingView = newView;
        outgoingView = last;
        // The entry is added before animating, so getDepth and getCurrentView already report the
        // new scene during the transition.
        stack.add(new StackEntry(transition, sceneTransition, sceneKey, newView));

        // On push the scene transition targets the incoming view and the overlay transition
        // targets the outgoing one; tryPop swaps these.
        if (newSceneTransition != null) {
            newSceneTransition.setTargetView(incomingView);
        }
        if (newTransition != null) {
            newTransition.setTargetView(outgoingView);
        }

        startTransition();
        return true;
    }

    /**
     * Refused while busy or when only one entry is left, so the root is never popped; only the
     * refusal path dispatches event 3 through notifyPopStarted.
     */
    private boolean tryPop(PooledIntMap listener) {
        final int stackSz = stack.size();
        if (state != 1 || stackSz <= 1) {
            if (scene != null) {
                scene.notifyPopStarted();
            }

            return false;
        }

        final StackEntry popped = Lists.last(stack);
        popping = true;
        transitionListener = listener;
        // A pop reuses the transitions stored with the popped entry, so it plays the same pair
        // that its push used.
        newSceneTransition = popped.sceneTransition;
        newTransition = popped.overlayTransition;
        incomingView = stackSz > 1 ? stack.get(stackSz - 2).view : null;
        outgoingView = popped.view;

        stack.remove(stackSz - 1);

        if (newSceneTransition != null) {
            newSceneTransition.setTargetView(outgoingView);
        }
        if (newTransition != null) {
            newTransition.setTargetView(incomingView);
        }

        startTransition();
        return true;
    }

    /**
     * May reach playTransition before it returns, because a transition that finishes synchronously
     * calls onPartDone right away.
     */
    private void startTransition() {
        state = 2;

        // Prepare and display the incoming element
        if (outgoingView != null && outgoingView instanceof SceneStateListener) {
            ((SceneStateListener) outgoingView).onPrepareShow(popping, transitionListener);
        }

        if (incomingView != null) {
            if (incomingView.getParent() != null) {
                Asserts.checkStateWithMessage(false, incomingView.toString());
            }
            ViewTransformHelper.cancelAnimation(incomingView);

            // Decide whether the incoming view goes above or below the current one
            final boolean stickyIndex = getChildCount() > 0 &&
                    popping == (newSceneTransition != null &&
                            newSceneTransition.canPop(popping));

            addView(incomingView, stickyIndex ? 1 : 0, Layouts.FRAME_MATCH_FILL);

            // Kept invisible so it is laid out but not drawn until playTransition.
            ViewTransformHelper.setVisibility(incomingView, View.INVISIBLE);

            if (incomingView instanceof SceneStateListener) {
                ((SceneStateListener) incomingView).onShowing(popping, transitionListener);
            }
        }

        // Cleared so that the next layout pass in state 2 counts once as the third part.
        layoutDone = false;

        if (overlay != null) {
            ViewTransformHelper.setVisibility(overlay, View.VISIBLE);
        }

        // A missing transition counts as done immediately, so three calls to onPartDone happen in
        // every case.
        if (newTransition != null) {
            newTransition.setFinishAction(partDoneAction).onStart(popping, overlay, transitionListener);
        } else {
            onPartDone();
        }

        if (newSceneTransition != null) {
            newSceneTransition.setFinishAction(partDoneAction).onStart(popping, overlay, transitionListener);
        } else {
            onPartDone();
        }
    }

    private boolean layoutDone;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (state == 2 && !layoutDone) {
            layoutDone = true;

            onPartDone();
        }
    }

    /**
     * Example: overlay transition null (1), scene transition using the base onStart, which
     * finishes at once (2), then onLayout (3) starts playback.
     */
    private int finishedCount;

    final void onPartDone() {
        finishedCount++;

        // Both transitions and the layout pass are ready: start the animation
        if (finishedCount == 3) {
            finishedCount = 0;
            playTransition();
        }
    }

    /**
     * Target-animation args put the lower scene first: outgoing and incoming on push, incoming and
     * outgoing on pop. The overlay, scene and target animations run as children of the shared
     * sequence.
     */
    private void playTransition() {
        state = 3;

        //Run animation
        if (incomingView != null) {
            ViewTransformHelper.setVisibility(incomingView, View.VISIBLE);
        }

        final Transition overlayAnim = newTransition != null ? newTransition.createAnimation(popping, overlay, transitionListener) : null;
        final Transition sceneAnim;
        Transition targetAnim = null;
        if (newSceneTransition != null) {
            targetAnim = newSceneTransition.getAnimation();
            if (targetAnim != null) {
                if (popping) {
                    targetAnim.bindArgs(incomingView, outgoingView);
                } else {
                    targetAnim.bindArgs(outgoingView, incomingView);
                }
            }

            sceneAnim = newSceneTransition.createAnimation(popping, overlay, transitionListener);
        } else {
            sceneAnim = null;
        }

        Transition anim = animations.addChildren(overlayAnim, sceneAnim, targetAnim).setLoop(popping);
        anim.start();
    }

    /**
     * Runs when the sequence ends; as coded, the outgoing view gets onFinishShow and the incoming
     * view gets onHiding. Each transition gets onPrepare and drops its target view, then the state
     * returns to idle and the queue is drained.
     */
    void reset() {
        if (outgoingView != null) {
            ViewTransformHelper.cancelAnimation(outgoingView);
        }

        if (overlay != null) {
            ViewTransformHelper.cancelAnimation(overlay);
            ViewTransformHelper.setVisibility(overlay, GONE);
        }

        if (outgoingView != null && outgoingView instanceof SceneStateListener) {
            ((SceneStateListener) outgoingView).onFinishShow(popping, transitionListener);
        }
        if (incomingView != null && incomingView instanceof SceneStateListener) {
            ((SceneStateListener) incomingView).onHiding(popping, transitionListener);
        }

        if (newSceneTransition != null) {
            newSceneTransition.onPrepare(popping, transitionListener);
            newSceneTransition.setTargetView(null);
        }

        if (newTransition != null) {
            newTransition.onPrepare(popping, transitionListener);
            newTransition.setTargetView(null);
        }

        if (transitionListener != null) {
            // Recycled only after every callback that received it has run.
            transitionListener.recycle();
            transitionListener = null;
        }

        newSceneTransition = null;

        newTransition = null;

        outgoingView = incomingView = null;

        animations.consumeFlag();

        state = 1;

        if (scene != null) {
            processQueue();
        }
    }

    /**
     * offset is counted from the top (0 or below), and the index is clamped at 0. The new entry
     * goes beneath the entry at that index, takes over that entry's overlay transition, and the
     * existing entry receives entryTransition. For example, with 3 entries and offset 0 the index
     * is 2, so the new entry sits just under the top. Its view is created now but not added as a
     * child.
     */
    private void insertEntry(int offset, AnimatedSceneTransition transition, int position, SceneTransition entryTransition) {
        Asserts.checkState(offset <= 0);
        final int inserterLocation = Math.max(stack.size() - 1 + offset, 0);

        SceneTransition recyclePrevEntryTransition = null;
        if (!stack.isEmpty()) {
            final StackEntry entry = stack.get(inserterLocation);
            recyclePrevEntryTransition = entry.overlayTransition;

            entry.overlayTransition = entryTransition;
        }

        stack.add(inserterLocation, new StackEntry(recyclePrevEntryTransition, transition, position, scene.createView(position)));
    }

    /**
     * Removes pops entries that end startOffset below the top, and the entry just above them
     * inherits the overlay transition of the lowest removed one. Example: popBy(2) on 5 entries
     * gives start 2 and end 1, so entry 3 takes entry 1's overlay, entries 2 and 1 are removed,
     * and the top stays.
     */
    private void removeEntries(int startOffset, int pops) {
        Asserts.checkArgument(startOffset < 0 && pops > 0 && pops < stack.size());
        if (pops > 0) {
            final ArrayList<StackEntry> stack = this.stack;
            int start = stack.size() - 1 + startOffset, end = start - pops + 1;
            stack.get(start + 1).overlayTransition = stack.get(end).overlayTransition;

            for (int i = start; i >= end; i--) {
                stack.remove(i);
            }
        }
    }

    /**
     * Replaces both transitions at the entry offset from the top; an offset past the bottom is
     * ignored.
     */
    private void updateEntry(int offset, SceneTransition entryTransition, AnimatedSceneTransition transition) {
        Asserts.checkState(offset <= 0);
        int idx = stack.size() - 1 + offset;
        if (idx >= 0) {
            StackEntry entry = stack.get(idx);
            entry.overlayTransition = entryTransition;
            entry.sceneTransition = transition;
        }
    }

    public int getDepth() {
        return stack.size();
    }

    public View getCurrentView() {
        return stack.isEmpty() ? null : Lists.last(stack).view;
    }

    public int getCurrentPosition() {
        // Returns -1 when the stack is empty.
        return stack.isEmpty() ? -1 : Lists.last(stack).position;
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        // Reports touches as handled whenever a transition is in progress.
        return state != 1;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Key events before the IME are consumed while not idle.
        return state == 1 ? super.dispatchKeyEventPreIme(event) : true;
    }
}
