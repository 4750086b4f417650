package com.drateto.network.http;

/** HttpCallback under the name the forum search page uses (onResponse / onError). */
public abstract class _HttpCallback extends HttpCallback {
}
