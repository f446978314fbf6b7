package com.welnetra.base;

import com.welnetra.base.app.App;

/**
 * 各项检查方法.
 */
public class Asserts
{
    /**
     * Assert that, evaluates to true, otherwise throws an error.
     */
    public static void checkState(boolean expression)
    {
        // Throws AssertionError, which is an Error, so catch blocks for Exception do not stop it.
        checkStateWithMessage(expression, "");
    }

    /**
     * Assert that, evaluates to true, otherwise throws an error with the
     * message provided.
     */
    public static void checkStateWithMessage(boolean expression, String message)
    {
        if (!expression)
        {
            throw new AssertionError(message);
        }
    }

    /**
     * Throws the root cause of the error wrapped in a RuntimeException.
     */
    public static void rethrow(Throwable error)
    {
        // This always throws. Intermediate wrappers are dropped and only the deepest cause is
        // wrapped.
        RuntimeException miracle = new RuntimeException(getRootCause(error));
        throw miracle;
    }

    /**
     * Assert that, evaluates to true, otherwise throws an error.
     * Semantics is to verify input parameters.
     */
    public static void checkArgument(boolean expression)
    {
        checkArgumentWithMessage(expression, "");
    }

    /**
     * Assert that, evaluates to true, otherwise throws an error with the
     * message provided.
     * Semantics is to verify input parameters.
     */
    public static void checkArgumentWithMessage(boolean expression, String message)
    {
        if (!expression)
        {
            throw new AssertionError(message);
        }
    }

    /**
     * Throws the root cause of the error wrapped in a RuntimeException.
     */
    public static void rethrowUnchecked(Throwable error)
    {
        RuntimeException miracle = new RuntimeException(getRootCause(error));
        throw miracle;
    }

    /**
     * A null error fails with NullPointerException. The loop stops at a throwable that names
     * itself as its own cause.
     */
    private static Throwable getRootCause(Throwable error)
    {
        Throwable result = error;
        while ((null != result.getCause()) && (result != result.getCause()))
        {
            result = result.getCause();
        }
        return result;
    }

    /**
     * Ensure run on main process
     */
    public static void checkMainProcess()
    {
        // The message includes the expected main process name, to help tell processes apart in
        // reports.
        checkStateWithMessage(App.isMainProcess(), "Should run on main process[" + App.getAppProcessName() + "]");
    }

    /**
     * Ensure run on main/UI thread 
     */
    public static void checkMainThread()
    {
        checkStateWithMessage(MainThread.isMainThread(), "Should run on main thread");
    }
}
