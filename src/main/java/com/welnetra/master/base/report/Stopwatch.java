/*
 * Measures elapsed time between markStart and a report call with System.nanoTime and sends it to
 * Statistics as a "Time" event. markStart must run first, since otherwise startTime is 0 and the
 * elapsed value counts from that 0. Integer division truncates: 2.57 s, or 2570000000 ns, reports
 * 25.
 */
package com.welnetra.master.base.report;

import com.welnetra.base.util.StringUtils;
import com.welnetra.master.stat.Statistics;

public class Stopwatch {

    private long startTime;

    public void markStart(String category) {
        startTime = System.nanoTime();
        if (!StringUtils.isEmpty(category)) {
            Statistics.trackEventImmediate(category);
        }
    }

    public void markStart() {
        markStart(null);
    }

    public void stopAndReport(String category) {
        reportElapsed(category, true);
    }

    public void reportElapsed(String category, boolean immediately) {
        long endTime = System.nanoTime();
        // elapsed time in tenths of a second
        long elapsed = (endTime - startTime) / 100000000;

        if (immediately)
            Statistics.trackEventImmediate(category, "Time", Long.toString(elapsed));
        else
            Statistics.trackEvent(category, "Time", Long.toString(elapsed));
    }

}
