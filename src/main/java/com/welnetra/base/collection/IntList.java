package com.welnetra.base.collection;

import java.util.Arrays;

/**
 * A growable list of ints without boxing.
 */
public class IntList {
    private int[] items;
    private int size;

    public IntList() {
        items = new int[8];
    }

    public IntList(int[] values) {
        items = values == null ? new int[8] : Arrays.copyOf(values, Math.max(values.length, 8));
        size = values == null ? 0 : values.length;
    }

    public void add(int value) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = value;
    }

    public int get(int index) {
        if (index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return items[index];
    }

    public int getSize() {
        return size;
    }

    public int size() {
        return size;
    }

    public boolean contains(int value) {
        for (int i = 0; i < size; ++i) {
            if (items[i] == value) return true;
        }
        return false;
    }

    public int[] toArray() {
        return Arrays.copyOf(items, size);
    }

    public void clear() {
        size = 0;
    }
}
