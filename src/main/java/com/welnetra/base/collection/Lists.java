package com.welnetra.base.collection;

import java.util.List;

public final class Lists {
    private Lists() {
    }

    /**
     * The last element; the list must not be empty.
     */
    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
