package com.drateto.network.http;

/**
 * The answer to an HttpRequest: code the HTTP status as text, statusCode the same as a number,
 * data and body the response text (UTF-8), bytes the raw body, headers the response headers as
 * {name, value} rows (the first row is the session token header when the server sent one).
 */
public class HttpResult {
    public String url;
    public int statusCode;
    public String code;
    public String data;
    public String body;
    public byte[] bytes;
    public String[][] headers = new String[0][2];
    /** headers under the names the forum pages read (the same rows). */
    public String[][] pairs = headers;
    public String[][] table = headers;
    public Object tag;

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String getHeader(String name) {
        for (String[] h : headers) {
            if (h[0] != null && h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return null;
    }
}
