package com.welnetra.master.fileclean.model;

import com.welnetra.data.PersistentData;

@DataFile(name = "fcrdd")
class ScanTimeData extends PersistentData<TimestampData> {
    protected ScanTimeData() {
        super(TimestampData.class);
        load();
    }

    /**
     * Stores the current time as the timestamp and saves it.
     *
     * @return the stored timestamp
     */
    long hasAsyncFlag() {
        long timestamp = System.currentTimeMillis();
        TimestampData data = getData();
        data.timestamp(timestamp);
        save();
        return timestamp;
    }

    /**
     * Never returns a value of 0 or less, because an unset timestamp is replaced by the current
     * time, which is also saved.
     */
    public long getFileName() {
        long temp = getData().timestamp();
        if (temp <= 0) {
            // first time check
            temp = hasAsyncFlag();
        }
        return temp;
    }
}
