package com.obmetra.dl.internal.http;

import java.util.Map;

/**
 * One finished request: its url, method, headers (params), tag, status code and body text.
 */
public final class HttpResponse {
    public String url;
    public String method;
    public Map<String, String> params;
    public String tag;
    public int code;
    public String body;

    @Override
    public String toString() {
        return method + " " + url + " code=" + code + " body=" + body;
    }
}
