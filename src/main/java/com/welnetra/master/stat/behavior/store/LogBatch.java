/*
 * JSON model of one log file: the list of records it holds.
 */
package com.welnetra.master.stat.behavior.store;

import com.welnetra.b.event.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志批次
 */
public class LogBatch {
    /**
     * 日志
     */
    private List<EventRecord> logs;

    /**
     * 获取日志
     *
     * @return 日志列表
     */
    public List<EventRecord> getLogs() {
        // Created on first access, so a batch parsed from JSON without logs still returns a usable
        // list.
        if (logs == null) {
            logs = new ArrayList<>();
        }
        return logs;
    }
}
