/*
 * Base for jobs that call execute() once, then retry() after each reported error until the retry
 * limit is reached. Subclasses report errors through handleError. That method posts retry() to run
 * later with a delay that grows each time, and once the limit is passed it calls onFailed instead.
 * Events go out on a lazily created sender.
 */
package com.welnetra.master.job;

import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.d.model.ObjectEventSource;

public abstract class RetryJob {
    private static final String TAG = RetryJob.class.getSimpleName();

    public ObjectEventSource sender;
    private int maxRetries = 3;
    private int retryCount;

    public RetryJob() {

    }

    /**
     * With maxRetries 0, the first error goes straight to onFailed.
     */
    public RetryJob(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    protected abstract void execute();
    protected abstract void retry();
    protected abstract void onFailed(int error, int errorSubcode);

    public void start() {
        Logger.info(TAG, "[" + this + "]Job start");
        // The count is reset, so restarting a job gives it a full set of retries again.
        retryCount = 0;
        execute();
    }

    public void handleError(int error, int errorCode) {
        Logger.errorMessage(TAG, "[" + this + "]Error occurred");
        // With the default of 3, errors one to three schedule retries after 30,000, 60,000 and
        // 90,000 ms, and the fourth error calls onFailed.
        if (retryCount >= maxRetries) {
            onFailed(error, errorCode);
        } else {
            retryCount++;
            // Delay grows by 30 seconds with every retry
            final int delay = retryCount * 30000;
            Logger.errorMessage(TAG, "[" + this + "]Retry in " + delay);
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            }, delay);
        }
    }

    public ObjectEventSource getSender() {
        if (sender == null) {
            sender = new ObjectEventSource();
        }
        return sender;
    }
}
