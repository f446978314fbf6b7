/*
 * Tracks whether data has been loaded or changed, using a tracker created on first request. Asking
 * for the tracker starts a load unless tracking was suppressed or the data is already dirty.
 * markDirty sets the flag and fires the tracker if one exists.
 */
package com.welnetra.data;

import com.welnetra.base.d.model.ElementAdapter;

public abstract class DirtyTrackedData extends ObservableBase {
    boolean dirty = false;
    private DataTracker tracker;
    private boolean suppressed = false;

    protected void suppressTracking() {
        this.suppressed = true;
    }

    protected void startLoad() {
        markDirty();
    }

    protected void markDirty() {
        this.dirty = true;
        DataTracker.fireIfPresent(this.tracker);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public ElementAdapter getTracker() {
        if (this.tracker == null) {
            this.tracker = new DataTracker(this);
            if (!this.suppressed && !this.dirty) {
                startLoad();
            }
        }
        return this.tracker;
    }
}
