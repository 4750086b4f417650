/*
 * Shows a full-screen web page and handles one command that the page can send back. onAttach
 * collects the app id, a user id, a version key and a device id. onCreateView reads the base URL
 * FUNDATION_URL2, lets buildUrl append those values as query parameters, and calls loadWebView to
 * configure and load the WebView. Two clients show a progress bar while the page loads and hide it
 * when loading is done. Page script calls the "external" bridge, whose notify posts to the handler
 * and sends a "Menu" event for a BACK command. The action bar is hidden while this fragment is
 * shown and shown again in onDestroyView.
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

import com.drateto.loginflow.LoginHelper;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.DratetoWebView;

public class FundationInfoFragment extends BaseFragment
{
    private DratetoWebView webView;

    private String url;
    private String appId;
    private String userId;
    private String version;
    private String deviceId;
    private View rootView = null;
    /**
     * Bound to the looper of the thread that creates the fragment; JavaScript bridge calls arrive
     * off the main thread, so notify posts its work here.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated(savedState);
        // Hides the action bar again after the activity is created, in addition to the hide in
        // onCreateView.
        getActionBar().hide();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        appId = GlobalConfig.account;
        // userId starts as GlobalConfig.serverAddress and is replaced only when the login helper
        // returns a non-empty id.
        userId = GlobalConfig.serverAddress;

        if(LoginHelper.getUserId() != null && LoginHelper.getUserId().length() > 0)
        {
            userId = LoginHelper.getUserId();
        }

        version = GlobalConfig.buildCacheKey();
        deviceId = DeviceInfo.deviceId;

    }

    /**
     * Appends the values directly, so the base URL must already end with the parameter name for
     * appId. Base B becomes B<appId>&ver=<version>&uid=<userId>&hid=<deviceId>. Each call appends
     * again.
     */
    public void buildUrl()
    {
        url = url + appId + "&ver=" + version + "&uid=" + userId + "&hid=" + deviceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        textProperties = PropertyLoader.loadText(activity);
        configProperties = PropertyLoader.loadConfig(activity);
        // Reset from the property on every onCreateView, so buildUrl never appends to a URL built
        // earlier.
        url = configProperties.getProperty("FUNDATION_URL2", "");

        host.setFullScreen(true);
        getActionBar().hide();
        rootView = inflater.inflate(R.layout.fragment_framelayout_webview, container, false);
        rootView.setBackgroundColor(Color.BLACK);

        this.progressBar = (ProgressBar) rootView.findViewById(R.id.phone_progress);
        // Starts hidden and is shown by ProgressWebChromeClient once loading begins.
        progressBar.setVisibility(View.INVISIBLE);

        // buildUrl must finish before loadWebView, which loads the url field. loadWebView also
        // needs rootView to be inflated first.
        buildUrl();
        loadWebView();

        return rootView;
    }

    public void loadWebView()
    {
        webView = (DratetoWebView) rootView.findViewById(R.id.androidcht_ui_webview_framelayout_webview);
        // Any casing of "Y" counts; the default is "N".
        boolean hasNewVersion = configProperties.getProperty("FUNDATION_NEW_VERSION2", "N").equalsIgnoreCase("Y") ? true : false;

        if(hasNewVersion)
        {
            webView.setBackgroundColor(Color.BLACK);
        }

        webView.getSettings().setBuiltInZoomControls(false);

        // True on every API level above 8.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        webView.setScrollContainer(false);
        webView.setWebChromeClient(new ProgressWebChromeClient());
        webView.setWebViewClient(new PageFinishedWebViewClient());
        // Page script reaches JsBridge as window.external.notify(...).
        webView.addJavascriptInterface(new JsBridge(), "external");
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Restores the action bar that this fragment hid.
        getActionBar().show();
    }

    final class JsBridge
    {
        @JavascriptInterface
        public void notify(final String command)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    String extractedCommand = null;

                    // The prefix test ignores case, and the text after the first "=" is taken.
                    // "fun=back;" gives "back;", which matches. With no "=", indexOf returns -1,
                    // so the whole command is kept.
                    if (command.toUpperCase().startsWith("FUN"))
                    {
                        int posEqual = command.indexOf("=");
                        extractedCommand = command.substring((posEqual + 1), command.length());
                    }

                    if (extractedCommand != null)
                    {
                        if (extractedCommand.equalsIgnoreCase("BACK;") )
                        {
                            Bundle functionCommand = new Bundle();
                            functionCommand.putString("FunctionType", "EventManager");
                            functionCommand.putString("FunctionEvent", "Menu");
                            host.doFunctionEvent(functionCommand);
                        }
                        else
                        {
                            Log.e("FundationInfoFrame", "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT [" + command + "]");
                        }
                    }
                    else
                    {
                        Log.e("FundationInfoFrame", "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT [" + command + "]");
                    }
                }
            });
        }
    }

    class PageFinishedWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Hides the bar on page finish in case progress never reported 100.
            if(progressBar.isShown())
            {
                progressBar.setVisibility(View.INVISIBLE);
            }

            super.onPageFinished(view, url);
        }
    }

    class ProgressWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Shows the bar while progress is below 100 and hides it at 100; isShown prevents
            // redundant visibility changes.
            if (!progressBar.isShown() && newProgress < 100)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else if (progressBar.isShown() && newProgress == 100)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }

            super.onProgressChanged(view, newProgress);
        }
    }
}
