/*
 * Shows a local HTML application page in a WebView and links it to the app in both directions.
 * onAttach loads the property sets, and onCreateView inflates the layout, then calls loadApplyPage
 * to configure the view and load apply.htm from app storage. Two client classes drive the progress
 * bar from load events, and each finished page gets the server address pushed into its SetUID
 * script function. Script calls come back through JsBridge, which moves them onto the handler's
 * thread before parsing them.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.DratetoWebView;

public class ApplyWebFragment extends BaseFragment {
	private View rootView = null;
	private DratetoWebView webView;
	private ProgressBar progressBar;
	/**
	 * Bound to the looper of the thread that builds the fragment; JsBridge posts through it
	 * because script calls arrive on a WebView background thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
    }

    /**
     * Needs rootView and progressBar set first, as onCreateView does before calling it, or the
     * lookups below fail on null.
     */
    public void loadApplyPage(){
        webView = ((DratetoWebView) rootView.findViewById(IdRes.androidcht_ui_webview_framelayout_webview));
        webView.getSettings().setBuiltInZoomControls(false);

        if (Integer.parseInt(Build.VERSION.SDK) > 8) {
            webView.getSettings().setUseWideViewPort(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollContainer(false);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageViewClient());

        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Scripts in the page reach JsBridge under the global name external, e.g.
        // external.notify('FUN=BACK').
        webView.addJavascriptInterface(new JsBridge(), "external");

        try {
            byte[] buffer = PropertyLoader.readFile(activity, "apply.htm");
            // The base URL is the app's files directory, so relative references in the page
            // resolve there. Any read or decode failure is logged and the view stays empty.
            webView.loadDataWithBaseURL("file://" + "/data/data/" + activity.getPackageName() + "/files/", new String(buffer, "utf-8"), "text/html", "utf-8", null);
        } catch (Exception e) {
            Log.e("UnderwritingBallot", "CAN NOT LOAD apply.htm", e);
        }

        // Hidden right after the load is queued; ProgressChromeClient shows it again while
        // progress stays under 100.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().hide();

        rootView = inflater.inflate(LayoutIds.fragment_framelayout_webview, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        progressBar = (ProgressBar) rootView.findViewById(IdRes.phone_progress);
        loadApplyPage();

        return rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreate and onCreateView have hidden the action bar, so the bar is
		// visible again while the fragment is running.
		getActionBar().show();
	}


    class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String str) {

            if (progressBar.isShown())
                progressBar.setVisibility(View.INVISIBLE);

            super.onPageFinished(webView, str);
            // Runs after each finished page load in this view, so SetUID gets the server address
            // each time, passed inside single quotes as a script string.
            webView.loadUrl("javascript:SetUID('" + GlobalConfig.serverAddress + "');");
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Example: progress 40 with the bar hidden shows it, and progress 100 with it shown
            // hides it; other combinations change nothing.
            if (!progressBar.isShown() && newProgress < 100)
                progressBar.setVisibility(View.VISIBLE);
            else if (progressBar.isShown() && newProgress == 100)
                progressBar.setVisibility(View.INVISIBLE);

            super.onProgressChanged(webView, newProgress);
        }
    }

    final class JsBridge {
        @JavascriptInterface
        public void notify(final String str) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String s = null;
                    // Only text starting with FUN, in any case, is parsed, keeping what follows
                    // the first '='. 'fun=back' gives 'back', which matches BACK and logs nothing,
                    // while 'CMD=BACK' or 'FUN=EXIT' is logged. Without '=', indexOf gives -1 and
                    // the whole string is kept.
                    if (str.toUpperCase().startsWith("FUN"))
                        s = str.substring(str.indexOf("=") + 1, str.length());

                    if (s == null) {
                        Log.e("UnderwritingBallot", "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT [" + str + "]");

                    } else if (!s.equalsIgnoreCase("BACK")) {
                        Log.e("UnderwritingBallot", "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT [" + str + "]");
                    }
                }
            });
        }
    }

}
