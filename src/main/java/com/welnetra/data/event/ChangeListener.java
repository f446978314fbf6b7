/*
 * Receives one batch from a dispatcher: sender, event code, buffered values, items and extras.
 */
package com.welnetra.data.event;

import com.welnetra.base.collection.IntList;
import com.welnetra.base.collection.PooledIntMap;

import java.util.ArrayList;

public interface ChangeListener<T> {

    void onChanged(Object sender, int event, IntList events, ArrayList<T> items, PooledIntMap extras);
}
