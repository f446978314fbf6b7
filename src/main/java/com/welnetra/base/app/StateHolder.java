package com.welnetra.base.app;

import com.welnetra.base.d.model.ValueEventSource;

/**
 * A lifecycle state and the listeners told of each change of it.
 */
public class StateHolder {

    public static class Observable extends ValueEventSource<StateListener> {
        public void register(StateListener listener) {
            addListener(listener);
        }

        public void unregister(StateListener listener) {
            removeListener(listener);
        }
    }

    private final Observable observable = new Observable();
    private int state;

    public int getState() {
        return state;
    }

    /**
     * Listeners are told even when the state does not change.
     */
    public void setState(int state) {
        this.state = state;
        for (StateListener listener : observable.listeners) {
            listener.onStateChanged(state);
        }
    }

    public Observable getObservable() {
        return observable;
    }
}
