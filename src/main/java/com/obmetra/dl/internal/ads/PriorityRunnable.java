/*
 * Wrapper that lowers the current thread to background priority, both for the Android process
 * scheduler and for the Java thread, and then runs the wrapped task.
 */
package com.obmetra.dl.internal.ads;

import android.os.Process;

final class PriorityRunnable implements Runnable {

    private Runnable task;

    PriorityRunnable(Runnable target) {
        task = target;
    }

    @Override
    public final void run() {
        // anything thrown by the task is swallowed
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Java priority 4 is one below NORM_PRIORITY, which is 5.
            Thread.currentThread().setPriority(4);
            task.run();
        } catch (Throwable e) {
        }
    }
}
