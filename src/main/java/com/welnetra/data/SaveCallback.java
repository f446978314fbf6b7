/*
 * Write side of PersistentData saves. process writes the serialized string passed as the first
 * argument, and onResult clears saving before onSaveFinished decides whether to save again.
 */
package com.welnetra.data;

import com.welnetra.base.util.TaskCallback;

import java.io.OutputStream;

class SaveCallback implements TaskCallback<OutputStream, Object> {
    final PersistentData data;

    SaveCallback(PersistentData p) {
        this.data = p;
    }

    @Override
    public Object process(OutputStream os, Object... args) {
        PersistentData.writeData(os, args[0]);
        return null;
    }

    @Override
    public void onResult(Object result) {
        this.data.saving = false;
        this.data.onSaveFinished();
    }
}
