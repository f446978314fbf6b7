/*
 * Background read task fed with an ordered list of sources through addSource. doInBackground tries
 * them in order with FileUtils.openStream and hands the first stream that opens to the callback
 * off the main thread, then closes it. onPostExecute then delivers the result on the main thread.
 */
package com.welnetra.base.util;

import android.os.AsyncTask;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.IntList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StreamTask<Result> extends AsyncTask<Object, Object, Result> {
    /**
     * Parallel lists: index i of names pairs with index i of sources, and addSource keeps them in
     * step.
     */
    private final ArrayList<String> names = new ArrayList();
    private final IntList sources = new IntList();
    private final TaskCallback<InputStream, Result> callback;

    public StreamTask(TaskCallback<InputStream, Result> cb) {
        Asserts.checkArgument(cb != null);
        this.callback = cb;
    }

    /**
     * Sources must be added before execute; each code is one that FileUtils.openStream
     * understands.
     */
    public StreamTask<Result> addSource(int sourceIdentifier, String name) {
        this.sources.add(sourceIdentifier);
        this.names.add(name);
        return this;
    }

    @Override
    protected Result doInBackground(Object... params) {
        boolean closeStream;
        InputStream stream = null;
        int length = this.sources.getSize();
        int i = 0;
        // Use the first source that can be opened
        while (i < length && stream == null) {
            stream = FileUtils.openStream(this.sources.get(i), (String) this.names.get(i));
            i++;
        }
        // If no source opens, process still runs with a null stream, and closing is skipped so
        // close is never called on null.
        if (stream != null) {
            closeStream = true;
        } else {
            closeStream = false;
        }
        Result result = this.callback.process(stream, params);
        if (closeStream) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        this.callback.onResult(result);
    }
}
