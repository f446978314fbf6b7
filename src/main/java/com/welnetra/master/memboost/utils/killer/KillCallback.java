/*
 * Progress events for one kill run: onStart first, onKilled for each process handled, then
 * onFinish.
 */
package com.welnetra.master.memboost.utils.killer;

import com.welnetra.master.memboost.model.ProcessRecord;

public interface KillCallback {
    void onStart();
    void onFinish();

    void onKilled(ProcessRecord processRecord);
}
