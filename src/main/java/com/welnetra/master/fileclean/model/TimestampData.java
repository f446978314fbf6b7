/*
 * Versioned holder for one timestamp in milliseconds; the boxed Long lets a missing value read as
 * 0.
 */
package com.welnetra.master.fileclean.model;

import com.welnetra.data.VersionedData;

public class TimestampData extends VersionedData {
    private Long timestamp;

    public long timestamp() {
        if (timestamp != null) {
            return timestamp;
        }
        return 0;
    }

    public void timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected int version() {
        // Returns the version field inherited from VersionedData.
        return version;
    }
}
