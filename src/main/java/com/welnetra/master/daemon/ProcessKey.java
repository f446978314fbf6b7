/*
 * Shared channel id. String.hashCode is specified, so every process computes the same key.
 */
package com.welnetra.master.daemon;

public final class ProcessKey {
    public static final int key = ProcessKey.class.getName().hashCode();
}
