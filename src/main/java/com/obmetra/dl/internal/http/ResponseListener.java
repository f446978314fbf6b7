package com.obmetra.dl.internal.http;

/**
 * Hears how an HttpRequestTask ended.
 */
public interface ResponseListener {
    void onResponse(HttpResponse response);

    void onError(HttpRecord record, Exception error);
}
