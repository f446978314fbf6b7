/*
 * Cancellation flag shared by a task and the tasks created on its worker thread. Both methods are
 * synchronized, so a cancel on one thread is seen on others, and a missing flag reads as not
 * cancelled.
 */
package com.welnetra.base.task;

class TaskState {

    private TaskFlag flag = null;

    public TaskState(BackgroundTask<?, ?, ?> task) {
        flag = task.isCancellable() ? null : new TaskFlag();
    }

    public synchronized void cancel() {
        if (flag == null) flag = new TaskFlag();
        flag.value = true;
    }

    public synchronized boolean isCancelled() {
        return (flag == null ? false : flag.value);
    }
}
