/*
 * Default factory: opens the URL and casts the result, so a non-HTTP URL such as file: fails with
 * ClassCastException.
 */
package com.obmetra.dl.internal.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class DefaultConnectionFactory implements ConnectionFactory {

    @Override
    public final HttpURLConnection openConnection(URL target) throws IOException {
        return (HttpURLConnection) target.openConnection();
    }
}
