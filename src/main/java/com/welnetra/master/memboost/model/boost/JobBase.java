/*
 * Base for the boost and scan jobs: subclasses implement start and stop and report progress as
 * numbered events with an optional PooledIntMap payload, on a dispatcher created on first request.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;

public abstract class JobBase {

    private ObjectEventSource dispatcher;

    public ObjectEventSource getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new ObjectEventSource();
        }
        return dispatcher;
    }

    protected void dispatch(int what) {
        dispatch(what, null);
    }

    protected void dispatch(int what, PooledIntMap data) {
        ObjectEventSource.fire(dispatcher, this, what, data);
    }

    public abstract void start();

    public abstract void stop();

}
