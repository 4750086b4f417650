package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.classical.ClassicalStockDetailFragment;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import com.drateto.network.TelegramEvent;

public class WebPageFragment2 extends WebFunctionFragment {

    private DratetoWebView webView;

    @Override
    public void reloadOnStart(Bundle message) {
        super.reloadOnStart(message);
        // When uiStyle is 0 and the fragment is composite, the action bar is hidden on every
        // restart; createContentView sends the title to the parent fragment in that same case.
        if (GlobalConfig.uiStyle == 0 && composite) {
            getCompatActionBar().hide();
        }
    }

    @Override
    protected void loadWebPage(String path) {
        // The HTML is passed as data rather than as a URL, and getBaseUrl() is the base against
        // which relative links and assets in it are resolved.
        webView.loadDataWithBaseURL(getBaseUrl(), path, "text/html", "utf-8", null);
        this.host.dismissProgressDialog();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is marked alive before the base class builds its content.
        isAlive = true;

        super.createContentView(inflater, container, savedInstanceState);

        /* 建立Title panel */
        View actionBarView;
        View leftBtn;
        // Style 3 uses a button with a back drawable and a white title; every other style uses the
        // simple action bar, whose back label comes from textProperties "BACK" and is empty when
        // that key is missing.
        if (GlobalConfig.uiStyle == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            leftBtn = (Button) actionBarView.findViewById(R.id.left);
            leftBtn.setBackgroundResource(R.drawable.btn_back_2);
            TextView title = (TextView) actionBarView.findViewById(R.id.text);
            title.setTextColor(Color.WHITE);
            title.setText(functionName);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            leftBtn = actionBarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) leftBtn).setText(this.textProperties.getProperty("BACK", ""));
            DratetoTextView titleTV = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
            titleTV.setGravity(Gravity.CENTER);
            titleTV.setTextSize(ViewUtil.getTextSize(activity, 20));
            // In this case the parent is cast to ClassicalStockDetailFragment, so the fragment
            // must be hosted by one; otherwise the title goes on its own action bar.
            if (GlobalConfig.uiStyle == 0 && composite) {
                ((ClassicalStockDetailFragment) getParentFragment()).setTitle(functionName);
            } else {
                titleTV.setText(functionName);
            }
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment manager's back stack, returning to whatever was shown
                // before this page.
                WebPageFragment2.this.getFragmentManager().popBackStack();
            }
        });

        // Home is hidden and the background cleared so that only the custom view built above is
        // displayed.
        getCompatActionBar().setDisplayShowCustomEnabled(true);
        getCompatActionBar().setDisplayShowHomeEnabled(false);
        getCompatActionBar().setBackgroundDrawable(null);
        getCompatActionBar().setCustomView(actionBarView);

        /* 建立Content panel */
        RelativeLayout viewB = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.web_after_layout, null);
        viewB.setBackgroundColor(Color.BLACK);
        LinearLayout webviewLayout = (LinearLayout) viewB.findViewById(R.id.web_after_webview_layout);
        webView = new DratetoWebView(activity);
        webView.setBackgroundColor(Color.BLACK);// system default is white

        // Zoom controls and both scroll bars are switched on together only when resourceUrl is
        // exactly "1".
        if (GlobalConfig.resourceUrl.equals("1")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }

        // JavaScript and DOM storage are enabled for loaded pages, and every link click goes
        // through UrlInterceptClient.
        webView.getSettings().setJavaScriptEnabled(true);

        UrlInterceptClient webViewClient = new UrlInterceptClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setDomStorageEnabled(true);

        LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webviewLayout.addView(webView, webviewParams);

        // If lstPath already holds HTML it is shown at once; otherwise the page arrives later
        // through loadWebPage.
        if (lstPath != null) {
            webView.loadDataWithBaseURL(getBaseUrl(), lstPath, "text/html", "utf-8", null);
        }

        return viewB;
    }

    @Override
    protected String getCachedFile(String name) {
        // content stays null when the file is missing or cannot be read; the exception is printed
        // and the method returns null.
        byte[] content = null;
        try {
            File path = activity.getFileStreamPath("web");
            File file = new File(path.getAbsolutePath(), name);
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            content = new byte[fis.available()];
            fis.read(content);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content == null) return null;

        // Keys enclosed in \u001f are replaced with their values from params
        int offset = 0;
        int head, end;
        StringBuffer buffer = new StringBuffer();
        String[] temp = new String[2];
        // The bytes are decoded with the platform default charset, and every '#' is removed before
        // placeholders are parsed.
        String html = new String(content);
        html = html.replaceAll("#", "");
        head = html.indexOf('\u001f');
        while (head != -1) {
            end = html.indexOf('\u001f', head + 1);
            if (end != -1) {
                temp[0] = html.substring(offset, head);
                temp[1] = html.substring(head + 1, end);

                if (params.containsKey(temp[1])) {
                    temp[1] = params.get(temp[1]).toString();
                } else {
                    temp[1] = "--";
                }
                // Percent signs are replaced with full-width ones only in substituted values;
                // template text keeps its own.
                buffer.append(temp[0]).append(temp[1].replaceAll("%", "％"));
                offset = end + 1;
                head = html.indexOf('\u001f', offset);
            } else {
                temp[0] = html.substring(offset, head);
                temp[1] = html.substring(head + 1);
                buffer.append(temp[0]).append(temp[1]);
                offset = html.length();
                head = html.indexOf('\u001f', offset);
            }
        }

        // Appends the text after the last closing separator, and the whole text when the file has
        // no separators.
        if (offset < html.length()) buffer.append(html.substring(offset));

        return buffer.toString();
    }

    @Override
    protected void saveStockInfo(String path) {
        int pos;
        // When "result=" is present, the trimmed text after it is stored, e.g. "x?result=OK "
        // gives "OK"; when only "result" appears, the whole path is stored. Both branches also
        // store pushToken under "info", and an empty path or one with neither word leaves params
        // unchanged.
        if (path.length() > 0 && (pos = path.indexOf("result=")) > -1) {
            String result = path.substring(pos + 7).trim();

            params.put("result", result);
            params.put("info", GlobalConfig.pushToken);
        } else if (path.length() > 0 && (pos = path.indexOf("result")) > -1) {
            params.put("result", path);
            params.put("info", GlobalConfig.pushToken);
        }

    }

    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        // Status 0 requests data again with the current stockId, functionType and functionId; any
        // other status only closes the progress dialog.
        if (event.status == 0) {
            this.requestFunctionData(stockId, functionType, functionId);
        } else {
            this.host.dismissProgressDialog();
        }
    }

    /**
     * Handles "tel:" links and links whose last path segment is a comma separated action code with arguments.
     */
    private class UrlInterceptClient extends WebViewClient {
        private boolean handlingUrl = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The flag is cleared once the checks start, so every link is handled in turn.
            if (handlingUrl) {
                return false;
            } else {
                handlingUrl = true;
            }
            handlingUrl = false;
            // "tel:" may occur anywhere in the URL; everything after it, trimmed, opens the dialer
            // with ACTION_DIAL, which does not place the call.
            int pos = url.indexOf("tel:");

            if (pos > -1) {
                handlingUrl = false;
                String tel = url.substring(pos + 4).trim();
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                return true;
            }

            // The action code is the last path segment split on commas, e.g. ".../02,X1" gives
            // ["02", "X1"].
            String network = url.substring(url.lastIndexOf("/") + 1);
            String[] temp = network.split(",");

            // Code "02" wraps temp[1] in a one-item STKItem list at position 0 and dispatches it
            // as an EventManager StockDetail event; the progress dialog is left open for the next
            // screen.
            if (temp[0].equals("02")) {
                //導頁至個股

                host.showProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();
                ArrayList<STKItem> lstItem = new ArrayList<STKItem>();
                STKItem item = new STKItem();
                item.code = temp[1];
                lstItem.add(item);
                config.putParcelableArrayList("ItemSet", lstItem);
                config.putInt("ItemPosition", 0);
                bundle.putBundle("Config", config);

                host.doFunctionEvent(bundle);

                return true;
            }

            // Code "01" takes the first four characters of temp[1] as the market type and
            // URL-decodes the rest as the function name, so temp[1] needs at least four characters
            // or substring throws.
            if (temp[0].equals("01")) {
                //做市場代號的導頁

                host.showProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putString("MarketType", temp[1].substring(0, 4));
                bundle.putString("FunctionName", URLDecoder.decode(temp[1].substring(4)));
                sendEvent("FinanceListManager", bundle);

                host.dismissProgressDialog();

                return true;
            }

            // Code "07" carries the market type and the URL-decoded name in separate fields, so
            // the link needs at least three comma-separated parts.
            if (temp[0].equals("07")) {
                //導往類股動作

                host.showProgressDialog();

                Bundle config = new Bundle();

                config.putString("MarketType", temp[1]);
                config.putString("FunctionName", URLDecoder.decode(temp[2]));
                sendEvent("FinanceListManager", config);

                host.dismissProgressDialog();

                return true;
            }

            // Code "08" sends single-element ID and name lists to OptionTFrame, again needing at
            // least three parts.
            if (temp[0].equals("08")) {
                //導往選擇權/期貨類股動作

                host.showProgressDialog();

                Bundle config = new Bundle();

                ArrayList<String> FunctionIDs = new ArrayList<String>();
                FunctionIDs.add(temp[1]);
                config.putStringArrayList("functionIDs", FunctionIDs);

                ArrayList<String> FunctionNames = new ArrayList<String>();
                FunctionNames.add(URLDecoder.decode(temp[2]));
                config.putStringArrayList("functionNames", FunctionNames);

                sendEvent("OptionTFrame", config);

                host.dismissProgressDialog();

                return true;
            }
            // Unrecognised codes also return true, so the WebView does not navigate to those URLs.
            return true;

        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            host.showProgressDialog();

            // Progress below 100 keeps the dialog shown, and it is dismissed once loading reaches
            // 100.
            if (newProgress < 100) {
                host.showProgressDialog();
            } else if (newProgress >= 100) {
                host.dismissProgressDialog();
            }

            super.onProgressChanged(view, newProgress);
        }
    }

}
