/*
 * Single-method task contract; AdLoader starts its OfferRequester through execute.
 */
package com.obmetra.dl.internal.callback;

public interface Callback {
    void execute();
}
