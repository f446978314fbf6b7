/*
 * Unchecked exception that ends runInBackground early; it skips capturing a stack trace.
 */
package com.welnetra.base.task;

public class CancelledException extends RuntimeException {

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
