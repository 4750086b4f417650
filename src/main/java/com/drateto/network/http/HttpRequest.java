package com.drateto.network.http;

/**
 * One HTTP request for HttpTask. method 0 is GET, 1 is POST (body sent as is); headers is a table
 * of {name, value} rows (rows with a null name are skipped); token, when set, goes out as the
 * "drateto-token" header. priority and requestType are kept for the caller's queueing.
 */
public class HttpRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    public String url;
    public int method = GET;
    public String[][] headers;
    public byte[] body;
    public String contentType = "application/json; charset=utf-8";
    public String token;
    public int retryCount;
    public int priority;
    /** The caller's code for the request (the login flow's requests), handed back unchanged. */
    public int requestCode;
    public int requestType;
    /** How the answer's data is read (0 text, 1 bytes, 2 JSON text). */
    public int dataType;
    /** The method under the names the forum pages use (1 POST; requestType 1 too); POST when any is 1. */
    public int type;
    public int requestMethod;
    /** dataType under the names the forum pages use. */
    public int responseType;
    public int format;
    public int dataFormat;
    public int timeout = 15000;
    public HttpCallback callback;
    public Object tag;

    /** True when the request goes out as a POST, by whichever name the caller set it. */
    public boolean isPost() {
        return method == POST || type == POST || requestMethod == POST || requestType == POST;
    }

    public HttpRequest() {
    }

    public HttpRequest(String url, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }
}
