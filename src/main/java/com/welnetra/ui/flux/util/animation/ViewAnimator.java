/*
 * Pairs views with pooled Transition items and drops each pair when its transition ends. views and
 * items are parallel lists that share an index. addView appends to both, and the shared
 * removeListener, attached when an item leaves the pool, removes the pair, calls removeView and
 * returns the transition to the pool. removeView unregisters the view from the static overlays
 * map, which records the ViewAnimators currently holding a given view, then notifies the callback
 * and any AnimatorListeners. An optional offset counter supplies the stop mode of each new item.
 */
package com.welnetra.ui.flux.util.animation;

import android.view.View;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.HashKeyedMap;
import com.welnetra.base.collection.ObjectPool;
import com.welnetra.base.collection.PoolCallbacks;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;

import java.util.ArrayList;

public class ViewAnimator {
    /**
     * Shared by all instances: maps a view to the animators registered for it. An entry exists
     * only while its list is non-empty, which is what hasOverlay relies on.
     */
    private final static HashKeyedMap<ArrayList<ViewAnimator>> overlays = new HashKeyedMap<>(32);

    // animation controls & callbacks
    final ViewAnimatorCallback callback;
    /**
     * Every animator in this list gets setViewOffset(view, 0) whenever this animator registers a
     * view.
     */
    private ArrayList<ViewAnimator> parents;
    private AnimatorListeners listeners;

    // animation controls
    private boolean offsetEnabled = false;
    private int step;
    private int offsetCount;
    private int offset;

    /**
     * Created lazily by ensureLists; new pool entries come from callback.createItem.
     */
    ObjectPool<Transition> itemPool;
    /**
     * views.get(i) is the view driven by items.get(i); both lists are always added to and removed
     * from together.
     */
    ArrayList<View> views;
    ArrayList<Transition> items;

    TransitionListener removeListener;

    /**
     * The callback is required; a null one fails the argument check.
     */
    public ViewAnimator(ViewAnimatorCallback callback) {
        Asserts.checkArgument(callback != null);
        this.callback = callback;
    }

    /**
     * If the view is already tracked, onInterceptReplace may leave its existing item untouched.
     * Otherwise that item is rewound but stays in the lists, and a second item for the same view
     * is appended, so indexOf-based lookups find the older one.
     */
    public void addView(View view) {
        ensureLists();

        int index = this.views.indexOf(view);
        if (index >= 0) {
            Transition existingItem = items.get(index);
            if (callback.onInterceptReplace(existingItem, view)) return;

            existingItem.rewind();
        }

        Transition item = itemPool.acquire();
        // The view is bound to the item unless the callback claims the item first.
        if (!callback.onInterceptAdd(item, view)) {
            item.bindArgs(view);
        }
        registerView(view);
        // With offsets enabled, each add takes the next offset: base 100 and step 50 give 100, 150
        // and 200 to three successive adds.
        item.setStopMode(nextOffset()).reverse();

        this.views.add(view);
        this.items.add(item);
    }

    public void addViewDefault(View view) {
        setViewOffset(view, -1);
    }

    /**
     * Seeks the first item bound to the view. Unknown views, or calls made before the lists exist,
     * do nothing.
     */
    public void setViewOffset(View view, int time) {
        if (this.views != null) {
            int index = this.views.indexOf(view);
            if (index >= 0) {
                items.get(index).seekTo(time);
            }
        }
    }

    public boolean containsView(View view) {
        return this.views != null && this.views.contains(view);
    }

    /**
     * Runs once, keyed on items being null. The pool callbacks read removeListener only when an
     * item is acquired, so assigning it after the pool is built is enough, because nothing is
     * acquired until addView continues.
     */
    private void ensureLists() {
        if (this.items == null) {
            this.views = new ArrayList<>();
            this.items = new ArrayList<>();
            this.itemPool = new ObjectPool<>(16, 10, new PoolCallbacks<Transition>() {
                @Override
                public Transition create() {
                    return callback.createItem();
                }

                @Override
                public void onAcquire(Transition transition) {
                    transition.addListener(removeListener);
                }

                @Override
                public void onRelease(Transition transition) {
                    transition.removeListener(removeListener);
                }
            });

            this.removeListener = new TransitionListener() {

                @Override
                public void onEnd(Transition transition, boolean canceled) {
                    transition.removeListener(this);
                    // Searches from the end. If the transition is no longer listed, nothing is
                    // removed, but it is still released to the pool.
                    int index = items.lastIndexOf(transition);
                    if (index >= 0) {
                        View view = views.get(index);
                        // Removes from both lists at the same index to keep them aligned.
                        items.remove(index);
                        views.remove(index);

                        removeView(view, canceled);
                    }

                    itemPool.release(transition);
                }
            };
        }
    }

    /**
     * addView calls this for every add, including re-adds, so the overlay list can hold this
     * animator more than once for one view.
     */
    public void registerView(View view) {
        if (parents != null) {
            for (ViewAnimator child : parents) {
                child.setViewOffset(view, 0);
            }
        }
        addOverlay(view, this);
    }

    /**
     * This animator's overlay registration is dropped before the callback and the listeners run.
     */
    public void removeView(View mView, boolean endCancelled) {
        removeOverlay(mView, this);

        callback.onViewRemoved(mView, endCancelled);
        if (listeners != null) {
            listeners.onViewRemoved(mView, endCancelled);
        }
    }

    /**
     * Counts the offsets handed out while offsets were enabled; disableOffset does not reset it.
     */
    public int getCount() {
        return offsetCount;
    }

    /**
     * When offsets are disabled, returns 0 and leaves offset and count unchanged. Otherwise
     * returns the current offset, then advances it by step.
     */
    private int nextOffset() {
        int offset;
        if (!offsetEnabled) {
            offset = 0;
        } else {
            offset = this.offset;
            this.offset += step;
            offsetCount++;
        }
        return offset;
    }

    public ViewAnimator setStep(int step) {
        this.step = step;
        return this;
    }

    /**
     * Only the first call after disabling sets the base; calling again while enabled keeps the
     * running offset.
     */
    public void enableOffset(int base) {
        if (!offsetEnabled) {
            offsetEnabled = true;
            this.offset = base;
        }
    }

    public void disableOffset() {
        if (offsetEnabled) {
            offsetEnabled = false;
            this.offset = 0;
        }
    }

    /**
     * Created on first request; removeView skips listener notification while none exists.
     */
    public AnimatorListeners getListeners() {
        if (listeners == null) {
            listeners = new AnimatorListeners();
        }
        return listeners;
    }

    public static boolean hasOverlay(View view) {
        return overlays.get(view) != null;
    }

    /**
     * Seeks each animator's item for the view to 0, starting with the newest registration, then
     * drops the whole entry. Walking backwards keeps the remaining indices valid if a seek removes
     * an animator from this same list.
     */
    public static void clearOverlays(View view) {
        ArrayList<ViewAnimator> viewAnimators = overlays.get(view);
        if (viewAnimators != null) {
            for (int i = viewAnimators.size() - 1; i >= 0; i--) {
                ViewAnimator viewAnimator = viewAnimators.get(i);
                viewAnimator.setViewOffset(view, 0);
            }
            overlays.remove(view);
        }
    }

    /**
     * Duplicates are allowed, so each add needs its own removeOverlay.
     */
    private static void addOverlay(View view, ViewAnimator viewAnimator) {
        ArrayList<ViewAnimator> viewAnimators = overlays.get(view);
        if (viewAnimators == null) {
            viewAnimators = new ArrayList<>();
            overlays.put(view, viewAnimators);
        }
        viewAnimators.add(viewAnimator);
    }

    /**
     * ArrayList.remove drops a single occurrence; the entry goes only when the list becomes empty.
     */
    private static void removeOverlay(View view, ViewAnimator viewAnimator) {
        ArrayList<ViewAnimator> viewAnimators = overlays.get(view);
        if (viewAnimators != null) {
            viewAnimators.remove(viewAnimator);
            if (viewAnimators.isEmpty()) {
                overlays.remove(view);
            }
        }
    }
}
