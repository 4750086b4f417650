package com.drateto.function.clipboard;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web sign-in of the login flow (step 68005): loads the callback's authorization page and
 * hands the address the page returns to (the one carrying the answer, "w=Y" of the return page)
 * to the callback.
 */
public class AuthWebView extends WebView {

    /** What the web sign-in is for: its page, and where its answer goes. */
    public interface Callback {
        void onAuthorized(String response);

        String getAuthUrl();
    }

    private final Callback callback;
    private boolean answered;

    public AuthWebView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return answer(url);
            }
        });
    }

    /** Opens the authorization page. */
    public void start() {
        loadUrl(callback.getAuthUrl());
    }

    /** The return page (its address holds "w=Y") carries the answer: its query. */
    private boolean answer(String url) {
        if (answered || url == null || !url.contains("w=Y")) {
            return false;
        }
        answered = true;
        int q = url.indexOf('?');
        callback.onAuthorized(q >= 0 ? url.substring(q + 1) : url);
        return true;
    }
}
