/*
 * A dispatcher with no owner, so listeners receive a null sender.
 */
package com.welnetra.data.event;

public class ChangeNotifier<T> extends ChangeDispatcher<T, ChangeListener<T>> {

    protected ChangeNotifier() {
        super(null);
    }
}
