package com.obmetra.dl.internal.ads;

import android.text.TextUtils;

/**
 * The SDK's server hosts are placeholders: the system property "obmetra.dl.server" (for example
 * http://127.0.0.1:8765) replaces the scheme and host of every SDK url.
 */
public final class UrlResolver {

    public static String resolve(String url) {
        String server = System.getProperty("obmetra.dl.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
