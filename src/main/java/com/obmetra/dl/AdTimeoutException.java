/*
 * AdException fixed to code 3004 for timeouts, carrying a message the caller chooses.
 */
package com.obmetra.dl;

public class AdTimeoutException extends AdException {

    private static final int ERROR_TIMEOUT = 3004;

    public AdTimeoutException(String msg) {
        super(ERROR_TIMEOUT, msg);
    }
}
