/*
 * Logcat helpers gated by a debug switch. Each of warn, error and debug does nothing unless the
 * static DEBUG flag is true. Otherwise it prefixes the message with the caller's file and line and
 * writes it under the tag SDK. All three share one private instance for the tag and the stack
 * walk.
 */
package com.obmetra.dl.internal.ads;

import android.util.Log;

/**
 * Logcat utilities.
 */
public final class Logger {

    /**
     * Public and mutable; setting it to true turns on output from all three methods and the stack
     * traces in LoadingDialog's constructor.
     */
    public static boolean DEBUG = false;

    private static final Logger INSTANCE = new Logger();

    private String tag;

    private Logger() {
        this.tag = "SDK";
    }


    /**
     * Walks the stack from the top, skipping native frames, Thread frames from getStackTrace
     * itself and this class's own frames, so the first frame left is whoever called warn, error or
     * debug, giving e.g. "[Foo.java:42]"; returns null when no frame qualifies.
     */
    private String callerLocation() {
        String retVal = null;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null) {
            for (StackTraceElement element : elements) {
                if (!element.isNativeMethod() &&
                        !element.getClassName().equals(Thread.class.getName()) &&
                        !element.getClassName().equals(getClass().getName())) {
                    retVal = "[" + element.getFileName() +
                            ":" + element.getLineNumber() + "]";
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Logs a warning.
     */
    public static void warn(Object message) {
        if (DEBUG) {
            Logger logger = INSTANCE;
            String caller = logger.callerLocation();
            // With a caller found, a null message prints as "null"; without one,
            // message.toString() throws NullPointerException.
            message = caller != null ?
                    caller + " - " + message :
                    message.toString();
            Log.w(logger.tag, String.valueOf(message));
        }
    }

    /**
     * Logs an error.
     */
    public static void error(Object message) {
        if (DEBUG) {
            Logger logger = INSTANCE;
            String caller = logger.callerLocation();
            message = caller != null ?
                    caller + " - " + message :
                    message.toString();
            Log.e(logger.tag, String.valueOf(message));
        }
    }

    /**
     * Logs a debug message.
     */
    public static void debug(Object message) {
        if (DEBUG) {
            Logger logger = INSTANCE;
            String caller = logger.callerLocation();
            message = caller != null ?
                    caller + " - " + message :
                    message.toString();
            Log.d(logger.tag, String.valueOf(message));
        }
    }
}
