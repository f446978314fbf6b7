package com.welnetra.master.task;

import android.widget.ListAdapter;

/**
 * Holds the list adapter of a scan scene: setData takes the host's result, refresh redraws.
 */
public interface AdapterHolder {

    void setData(Object data);

    void refresh();

    ListAdapter getAdapter();
}
