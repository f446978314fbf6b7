/*
 * Copies the outcome of an executed HttpRequest into a new HttpResponse, together with the URL,
 * method, params map and tag. buildResponse must be called before getResponse, which otherwise
 * returns null. The result is also logged through Logger, as debug for code 200 and as error for
 * any other code.
 */
package com.obmetra.dl.internal.http;

import com.obmetra.dl.internal.ads.Logger;

import java.net.HttpURLConnection;
import java.util.Map;

final class HttpResponseBuilder {

    private String url;

    private final Map<String, String> headers;

    private HttpRequest request;

    private String requestTag;

    private int code;

    private String body;

    private HttpResponse response;

    public HttpResponseBuilder(HttpRequest request, Map headers, String requestTag) {
        this.request = request;
        this.requestTag = requestTag;
        this.headers = headers;
    }

    public final HttpResponse getResponse() {
        return response;
    }

    public final HttpResponseBuilder buildResponse() {
        response = new HttpResponse();
        url = request.getUrl().toString();
        code = request.getCode();
        body = request.getBody();
        response.url = url;
        response.method = request.getMethod();
        response.params = headers;
        response.tag = requestTag;
        response.code = code;
        response.body = body;
        // Only exactly 200 counts as success here; 201 or 204 are logged as failures.
        if (code == HttpURLConnection.HTTP_OK) {
            Logger.debug("SimpleHttpHelper RESPONSE success:\ncode=" + code + "\nresult=" +
                    body + "\nurl=" + url);
        } else {
            Logger.error("SimpleHttpHelper RESPONSE failure:\ncode=" + code + "\nresult=" +
                    body + "\nurl=" + url);
        }
        return this;
    }
}
