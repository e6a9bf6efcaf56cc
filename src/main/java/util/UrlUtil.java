package util;

import okhttp3.HttpUrl;

public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * The Host header value of a URL: the host, plus ":port" when the port is not the scheme's
     * default. Throws IllegalArgumentException for a URL that cannot be parsed.
     */
    public static String getHost(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        if (httpUrl.port() != HttpUrl.defaultPort(httpUrl.scheme())) {
            return httpUrl.host() + ":" + httpUrl.port();
        }
        return httpUrl.host();
    }
}
