/*
 * Shows a web page in a WebView under a custom action bar. The title and the address come from the
 * Data string array in the configuration bundle: element 0 is the title and element 1 the address.
 * onCreate reads them before onCreateView builds the action bar and loads the page.
 */
package com.drateto.trade.secarea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.LayoutRes;

import com.drateto.trade.account.BaseFragment;

public class WebMapFragment extends BaseFragment {

    private String title;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Data has to hold at least two elements; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String[] strData = configBundle.getStringArray("Data");

        // title
        title = strData[0];

        // url
        url = strData[1];

        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View actionBarView = inflater.inflate(LayoutRes.trade_actionbar_normal, container, false);

        this.getActionBarCompat().setDisplayShowCustomEnabled(true);
        this.getActionBarCompat().setDisplayShowHomeEnabled(false);
        this.getActionBarCompat().setBackgroundDrawable(null);
        this.getActionBarCompat().setCustomView(actionBarView);

        TextView tvTitle = (TextView)actionBarView.findViewWithTag("Text");
        tvTitle.setText(title);

        Button btnBack = (Button) actionBarView.findViewWithTag("BtnLeft");
        btnBack.setText(systemProperties.getProperty("BACK"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Back leaves the fragment through the host activity; the WebView's own
                        // page history is not consulted.
                        hostActivity.onBackPressed();
                    }

                });

        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        LinearLayout layoutMap = new LinearLayout(hostActivity);

        WebView googleMap = new WebView(hostActivity);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        googleMap.setWebViewClient(new MapWebViewClient());

        // JavaScript, built-in zoom and the wide viewport are enabled so that a scripted map page
        // can render and be zoomed.
        googleMap.getSettings().setJavaScriptEnabled(true);
        googleMap.getSettings().setBuiltInZoomControls(true);
        googleMap.getSettings().setUseWideViewPort(true);

        googleMap.requestFocus();
        // A new WebView is created on each onCreateView call, so the page loads again whenever the
        // view is rebuilt.
        googleMap.loadUrl(url);

        layoutMap.addView(
                googleMap,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return layoutMap;
    }

    /**
     * Defers to the default behaviour, which returns false, so the WebView loads each clicked link
     * itself.
     */
    private class MapWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
