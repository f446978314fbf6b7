/*
 * Thread factory that wraps each task in PriorityRunnable so it runs at background priority, and
 * names threads "AsyncTask #1", "#2" and so on from a shared atomic counter.
 */
package com.obmetra.dl.internal.ads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable target) {
        PriorityRunnable runnable = new PriorityRunnable(target);
        return new Thread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
    }
}
