/*
 * Executor that runs submitted tasks one after another, in submission order, on a shared bounded
 * thread pool. Each wrapper schedules the next task when it ends, even after a failure.
 */
package com.welnetra.base.task;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.SimpleDeque;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor implements Executor {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = cpuCount * 2 + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "DefaultThreadPoolExecutor #" + threadNumber.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);

    /**
     * Example: with 4 CPUs the pool keeps 5 core threads and queues up to 128 tasks before growing
     * to 9 threads. Threads beyond the core count end after one idle second.
     */
    static final Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * The wrapper now on the pool, or null once the queue has run dry; access is guarded by this
     * object's lock.
     */
    private Runnable active;

    private final SimpleDeque<Runnable> tasks = new SimpleDeque<>();

    public synchronized void execute(final Runnable runnable) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    Asserts.rethrowUnchecked(e);
                } finally {
                    scheduleNext();
                }
            }
        });
        // Starts a chain only when nothing is running; otherwise the running wrapper picks this
        // task up in its finally block.
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.removeFirst()) != null) {
            threadPoolExecutor.execute(active);
        }
    }
}
