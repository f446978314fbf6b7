/*
 * Two-step callback used by StreamTask and OutputStreamTask: process runs in doInBackground with
 * the opened stream, and onResult receives its value in onPostExecute.
 */
package com.welnetra.base.util;

public interface TaskCallback<Input, Result> {
    Result process(Input input, Object... params);

    void onResult(Result result);
}
