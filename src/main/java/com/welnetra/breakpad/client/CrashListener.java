/*
 * Empty abstract type with no members; CrashReporter.setListener accepts and stores an instance of
 * it.
 */
package com.welnetra.breakpad.client;

public abstract class CrashListener {
}
