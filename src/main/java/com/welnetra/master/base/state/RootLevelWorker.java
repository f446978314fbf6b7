package com.welnetra.master.base.state;

import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootLevelListener;

/**
 * Runs the lenient root check for a background job; the listener hears level 1, 2 or 3 on the
 * main thread.
 */
public class RootLevelWorker {
    private final RootLevelListener listener;

    public RootLevelWorker(RootLevelListener listener) {
        this.listener = listener;
    }

    public void start() {
        RootChecker.checkLenient(listener);
    }
}
