/*
 * Observer source shared by data classes and created on first request. dispatchEvent does nothing
 * until getObservers has been called once, so events fired before that are dropped.
 */
package com.welnetra.data;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectWeakEventSource;

public abstract class ObservableBase {
    private ObjectWeakEventSource observers;

    public ObjectWeakEventSource getObservers() {
        if (this.observers == null) {
            this.observers = new ObjectWeakEventSource();
        }
        return this.observers;
    }

    public final void dispatchEvent(int eventType, PooledIntMap pooledIntMap) {
        if (this.observers != null) {
            this.observers.fire(this, eventType, pooledIntMap);
        }
    }
}
