package com.welnetra.net.callback;

import org.chromium.base.CalledByNative;

/**
 * Completion callback that start3 requires, invoked from native code when the request ends.
 */
public interface StatusCallback {
    /**
     * Called when request is completed.
     *
     * @param success the request status
     * @param httpResponseCode the http response status code
     * @param requestErrorCode if request is failed, what is error type.
     */
    @CalledByNative
    public void onComplete(boolean success, int httpResponseCode, int requestErrorCode);
}
