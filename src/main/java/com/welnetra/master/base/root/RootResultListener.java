package com.welnetra.master.base.root;

/**
 * Receives one outcome per root status query, delivered on the caller's executor.
 */
public interface RootResultListener {
    /**
     * @param status exit code
     * @param message the message, maybe {@code null}
     * @param output the output, maybe {@code null}
     */
    void onResult(int status, String message, String output);
}
