/*
 * Buffers event values and items between calls and hands them in one batch to every registered
 * listener, with the owner as sender. Callers record with recordEvent and recordItem, then call
 * flush or dispatch. While there is no listener list, recording is skipped, so nothing builds up.
 * The static helpers let callers fire on a dispatcher that may not exist yet.
 */
package com.welnetra.data.event;

import com.welnetra.base.collection.IntList;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.WeakValueEmitter;

import java.util.ArrayList;

public class ChangeDispatcher<T, L extends ChangeListener<T>> extends WeakValueEmitter<L> {

    private final Object owner;
    private IntList events;
    private ArrayList<T> items;
	private PooledIntMap extras;

    public ChangeDispatcher(Object owner) {
        this.owner = owner;
    }

    public void recordEvent(int event) {
        if (listeners != null) {
            if (events == null) {
                events = new IntList();
            }
            events.add(event);
        }
    }

    public void recordItem(T object) {
        if (listeners != null) {
            if (items == null) {
                items = new ArrayList<T>();
            }
            items.add(object);
        }
    }

	/**
	 * Every listener receives the same buffer instances, and they are cleared only after the loop,
	 * so a listener must copy anything it needs after its own call returns.
	 */
	public void flush(int event) {
		if (listeners != null) {
			IntList events = this.events;
			ArrayList<T> items = this.items;
			PooledIntMap extras = this.extras;
			for (ChangeListener<T> listener: listeners) {
				listener.onChanged(owner, event, events, items, extras);
			}
			if (events != null) events.clear();
			if (items != null) items.clear();
			if (extras != null) extras.recycle();
		}
	}

    /**
     * Sends the item in the same batch as anything recorded before it.
     */
    public void dispatch(int event, T item) {
        if (listeners != null) {
            recordItem(item);
            flush(event);
        }
    }

    public static <T, L extends ChangeListener<T>> void fireEvent(ChangeDispatcher<T, L> dispatcher, int event) {
        if (dispatcher != null) {
            dispatcher.flush(event);
        }
    }

    public static <T, L extends ChangeListener<T>> void fireEventWith(ChangeDispatcher<T, L> dispatcher, int event, T item) {
        if (dispatcher != null) {
            dispatcher.dispatch(event, item);
        }
    }
}
