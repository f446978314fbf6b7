/*
 * Contract for objects that start an ad load and report results to the given AdListener.
 */
package com.obmetra.dl.internal.loader;

import com.obmetra.dl.AdListener;

public interface Loader {

    void load(AdListener callback);
}
