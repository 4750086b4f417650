package com.drateto.network.http;

import android.util.Log;

/**
 * Receives the outcome of an HttpTask. Screens name the two callbacks differently: the result
 * comes through onResult, which hands it to onResponse (and on to onSuccess); a failure (network error, or an HTTP
 * status of 400 or more) through onError, which hands it to onException. Override the pair the
 * screen uses.
 */
public abstract class HttpCallback {

    public void onResult(HttpResult result) {
        onResponse(result);
    }

    public void onResponse(HttpResult result) {
        onSuccess(result);
    }

    /** onResponse under the name the forum home page overrides. */
    public void onSuccess(HttpResult result) {
        Log.d("HttpCallback", "HTTP " + result.statusCode + " " + result.url + " not handled");
    }

    public void onError(int code, String message) {
        onException(code, message);
    }

    public void onException(int code, String message) {
        Log.w("HttpCallback", "HTTP failure " + code + ": " + message);
    }
}
