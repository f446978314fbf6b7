/*
 * Enumerates two ad sources, each paired with a fixed string value.
 */
package com.obmetra.dl.internal.config;

public enum AdSource {
    FACEBOOK("facebook"),
    ADSERVER("adServer");

    private final String value;

    AdSource(String value) {
        this.value = value;
    }
}
