/*
 * Bridges a background load to PersistentData. process parses the stream, and onResult installs
 * the result, marks it dirty, ends the load, and starts another load if one was requested
 * meanwhile.
 */
package com.welnetra.data;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.TaskCallback;

import java.io.InputStream;

class LoadCallback implements TaskCallback {
    final PersistentData data;

    LoadCallback(PersistentData target) {
        this.data = target;
    }

    @Override
    public Object process(Object obj, Object[] args) {
        return parseStream((InputStream) obj, args);
    }

    @Override
    public void onResult(Object obj) {
        applyData((VersionedData) obj);
    }

    public VersionedData parseStream(InputStream inputstream, Object... objs) {
        VersionedData result;
        if (inputstream != null) {
            result = PersistentData.readData(inputstream, (Class) objs[0]);
        } else {
            result = null;
        }
        // Cleared here, so only load requests made after parsing has finished cause a second load
        // in applyData.
        this.data.pendingSave.set(false);
        if (result == null) {
            // A null stream or a null parse result gives a fresh dataClass instance, which needs a
            // no-arg constructor; failures are rethrown unchecked.
            try {
                result = (VersionedData) this.data.dataClass.newInstance();
            } catch (Exception e) {
                Asserts.rethrowUnchecked(e);
            }
        }
        return result;
    }

    public void applyData(VersionedData versionedData) {
        this.data.data = versionedData;
        this.data.markDirty();
        this.data.loading = false;
        if (this.data.pendingSave.get()) {
            this.data.startLoad();
        }
    }
}
