package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoWebView;

public class WebPageFragment extends BaseFragment implements DratetoWebView.WebViewCallback {
	private String url;
	private String title;
	/**
	 * Set by OK in a link's charge dialog and cleared after the next URL goes through the
	 * non-dialog path, so one acceptance covers one navigation.
	 */
	private boolean chargeAccepted;
	private DratetoWebView webView;
	/**
	 * True when the configured URL carried the marker, which skips the opening dialog.
	 */
	private boolean freeAccess;

	private void goBackOrClose() {
		// Web history is used up first; only with no page to return to does back leave the
		// fragment.
		if (true == this.webView.canGoBack()) {
			this.webView.goBack();
		}
		else {
			if (FlowManager.getInstance().isState(3)) {
				FlowManager.getInstance().setState(1);
			}

			this.activity.onBackPressed();
		}
	}

	private class PageWebViewClient extends WebViewClient {
		private boolean hasFreePrefix(String loadUrl) {
			// Matches the marker anywhere in a URL longer than five characters.
			return loadUrl.length() > 5 && loadUrl.indexOf("free;") > -1;
		}

		private String stripFreePrefix(String loadUrl) {
			String freeUrl = loadUrl;
			if (true == hasFreePrefix(loadUrl)) {
				// Keeps what follows the first marker, e.g. "xyfree;abc" becomes "abc".
				freeUrl = loadUrl.substring(loadUrl.indexOf("free;") + 5);
			}
			return freeUrl;
		}

		/**
		 * Always returns true, so the WebView never loads on its own and any in-place load goes
		 * through view.loadUrl.
		 */
		private boolean handleUrl(WebView view, String url) {
			if (url.startsWith("intent://")) {
				try {
					// A parse failure or a missing target activity is caught and only printed.
					Intent i = Intent.parseUri(url, 0);
					// web content may only start browsable activities chosen by the system
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setComponent(null);
					i.setSelector(null);
					getActivity().startActivity(i);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// Each handler runs only if the previous one did not take the URL.
				boolean result = DratetoWebView.openExternal(activity, url);
				if (result == false) {
					result = WebPageFragment.this.webView.handleCommand(url);
					if (result == false) {
						view.loadUrl(url);
					}
				}
			}

			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			DebugLog.print("SecuritiesWebView:MyClient.shouldOverrideUrlLoading() == " + url);
			// The dialog appears only when the URL is longer than five characters, has no marker,
			// the login type is neither 0 nor 5, and no acceptance is pending. Returning true
			// cancels this navigation until OK loads it.
			if (1 == (url.length() > 5 &&
					url.indexOf("free;") < 0 &&
					LoginChecker.getLoginType() != 0 &&
					LoginChecker.getLoginType() != 5 &&
					!chargeAccepted
					? 1 : 0)) {
				DialogHelper.Companion.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION"), textProperties.getProperty("TO_SAY_CHARGE"), textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chargeAccepted = true;
						view.loadUrl(stripFreePrefix(url));
					}
				}, textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, true).show();
				return true;
			}

			boolean result;
			if (true == hasFreePrefix(url)) {
				String freeUrl = stripFreePrefix(url);
				DebugLog.print("SecuritiesWebView open url == " + freeUrl);
				result = handleUrl(view, freeUrl);
			}
			else {
				result = handleUrl(view, url);
			}

			// Consumes the acceptance, so the next link without the marker asks again.
			chargeAccepted = false;

			return result;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Param carries the URL at index 0 and an optional title at index 1.
		String[] strings = config.getStringArray("Param");
		if (strings.length > 0) {
			this.url = strings[0];
		}

		if (strings.length > 1) {
			this.title = strings[1];
		}

		// The marker is removed from the stored URL and freeAccess is set, so onCreateView loads
		// without the dialog.
		if (this.url.length() > 5) {
			if (this.url.indexOf("free;") > -1) {
				this.url = this.url.substring(this.url.indexOf("free;") + 5);
				this.freeAccess = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fixed default title, replaced by the configured title when one is non-empty.
		String titleString = "訊息通知";
		getActionBar().show();
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		View view = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		getActionBar().setCustomView(view);

		if (null != this.title && this.title.length() > 0) {
			titleString = this.title;
		}

		((TextView) view.findViewWithTag("Text")).setText(titleString);
		((Button) view.findViewWithTag("BtnLeft")).setText(textProperties.getProperty("BACK"));

		// Build number 0 uses the transparent selector as the back button's background.
		if (0 == GlobalConfig.buildNumber) {
			((Button) view.findViewWithTag("BtnLeft")).setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		}

		((View) view.findViewWithTag("BtnLeft")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackOrClose();
			}
		});

		// INVISIBLE rather than GONE keeps the button's space, so the title stays in place.
		view.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

		this.webView = new DratetoWebView(this.activity);
		this.webView.setWebViewClient(new PageWebViewClient());

		new Build.VERSION();
		// The SDK string is parsed as an integer; levels above 8 enable the wide viewport.
		if (Integer.parseInt(Build.VERSION.SDK) > 8) {
			webView.getSettings().setUseWideViewPort(true);
		}

		this.webView.requestFocus();

		// OK loads the URL; cancel and dismissing the dialog both leave the screen the same way
		// goBackOrClose does.
		if (!this.freeAccess && LoginChecker.getLoginType() != 0 && LoginChecker.getLoginType() != 5) {
			DialogHelper.Companion.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert, this.textProperties.getProperty("MSG_NOTIFICATION"), this.textProperties.getProperty("TO_SAY_CHARGE"), this.textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					webView.loadUrl(url);
				}
			}, this.textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (FlowManager.getInstance().isState(3)) {
						FlowManager.getInstance().setState(1);
					}
					activity.onBackPressed();
					dialog.dismiss();
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (FlowManager.getInstance().isState(3)) {
						FlowManager.getInstance().setState(1);
					}
					activity.onBackPressed();
					dialog.dismiss();
				}
			}, true).show();
		}
		else {
			this.webView.loadUrl(this.url);
		}

		// The web view itself is the fragment's view; the inflated bar lives in the action bar.
		return this.webView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here, either as a history step or as leaving.
			this.goBackOrClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The DratetoWebView callbacks below take no action in this fragment.
	 */
	@Override
	public void onClose() {

	}

	@Override
	public void onForwardAccounts(DratetoWebView.ForwardAccountsFunctionId forwardAccountsFunctionId, Object object) {

	}

	@Override
	public void onOpenPage(String title, String url) {

	}
}
