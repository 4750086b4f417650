package com.drateto.network;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Where the app's servers are. Every address comes from a setting (a system property, which
 * set(...) also writes), never from the host names written in the code: the quote/push service
 * answers the telegram channels ("S", "P", "E", "e", "DSSQ", ...), the trade service the "p" /
 * TP_SERVER channel, and every http(s) URL the app opens is sent to the HTTP service with its
 * path and query kept (rewriteUrl). Defaults point at this machine.
 */
public final class ServerSettings {
    public static final String KEY_HOST = "drateto.server.host";
    public static final String KEY_QUOTE_PORT = "drateto.quote.port";
    public static final String KEY_TRADE_PORT = "drateto.trade.port";
    public static final String KEY_HTTP_PORT = "drateto.http.port";
    public static final String KEY_TIMEOUT = "drateto.telegram.timeout";

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_QUOTE_PORT = 17101;
    public static final int DEFAULT_TRADE_PORT = 17102;
    public static final int DEFAULT_HTTP_PORT = 17103;
    public static final int DEFAULT_TIMEOUT = 15000;

    /** The channel name of the trade (TP) server. */
    public static final String TRADE_CHANNEL = "p";

    private ServerSettings() {
    }

    public static void set(String key, String value) {
        System.setProperty(key, value);
    }

    public static String host() {
        return System.getProperty(KEY_HOST, DEFAULT_HOST);
    }

    public static int quotePort() {
        return intSetting(KEY_QUOTE_PORT, DEFAULT_QUOTE_PORT);
    }

    public static int tradePort() {
        return intSetting(KEY_TRADE_PORT, DEFAULT_TRADE_PORT);
    }

    public static int httpPort() {
        return intSetting(KEY_HTTP_PORT, DEFAULT_HTTP_PORT);
    }

    public static int timeoutMillis() {
        return intSetting(KEY_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * The trade channel is "p" and any name beginning with "TP" (TP_SERVER); every other channel
     * belongs to the quote service.
     */
    public static boolean isTradeChannel(String channel) {
        return channel != null && (channel.equals(TRADE_CHANNEL) || channel.toUpperCase().startsWith("TP"));
    }

    public static InetSocketAddress addressFor(String channel) {
        return new InetSocketAddress(host(), isTradeChannel(channel) ? tradePort() : quotePort());
    }

    /**
     * "https://pda.broker-host.example/stockapi/broker.asp?x=1" becomes
     * "http://127.0.0.1:17103/stockapi/broker.asp?x=1". A URL that cannot be parsed, or one that is
     * not http(s), is returned unchanged.
     */
    public static String rewriteUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url.trim().replace(" ", "%20"));
            String scheme = uri.getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                return url;
            }
            StringBuilder sb = new StringBuilder("http://").append(host()).append(':').append(httpPort());
            String path = uri.getRawPath();
            sb.append(path == null || path.isEmpty() ? "/" : path);
            if (uri.getRawQuery() != null) {
                sb.append('?').append(uri.getRawQuery());
            }
            return sb.toString();
        } catch (Exception e) {
            return url;
        }
    }

    private static int intSetting(String key, int def) {
        try {
            return Integer.parseInt(System.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
