// Stand-in for org.chromium.net.GURLUtils (Chromium's URL helpers, which no registry serves as a
// plain jar), with the two calls UrlJob makes: a() gives a URL's origin, b() its scheme, each "" for
// a URL that does not parse.
package org.chromium.net;

import java.net.URI;
import java.util.Locale;

public final class GURLUtils {
    private GURLUtils() {
    }

    /** The origin, "scheme://host[:port]/", with the scheme's default port left out. */
    public static String a(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                return "";
            }
            String scheme = uri.getScheme().toLowerCase(Locale.US);
            int port = uri.getPort();
            boolean defaultPort = port == -1 || ("http".equals(scheme) && port == 80)
                    || ("https".equals(scheme) && port == 443);
            return scheme + "://" + uri.getHost().toLowerCase(Locale.US)
                    + (defaultPort ? "" : ":" + port) + "/";
        } catch (Exception e) {
            return "";
        }
    }

    /** The scheme, lower case. */
    public static String b(String url) {
        try {
            String scheme = new URI(url).getScheme();
            return scheme == null ? "" : scheme.toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }
}
