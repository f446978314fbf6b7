/*
 * Provides a static method with an empty body, so calling it has no effect.
 */
package com.welnetra.master.utils;

public class NoOpUtils {
    public static void doNothing() {
    }
}
