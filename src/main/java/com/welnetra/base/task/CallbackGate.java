/*
 * Forwards task callbacks to each task's preferred thread until disabled; after that every post is
 * silently dropped.
 */
package com.welnetra.base.task;

class CallbackGate {

    private boolean disabled;

    public void post(BackgroundTask<?, ?, ?> task, Runnable runnable) {
        if (!disabled)
            task.runOnPreferredThread(runnable);
    }

    public void disable() {
        disabled = true;
    }
}
