/*
 * Immutable holder for one string, set by the package-private constructor and read through
 * getValue.
 */
package com.obmetra.dl.internal.ads;

public final class TextValue {

    private final String value;

    TextValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
