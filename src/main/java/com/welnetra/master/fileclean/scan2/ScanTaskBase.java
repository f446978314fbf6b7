/*
 * Common base for scan tasks: it offers a lazily created event source for dispatching events to
 * subscribers, a stopwatch for timing, and abstract start, stop and isRunning methods.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.master.base.report.Stopwatch;
import com.welnetra.master.fileclean.jni.ScanRule;

import java.util.Collection;

public abstract class ScanTaskBase {
    /**
     * Compares each rule's id to the given id in turn, and returns null for a null list or when
     * nothing matches.
     */
    protected static ScanRule findItem(Collection<ScanRule> itemList, long tagId) {
        if (itemList != null) {
            for (ScanRule item : itemList) {
                if (item.getRuleId() == tagId) {
                    return item;
                }
            }
        }
        return null;
    }

    private ObjectEventSource dispatcher;
    private final Stopwatch taskQueue = new Stopwatch();
    public int status = -1;

    public ObjectEventSource getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new ObjectEventSource();
        }
        return dispatcher;
    }

    public abstract void start();

    public abstract void stop();

    public abstract boolean isRunning();

    protected void dispatch(int eventId) {
        dispatch(eventId, null);
    }

    protected void dispatch(int eventId, PooledIntMap map) {
        // The field is passed as it is, so it stays null until getDispatcher has been called at
        // least once.
        ObjectEventSource.fire(dispatcher, this, eventId, map);
    }

    public void run() {
        taskQueue.markStart();
    }

    public void post(String comment) {
        taskQueue.reportElapsed(comment, false);
    }
}
