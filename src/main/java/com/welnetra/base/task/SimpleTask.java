/*
 * BackgroundTask variant whose doInBackground returns its result, which runInBackground posts
 * through the parent postResult.
 */
package com.welnetra.base.task;

import com.welnetra.base.Asserts;

import java.util.concurrent.Executor;

public abstract class SimpleTask<Arg, Progress, Result> extends BackgroundTask<Arg, Progress, Result> {

    public SimpleTask() {
    }

    public SimpleTask(Executor executor) {
        super(executor);
    }

    @Override
    protected final void runInBackground(Arg arg) {
        super.postResult(doInBackground(arg));
    }

    /**
     * Calls from subclasses fail the argument check unless the task is cancelled, and always
     * return null; runInBackground avoids this by calling super.
     */
    @Override
    public Result postResult(Result result) {
        if (!isCancelled()) {
            Asserts.checkArgumentWithMessage(false, "Can't notify completed in SimpleTask, just return result directly.");
        }
        return null;
    }

    protected abstract Result doInBackground(Arg arg);
}
