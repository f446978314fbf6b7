/*
 * A Signal constructed with true, whose addItem only registers the subscriber as a listener.
 */
package com.welnetra.base.d.model;

public class ElementAdapter extends Signal {
    public ElementAdapter() {
        super(true);
    }

    public void addItem(Subscriber subscriber) {
        addListener(subscriber);
    }
}
