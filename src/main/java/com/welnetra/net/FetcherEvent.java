package com.welnetra.net;

import android.os.Handler;
import android.os.Looper;

import org.chromium.base.CalledByNative;

/**
 * One report of a native URLFetcher request (upload or download progress, a chunk of data, the
 * completion). The request thread posts them here in order, and each runs on the main thread,
 * where start3 was called.
 */
final class FetcherEvent implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final long nativeEvent;

    private FetcherEvent(long nativeEvent) {
        this.nativeEvent = nativeEvent;
    }

    @CalledByNative
    private static void post(long nativeEvent) {
        mainHandler.post(new FetcherEvent(nativeEvent));
    }

    @Override
    public void run() {
        nativeRun(nativeEvent);
    }

    private static native void nativeRun(long nativeEvent);
}
