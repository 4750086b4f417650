package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.widget.DratetoWebView;

/**
 * The WebViewClient the app's command pages build on: it keeps its WebView, opens the links of
 * other apps (tel:, mailto:, ...) there and loads web links in the view. Subclasses take their
 * command links first in shouldOverrideUrlLoading.
 */
public class BaseWebViewClient extends WebViewClient {

    protected final WebView webView;

    public BaseWebViewClient(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        if (context instanceof Activity && DratetoWebView.openExternal((Activity) context, url)) {
            return true;
        }
        return false;
    }
}
