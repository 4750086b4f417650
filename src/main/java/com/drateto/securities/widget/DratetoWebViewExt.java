package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drateto.network.ServerSettings;

/**
 * The app's web view: JavaScript and DOM storage on, local files allowed. loadPage sends http(s)
 * pages to the app's HTTP service (ServerSettings.rewriteUrl) and loads file: pages as they are.
 */
public class DratetoWebViewExt extends WebView {
    private boolean pageLoaded;

    @SuppressLint("SetJavaScriptEnabled")
    public DratetoWebViewExt(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public void loadPage(String url) {
        pageLoaded = false;
        loadUrl(ServerSettings.rewriteUrl(url));
    }

    /** Called by the page client when the page has finished loading. */
    public void onPageLoaded() {
        pageLoaded = true;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }
}
