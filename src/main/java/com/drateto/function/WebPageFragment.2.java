/*
 * Shows a web page under a custom action bar. I1 reads the URL, title and HTML from config, and Q1
 * builds a vertical layout with the action bar and a DratetoWebView. If the HTML string is
 * non-empty, loadHtml wraps it in any missing html and body tags and loads it from a file base
 * URL. Otherwise the URL is loaded. The back button and onKeyDown both clear
 * AppState.isWebViewOpen and call FunctionUtil.backToPrevious. The key listener set in h2 instead
 * steps back through the page history.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.widget.DratetoWebView;

public class WebPageFragment extends BaseFragment{
	private DratetoWebView webView;
	private String url;
	private String title;
	private String html;
	private TextView titleView;

	@Override
	public void I1(Activity activity) {
		super.I1(activity);

		// The config keys are read as spelled, including "webviewrul".
		url = config.getString("webviewrul");
		title = config.getString("webviewtitle");
		html = config.getString("webviewhtml");
	}

	@Override
	public View Q1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		View actionbar = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		// In build 3 the v3 layout replaces the one inflated first. Views are found by the tags
		// "Text", "BtnLeft" and "BtnRight", so both layouts must carry these tags.
		if (GlobalConfig.buildNumber == 3) {
			actionbar = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
		}
		titleView = (TextView) actionbar.findViewWithTag("Text");
		titleView.setText(title);

		Button btnLeft = (Button) actionbar.findViewWithTag("BtnLeft");
		btnLeft.setText(textProperties.getProperty("BACK", ""));
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.isWebViewOpen = false;
				FunctionUtil.backToPrevious(activity, host);
			}
		});

		Button btnRight = (Button) actionbar.findViewWithTag("BtnRight");
		// INVISIBLE keeps the right button's space in the bar, so the title stays in place.
		btnRight.setVisibility(View.INVISIBLE);

		getActionBar().z(true);
		getActionBar().A(false);
		getActionBar().u(null);
		getActionBar().v(actionbar);

		webView = new DratetoWebView(activity);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new PageChromeClient());

		// TextUtils.isEmpty is true for both null and "". In either case the URL is loaded
		// instead.
		if (!TextUtils.isEmpty(html)) {
			loadHtml(html);
		} else {
			webView.loadUrl(url);
		}

		LinearLayout.LayoutParams webLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the web view take all the height left in the vertical layout.
		webLayoutParams.weight = 1;
		rootLayout.addView(webView, webLayoutParams);

		return rootLayout;
	}

	@Override
	public void h2() {
		super.h2();

		q1().setFocusableInTouchMode(true);
		q1().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back goes one page back when history exists. The key is consumed either way, so
				// this listener never closes the screen.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();
					}

					return true;
				}

				return false;
			}
		});
	}

	private void loadHtml(String html) {
		if (html != null) {
			webView = new DratetoWebView(activity);
			webView.setWebViewClient(new PageWebViewClient());
			webView.setWebChromeClient(new PageChromeClient());
			StringBuffer buffer = new StringBuffer();
			boolean infloat = false;
			boolean isbody = false;
			// The tag checks are plain substring matches on the listed spellings only. For
			// example, "<p>Hi</p>" becomes "<html><body><p>Hi</p></body></html>".
			if (html.contains("<html>") || html.contains("<Html") || html.contains("<HTML>")) {
				infloat = false;
			} else {
				infloat = true;
				buffer.append("<html>");
			}


			if (html.contains("<body>") || html.contains("<Body") || html.contains("<BODY>")) {
				isbody = false;
			} else {
				isbody = true;
				buffer.append("<body>");
			}

			buffer.append(html);
			// Closing tags are added in reverse order of the opening tags, so they nest correctly.
			if (isbody) {
				buffer.append("</body>");
			}

			if (infloat) {
				buffer.append("</html>");
			}


			//以程式檔案目錄作為網頁的基底路徑
			String dataPath = activity.getFilesDir().getPath() + "/";
			// The content is read as UTF-8 text/html. Relative paths resolve under the app's files
			// directory, and the history URL is null.
			webView.loadDataWithBaseURL("file://" + dataPath, buffer.toString(), "text/html", "utf-8", null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen right away, without stepping through page history. Other keys go
		// to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				AppState.isWebViewOpen = false;
				FunctionUtil.backToPrevious(activity, host);
				return true;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets this WebView load every navigated URL itself rather than
			// handing it to another app.
			return false;
		}

	}

	private class PageChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
}
