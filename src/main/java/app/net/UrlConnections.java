package app.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections, and holds the one setting that points the app's fixed server addresses
 * at another machine: the Java system property {@code raldevan.server} (for example
 * {@code http://127.0.0.1:8080}). When it is set, {@link #resolve} rewrites the scheme, host and
 * port of an absolute http(s) address to it and keeps the path and query; when it is unset every
 * address stands as the code wrote it.
 */
public final class UrlConnections {
    public static final String SERVER_PROPERTY = "raldevan.server";

    private UrlConnections() {
    }

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme <= 0 || !url.regionMatches(true, 0, "http", 0, 4)) {
            return url;
        }
        int pathStart = scheme + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String rest = url.substring(pathStart);
        String base = server.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + rest;
    }

    public static URLConnection open(String url) throws IOException {
        return new URL(resolve(url)).openConnection();
    }
}
