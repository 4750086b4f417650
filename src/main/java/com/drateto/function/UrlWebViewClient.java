package com.drateto.function;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The WebViewClient of the news detail pages. A stock link in a news text (the app's command
 * "$STOCK(2330)", "stock:2330" or "drateto://stock?code=2330") asks the quote server for that stock and hands the item to the
 * page (PageEventListener.showStockItemDialog), which shows its action menu; a page link
 * ("drateto://event?name=EVENT") goes to PageEventListener.onFunctionEvent; links of other apps
 * (tel:, mailto:, ...) open there; web links load in the view.
 */
public class UrlWebViewClient extends WebViewClient {

    /** What the page does with a stock link's item and the messages the client shows. */
    public interface PageEventListener {

        /** The stock of a tapped link, as the quote server answered it. */
        default void showStockItemDialog(STKItem item) {
            onStockItemReceived(item);
        }

        /** showStockItemDialog under the name the finance news page implements. */
        default void onStockItemReceived(STKItem item) {
            onStockItem(item);
        }

        /** onStockItemReceived under the name the personal message page implements. */
        default void onStockItem(STKItem item) {
            android.util.Log.d("UrlWebViewClient", "stock link not handled: " + (item == null ? null : item.code));
        }

        /** getErrorMessage under the name the personal message page implements. */
        default String getErrorText(int code) {
            return getErrorMessage(code);
        }

        /**
         * A message link "$URL(id,type,title,url)" was tapped: clickEvent holds its four fields,
         * title the page title. By default the page is opened as a web page event.
         */
        default void onUrlClick(String[] clickEvent, String title) {
            android.os.Bundle data = new android.os.Bundle();
            data.putString("webviewtitle", title);
            data.putString("webviewrul", clickEvent.length > 3 ? clickEvent[3] : "");
            onLinkClicked("ShowWebView", data);
        }

        /** The text shown for a failed request (a negative send result). */
        default String getMessageText(int code) {
            return getErrorMessage(code);
        }

        String getErrorMessage(int code);

        /** The page's stock symbols changed (data: the symbols before, code: the new one). */
        default void onDataUpdate(String[] data, String code) {
            onSymbolsChanged(data, code);
        }

        default void onSymbolsChanged(String[] oldSymbols, String newSymbol) {
        }

        /** A link names a page ("drateto://event?name=EVENT&amp;key=value..."): the page opens it. */
        default void onFunctionEvent(String event, android.os.Bundle data) {
            onLinkClicked(event, data);
        }

        /** onFunctionEvent under the name the finance news page implements. */
        default void onLinkClicked(String event, android.os.Bundle data) {
        }
    }

    private final Activity activity;
    private final IFunction host;
    private final Properties textProperties;
    private PageEventListener listener;

    public UrlWebViewClient(Activity activity, IFunction host, Properties textProperties) {
        this.activity = activity;
        this.host = host;
        this.textProperties = textProperties == null ? new Properties() : textProperties;
    }

    public void setListener(PageEventListener listener) {
        this.listener = listener;
    }

    /** setListener under the name the finance news page uses. */
    public void setPageEventListener(PageEventListener listener) {
        setListener(listener);
    }

    /** The stock code a link names, or null when it is no stock link. */
    public static String stockCodeOf(String url) {
        if (url == null) {
            return null;
        }
        int command = url.indexOf("$STOCK(");
        if (command >= 0 && url.indexOf(')', command) > command) {
            String code = url.substring(command + "$STOCK(".length(), url.indexOf(')', command)).split(",")[0].trim();
            return code.length() == 0 ? null : code;
        }
        if (url.toLowerCase().startsWith("stock:")) {
            String code = url.substring("stock:".length()).replace("/", "").trim();
            return code.length() == 0 ? null : code;
        }
        if (url.toLowerCase().startsWith(DratetoWebView.COMMAND_SCHEME + "://stock")) {
            String code = Uri.parse(url).getQueryParameter("code");
            return code == null || code.trim().length() == 0 ? null : code.trim();
        }
        return null;
    }

    /** The screen density the page shows at, for the menus the client opens. */
    private float density = 1f;

    public void setDensity(float density) {
        this.density = density;
    }

    public float getDensity() {
        return density;
    }

    /** The four fields of a "$URL(id,type,title,url)" link, or null when url is no such link. */
    public static String[] clickEventOf(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("$URL(");
        int end = url.lastIndexOf(')');
        if (start < 0 || end <= start) {
            return null;
        }
        String[] fields = url.substring(start + "$URL(".length(), end).split(",", 4);
        return fields.length == 4 ? fields : null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String[] clickEvent = clickEventOf(url);
        if (clickEvent != null && listener != null) {
            listener.onUrlClick(clickEvent, clickEvent[2]);
            return true;
        }
        String code = stockCodeOf(url);
        if (code != null) {
            requestStock(code);
            return true;
        }
        if (url != null && url.toLowerCase().startsWith(DratetoWebView.COMMAND_SCHEME + "://event")) {
            Uri uri = Uri.parse(url);
            String event = uri.getQueryParameter("name");
            if (event != null && listener != null) {
                android.os.Bundle data = new android.os.Bundle();
                for (String key : uri.getQueryParameterNames()) {
                    if (!key.equals("name")) {
                        data.putString(key, uri.getQueryParameter(key));
                    }
                }
                listener.onFunctionEvent(event, data);
            }
            return true;
        }
        if (DratetoWebView.openExternal(activity, url)) {
            return true;
        }
        // web links load in this view
        return false;
    }

    /** Asks the quote server for the stock and hands the item to the listener on the UI thread. */
    public void requestStock(String code) {
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery(code),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        final STKItem item;
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                    response.content).items;
                            item = items == null || items.isEmpty() ? null : items.get(0);
                        } else {
                            item = null;
                        }
                        if (item == null) {
                            showMessage(response.message != null && response.message.length() > 0
                                    ? response.message : textProperties.getProperty("ERROR_ITEM", "查無此商品"));
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.showStockItemDialog(item);
                                }
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        showMessage(textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "連線逾時"));
                    }
                });
        if (result < 0) {
            showMessage(listener != null ? listener.getMessageText(result) : String.valueOf(result));
        }
    }

    private void showMessage(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, text);
            }
        });
    }
}
