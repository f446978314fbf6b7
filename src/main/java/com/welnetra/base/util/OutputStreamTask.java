/*
 * Background task that opens a file for writing through FileUtils.openOutputLocked, lets the
 * callback write to it off the main thread, and closes the stream. onPostExecute then delivers the
 * callback's result on the main thread.
 */
package com.welnetra.base.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;

class OutputStreamTask<Result> extends AsyncTask<Object, Object, Result> {
    private final TaskCallback<OutputStream, Result> callback;
    private final boolean waitForLock;
    private final String path;

    public OutputStreamTask(String fileName, boolean waitForLock, TaskCallback<OutputStream, Result> cb) {
        this.path = fileName;
        this.waitForLock = waitForLock;
        this.callback = cb;
    }

    @Override
    protected Result doInBackground(Object... params) {
        OutputStream stream = FileUtils.openOutputLocked(this.path, this.waitForLock);
        if (stream == null) {
            // If the file cannot be opened, process is never called and onResult receives null.
            return null;
        }
        Result result = this.callback.process(stream, params);
        try {
            // Closing the stream also releases any lock taken by openOutputLocked; a close error
            // is ignored.
            stream.close();
            return result;
        } catch (IOException e) {
            return result;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        this.callback.onResult(result);
    }
}
