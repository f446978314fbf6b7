package com.obmetra.dl.internal.http;

import com.obmetra.dl.internal.ads.ExecutorHolder;
import com.obmetra.dl.internal.ads.UrlResolver;

import java.io.IOException;
import java.util.Map;

/**
 * Posts to the SDK's servers; every url goes through UrlResolver first.
 */
public final class HttpClient {

    private static ConnectionFactory factory;

    public static void init() {
        if (factory == null) {
            factory = ConnectionFactory.DEFAULT;
        }
    }

    /**
     * Sends on the calling thread, which must not be the main one.
     */
    public static HttpResponse post(String url, Map<String, String> headers, String body) throws IOException {
        init();
        HttpRequest request = new HttpRequest(factory, UrlResolver.resolve(url), "POST", headers, body);
        try {
            return new HttpResponseBuilder(request, headers, null).buildResponse().getResponse();
        } finally {
            request.disconnect();
        }
    }

    /**
     * Sends on the shared executor; the listener hears the outcome on the main thread, with the
     * resolved url as the tag.
     */
    public static void post(String url, Map<String, String> headers, String body, ResponseListener listener)
            throws IOException {
        init();
        String target = UrlResolver.resolve(url);
        HttpRequest request = new HttpRequest(factory, target, "POST", headers, body);
        new HttpRequestTask(headers, listener, target).executeOnExecutor(ExecutorHolder.getExecutor(),
                new HttpRequest[]{request});
    }
}
