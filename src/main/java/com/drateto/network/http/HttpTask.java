/*
 * Runs one HttpRequest and turns the answer into an HttpResult for the request's callback. run
 * repeats execute only when it throws IOException, and reports a status of 400 or more through
 * onError. execute rewrites the URL, sets timeouts, method, headers and token, writes the POST
 * body, then reads the whole reply, with the token header as the first row.
 */
package com.drateto.network.http;

import com.drateto.network.ServerSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one HttpRequest with HttpURLConnection, on the calling thread (run) or on a new one
 * (start). The URL's host is replaced by the HTTP server of ServerSettings (rewriteUrl). Network
 * failures are retried retryCount times; the callback then gets onResult or onError (code -1 for
 * a network failure, the HTTP status otherwise).
 */
public class HttpTask implements Runnable {
    /** Name of the response header carrying a session token; returned first in HttpResult.headers. */
    public static final String TOKEN_HEADER = "drateto-token";

    private final HttpRequest request;

    public HttpTask(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void start() {
        Thread t = new Thread(this, "http-task");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        // Math.max keeps at least one attempt: retryCount 2 gives 3 tries, retryCount -5 gives 1.
        int attempts = Math.max(1, request.retryCount + 1);
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                HttpResult result = execute();
                if (request.callback != null) {
                    // Statuses below 400 reach onResult; 404 goes to onError with the error body
                    // as text.
                    if (result.statusCode >= 400) {
                        request.callback.onError(result.statusCode, result.data);
                    } else {
                        request.callback.onResult(result);
                    }
                }
                // Any completed exchange ends the loop, so HTTP error statuses are never retried.
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        if (request.callback != null) {
            // A null exception message becomes the text "null" through String.valueOf.
            request.callback.onError(-1, last == null ? "" : String.valueOf(last.getMessage()));
        }
    }

    /** Sends the request and reads the whole answer. */
    public HttpResult execute() throws IOException {
        // Only the connection uses the rewritten address; result.url keeps request.url.
        String target = ServerSettings.rewriteUrl(request.url);
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            boolean post = request.isPost();
            conn.setRequestMethod(post ? "POST" : "GET");
            if (request.headers != null) {
                for (String[] h : request.headers) {
                    if (h != null && h.length > 1 && h[0] != null && h[1] != null) {
                        conn.setRequestProperty(h[0], h[1]);
                    }
                }
            }
            // Set after the custom headers, so the token replaces a same-named header from
            // request.headers.
            if (request.token != null) {
                conn.setRequestProperty(TOKEN_HEADER, request.token);
            }
            if (post) {
                byte[] body = request.body == null ? new byte[0] : request.body;
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // getInputStream throws for error statuses, so those use the error stream, which can
            // be null when there is no body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);

            HttpResult result = new HttpResult();
            result.url = request.url;
            result.tag = request.tag;
            result.statusCode = status;
            result.code = String.valueOf(status);
            result.bytes = bytes;
            result.data = new String(bytes, StandardCharsets.UTF_8);
            result.body = result.data;
            List<String[]> rows = new ArrayList<String[]>();
            String token = conn.getHeaderField(TOKEN_HEADER);
            // The token row is always added, with "" when absent, so getHeader(TOKEN_HEADER)
            // returns "" instead of null.
            rows.add(new String[]{TOKEN_HEADER, token == null ? "" : token});
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // The null key is the status line; the token header is skipped because it is
                // already the first row.
                if (e.getKey() != null && !e.getKey().equalsIgnoreCase(TOKEN_HEADER)) {
                    // Only a header's first value is kept.
                    rows.add(new String[]{e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0)});
                }
            }
            result.headers = rows.toArray(new String[rows.size()][]);
            // pairs and table still point at the initial empty array, so they are pointed at the
            // new rows.
            result.pairs = result.headers;
            result.table = result.headers;
            return result;
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
