/*
 * Receives a completed task and its result, after onPostExecute and the finish listener have run.
 */
package com.welnetra.base.task;

public interface ResultCallback<Result> {

    public void onResult(BackgroundTask<?, ?, ?> task, Result result);
}
