package com.welnetra.ui.view.pool;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * Keeps views for reuse, one list per view type. obtain takes the last view recycled under the
 * type, or has the factory make a new one.
 */
public class ViewPool<T extends View> {

    /**
     * Makes a new view of the given type when the pool holds none.
     */
    public interface Factory<T extends View> {
        T create(int viewType);
    }

    private final Factory<T> factory;
    private final SparseArray<ArrayList<T>> pools = new SparseArray<>();

    public ViewPool(Factory<T> factory) {
        this.factory = factory;
    }

    public T obtain(int viewType) {
        ArrayList<T> pool = pools.get(viewType);
        if (pool != null && !pool.isEmpty()) {
            return pool.remove(pool.size() - 1);
        }
        return factory.create(viewType);
    }

    public void recycle(T view, int viewType) {
        ArrayList<T> pool = pools.get(viewType);
        if (pool == null) {
            pool = new ArrayList<>();
            pools.put(viewType, pool);
        }
        pool.add(view);
    }
}
