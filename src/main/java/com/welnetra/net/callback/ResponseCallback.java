package com.welnetra.net.callback;

import org.chromium.base.CalledByNative;

/**
 * Receives response data chunks from native code. Setting one disables saving the response to
 * file.
 */
public interface ResponseCallback {
    /**
     * Called when some data is received.
     */
    @CalledByNative
    public void onDataReceived(byte[] responseStr);
}
