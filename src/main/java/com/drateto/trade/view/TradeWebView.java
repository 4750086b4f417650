package com.drateto.trade.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.drateto.securities.widget.DratetoWebViewExt;

/**
 * A web view whose pages talk back to the app: the page calls
 * window.&lt;channel&gt;.command(data, function) and the command reaches handleCommand on the main
 * thread. getChannel names the JavaScript object; getPrevious is what the page returns to.
 */
public abstract class TradeWebView extends DratetoWebViewExt {
    protected final Activity activity;

    public TradeWebView(Activity activity) {
        super(activity);
        this.activity = activity;
        addJavascriptInterface(new Bridge(), getChannel());
    }

    public abstract void handleCommand(String data, String function);

    public abstract String getChannel();

    public abstract Object getPrevious();

    final class Bridge {
        @JavascriptInterface
        public void command(final String data, final String function) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCommand(data == null ? "" : data, function);
                }
            });
        }
    }
}
