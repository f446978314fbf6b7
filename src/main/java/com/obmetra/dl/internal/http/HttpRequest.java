package com.obmetra.dl.internal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection. It is sent on the first getCode or getBody; an I/O
 * failure then surfaces as an unchecked exception.
 */
final class HttpRequest {

    private static final int TIMEOUT_MS = 15000;

    private final ConnectionFactory factory;
    private final URL url;
    private final String method;
    private final Map<String, String> headers;
    private final String body;

    private HttpURLConnection connection;
    private int code;
    private String response;

    HttpRequest(ConnectionFactory factory, String url, String method, Map<String, String> headers, String body)
            throws IOException {
        this.factory = factory;
        this.url = new URL(url);
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    URL getUrl() {
        return url;
    }

    String getMethod() {
        return method;
    }

    int getCode() {
        send();
        return code;
    }

    String getBody() {
        send();
        return response;
    }

    void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void send() {
        if (connection != null) {
            return;
        }
        try {
            connection = factory.openConnection(url);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                    : connection.getErrorStream();
            response = read(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
