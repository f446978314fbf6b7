/*
 * Queues scene-stack operations for a SceneLayout and holds the size that the layout reports. Each
 * enqueue method appends an op code with an Object[] of arguments and dispatches event 1; the
 * layout removes ops first in, first out through takeNext. The arg provider answers property 1
 * (ops pending) and property 2 (size known). Size changes dispatch event 2, and the layout
 * triggers events 3 and 4 through notifyPopStarted and notifyPushStarted. Subclasses supply a view
 * for each position through createView.
 */
package com.welnetra.ui.view.scene;

import android.view.View;

import com.welnetra.base.event.Pair;
import com.welnetra.base.event.ValueHolder;
import com.welnetra.base.d.model.ArgProvider;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.ui.host.ModelHost;

import java.util.ArrayList;

public abstract class SceneNavigator extends ModelHost {
    // Operation codes: 1 push, 2 pop, 3 remove entries, 4 insert entry, 5 update entry
    final ArrayList<Pair<Integer, Object[]>> pendingOps = new ArrayList<Pair<Integer, Object[]>>();

    /**
     * Both stay 0 until setSize is called with a real size, so property 2 answers false before
     * then.
     */
    int width, height;

    public SceneNavigator() {
        getDispatcher().setArgProvider(new ArgProvider(this) {
            @Override
            public Object provide(int property, ValueHolder holder) {
                return check(property, holder);
            }

            // Writes the answer into the holder and always returns null; any other property leaves
            // the holder untouched.
            public PooledIntMap check(int property, ValueHolder<Boolean> flag) {
                switch (property) {
                    case 1: { // operations pending
                        flag.value = pendingOps.size() > 0;
                        break;
                    }
                    case 2: { // size known
                        flag.value = width != 0 && height != 0;
                        break;
                    }
                }
                return null;
            }
        });
    }

    public final void push(AnimatedSceneTransition sceneTransition, int pos) {
        enqueuePush(null, sceneTransition, pos, null);
    }

    public final void pushWithListener(AnimatedSceneTransition sceneTransition, int pos, PooledIntMap args) {
        enqueuePush(null, sceneTransition, pos, args);
    }

    public final void pushWithOverlay(SceneTransition overlayTransition, AnimatedSceneTransition sceneTransition, int pos) {
        enqueuePush(overlayTransition, sceneTransition, pos, null);
    }

    /**
     * Array order must match the casts in SceneLayout.processQueue; pos is boxed to an Integer.
     */
    public final void enqueuePush(SceneTransition overlayTransition, AnimatedSceneTransition sceneTransition, int pos, PooledIntMap args) {
        pendingOps.add(new Pair<Integer, Object[]>(1, new Object[]{
                overlayTransition,
                sceneTransition,
                pos,
                args
        }));

        dispatch(1, null);
    }

    /**
     * Called for each push and each insert. A push is refused when this returns the view already
     * on top.
     */
    public abstract View createView(int pos);

    public final void pop() {
        popWithListener(null);
    }

    public final void popWithListener(PooledIntMap args) {
        pendingOps.add(new Pair<Integer, Object[]>(2, new Object[]{args}));
        dispatch(1, null);
    }

    /**
     * Removes amount entries directly beneath the top, never the top itself; for example amount 2
     * queues offset -2 with 2 pops. SceneLayout asserts that amount is at least 1 and less than
     * the depth.
     */
    public final void popBy(int amount) {
        enqueueAdjust(-amount, amount);
    }

    public final void enqueueAdjust(int position, int pops) {
        pendingOps.add(new Pair<Integer, Object[]>(3, new Object[]{position, pops}));
        dispatch(1, null);
    }

    /**
     * relPos must be 0 or below, counted from the top.
     */
    public final void enqueueInsert(int relPos, AnimatedSceneTransition sceneTransition, int pos, SceneTransition transition) {
        pendingOps.add(new Pair<Integer, Object[]>(4, new Object[]{
                relPos,
                sceneTransition,
                pos,
                transition
        }));
        dispatch(1, null);
    }

    public final void enqueueUpdate(int relPos, SceneTransition transition, AnimatedSceneTransition sceneTransition) {
        pendingOps.add(new Pair<Integer, Object[]>(5, new Object[]{
                relPos,
                transition,
                sceneTransition
        }));
        dispatch(1, null);
    }

    /**
     * Removes the oldest op, or returns null when none are queued.
     */
    final Pair<Integer, Object[]> takeNext() {
        return pendingOps.isEmpty() ? null : pendingOps.remove(0);
    }

    final void notifyPopStarted() {
        dispatch(3, null);
    }

    final void notifyPushStarted() {
        dispatch(4, null);
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Dispatches event 2 only when the size actually changes.
     */
    void setSize(int width, int height) {
        if (this.width == width && this.height == height) return;

        this.width = width;
        this.height = height;

        dispatch(2, null);
    }
}
