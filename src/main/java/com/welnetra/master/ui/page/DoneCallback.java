/*
 * Declares a single no-argument callback, onDone, for signalling finished work.
 */
package com.welnetra.master.ui.page;

public interface DoneCallback {
    void onDone();
}
