package com.welnetra.base.collection;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue whose removeFirst gives null when it is empty.
 */
public class SimpleDeque<T> {
    private final ArrayDeque<T> items = new ArrayDeque<>();

    public void offer(T item) {
        items.offerLast(item);
    }

    public T removeFirst() {
        return items.pollFirst();
    }
}
