package com.drateto.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView for agreement, message and account pages: JavaScript and DOM storage on, text
 * at its normal size whatever the system font scale.
 */
public class DratetoWebView extends WebView {

    public DratetoWebView(Context context) {
        super(context);
        init();
    }

    public DratetoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DratetoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** The app's own command links: drateto://close, drateto://openpage?title=&url=, drateto://forwardaccounts?function=. */
    public static final String COMMAND_SCHEME = "drateto";

    /** The page that shows this view hears the app's command links through it. */
    public interface WebViewCallback {
        void onClose();

        void onForwardAccounts(ForwardAccountsFunctionId forwardAccountsFunctionId, Object object);

        void onOpenPage(String title, String url);
    }

    /** The account pages a forwardaccounts command asks for. */
    public enum ForwardAccountsFunctionId {
        ACCOUNT_LIST, ADD_ACCOUNT, WATCH_ACCOUNT, ACCOUNT_MANAGER
    }

    private WebViewCallback webViewCallback;

    public void setWebViewCallback(WebViewCallback callback) {
        this.webViewCallback = callback;
    }

    /**
     * Opens a link that belongs to another app (tel:, mailto:, sms:, market:, intent:) there.
     * Returns false for web and command links, which the caller handles itself.
     */
    public static boolean openExternal(Activity activity, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        Intent intent;
        if (lower.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (lower.startsWith("mailto:") || lower.startsWith("sms:") || lower.startsWith("smsto:")
                || lower.startsWith("market:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            return false;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Runs one of the app's command links (see COMMAND_SCHEME) through the callback: the page
     * closes, opens a page, or forwards to an account page. False for any other link. The
     * callback is the one set, else the view's context when it is one.
     */
    public boolean handleCommand(String url) {
        if (url == null || !url.toLowerCase().startsWith(COMMAND_SCHEME + "://")) {
            return false;
        }
        WebViewCallback callback = webViewCallback;
        if (callback == null && getContext() instanceof WebViewCallback) {
            callback = (WebViewCallback) getContext();
        }
        Uri uri = Uri.parse(url);
        String command = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        if (command.equals("close")) {
            if (callback != null) {
                callback.onClose();
            }
            return true;
        }
        if (command.equals("openpage")) {
            if (callback != null) {
                callback.onOpenPage(uri.getQueryParameter("title"), uri.getQueryParameter("url"));
            }
            return true;
        }
        if (command.equals("forwardaccounts")) {
            ForwardAccountsFunctionId id;
            try {
                id = ForwardAccountsFunctionId.valueOf(String.valueOf(uri.getQueryParameter("function")).toUpperCase());
            } catch (IllegalArgumentException e) {
                id = ForwardAccountsFunctionId.ACCOUNT_LIST;
            }
            if (callback != null) {
                callback.onForwardAccounts(id, uri.getQueryParameter("data"));
            }
            return true;
        }
        return false;
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
    }
    /** Sets the view up for showing a local HTML text: scripts on, no zoom, transparent background. */
    public void setupForLocalHtml() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(false);
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    /** Sets the view up for the order pages' HTML texts: scripts on, UTF-8, transparent background. */
    public void applySettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        setBackgroundColor(0);
    }
}
