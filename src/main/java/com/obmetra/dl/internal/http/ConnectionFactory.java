/*
 * Seam for opening an HttpURLConnection from a URL; DEFAULT uses plain URL.openConnection.
 */
package com.obmetra.dl.internal.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionFactory {

    ConnectionFactory DEFAULT = new DefaultConnectionFactory();

    HttpURLConnection openConnection(URL url) throws IOException;
}
