package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.function.InvestAddProductBase;
import com.drateto.widget.StockActionDialog;
import com.drateto.widget.dialog.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShowWebView extends BaseFragment {
	/**
	 * contentWebView (id 100) shows the configured page and urlWebView (id 101) shows pages opened
	 * from it; both stay null when webviewrul is empty, which is why handleBack checks them for
	 * null.
	 */
	private WebView contentWebView, urlWebView;
	private String baseUrl;
	private View contentView;
	/**
	 * handleLocalCommand maps the text before "(" onto these names with valueOf, so a command must
	 * match one exactly, including the "$"; $SO, $SY, $FO, $GO and $EO have no case below and are
	 * consumed with no action.
	 */
	enum StrList {
		$SO, $SY, $FO, $GO, $EO, $STOCK, $UPPAGE, $INFO, $URL
	};

	private RequestBuilder rb;
	private PublishTelegram pt;

	/**
	 * Read from the config keys "webviewrul" and "webviewtitle"; webUrl holds either an address or
	 * raw HTML markup, depending on "webviewonlyrul".
	 */
	private String webUrl, webTitle;
	private TextView titleView;
	private float scale;
	
	/**
	 * Returning true means the fragment handled the link and the WebView does not navigate;
	 * returning false lets the WebView load it itself.
	 */
	private class TelUrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A "tel:" anything in the URL opens the dialer for the user to confirm. Everything after
			// the first "tel:" (4 characters) is taken as the number.
			if (url.indexOf("tel:") > -1) {
				String telNumber = url.substring(url.indexOf("tel:") + 4).trim();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
				activity.startActivity(intent);				
				return true;
			} else if (url.indexOf("file://") == 0) {
				// Local links carry $-commands relative to the base URL
				return handleLocalCommand(url.replace(baseUrl, ""), view);
			}else{
				return false;
			}
			
		}
	}

	/**
	 * Used by urlWebView so that every link loads inside that view, with no tel: or command
	 * handling.
	 */
	private class PlainWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;			
		}
	}

	/**
	 * Shared by both WebViews; a load shows the host's progress indicator until it reports 100.
	 */
	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {			
			if (newProgress < 100) {
				host.showProgress();
			} else if (newProgress >= 100) {				
				host.dismissProgress();				
			}

			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseUrl = "file:///data/data/" + activity.getPackageName() + "/files/";
		textProperties = PropertyLoader.getTextProperties(activity);
		// The "" default selects the fixed no-data message branch in onCreateView.
		webUrl = config.getString("webviewrul", "");
		webTitle = config.getString("webviewtitle");
		rb = RequestBuilder.getInstance();
		pt = PublishTelegram.getInstance();


		DisplayMetrics metrics = new DisplayMetrics ();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen height in inches divided by 3: 1920 px at density 3 is 1920 / 480 = 4 inches,
		// giving a scale of about 1.33 for the stock dialog.
		scale = (metrics.heightPixels / (metrics.density * 160f)) / 3.0f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_show_webview, container, false);
		contentView = view.findViewById(IdRes.layoutBody);

		View actionBar = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		// The first inflation is discarded when buildNumber is 3; both layouts must carry views
		// tagged Text, BtnLeft and BtnRight.
		if (GlobalConfig.buildNumber == 3) {
			actionBar = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
		}

		titleView = (TextView) actionBar.findViewWithTag("Text"); 
		titleView.setText(webTitle);
		Button button = (Button)actionBar.findViewWithTag("BtnLeft");
		button.setText(textProperties.getProperty("BACK", ""));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes straight to the activity's back handling, skipping the WebView history walk
				// in handleBack.
				activity.onBackPressed();
			}
		});
		
		button = (Button)actionBar.findViewWithTag("BtnRight");		
		button.setVisibility(View.INVISIBLE);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBar);

		if (!webUrl.equals("")) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// Both WebViews share these params; the gone one takes no space, so the visible one
			// fills the body.
			p.weight = 1;
			contentWebView = new WebView(activity);
			contentWebView.getSettings().setJavaScriptEnabled(true);
			contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			contentWebView.setWebViewClient(new TelUrlWebViewClient());
			contentWebView.setWebChromeClient(new ProgressWebChromeClient());
			contentWebView.setVerticalScrollBarEnabled(false);
			contentWebView.requestFocus();
			// loadPage and the dialog listeners find the views through these ids to swap
			// visibility.
			contentWebView.setId(100);
			// When true, webUrl is an address; postData is sent as a UTF-8 POST body with the
			// marker removed.
			if(config.getBoolean("webviewonlyrul")){
				// the account pages' POST body (postData; AccountsFragment marks it "@POSTDATA@")
				if (config.containsKey("postData"))
					contentWebView.postUrl(webUrl, config.getString("postData").replace("@POSTDATA@", "").getBytes(java.nio.charset.StandardCharsets.UTF_8));
				else
				contentWebView.loadUrl(webUrl);
			}
			else{
				contentWebView.loadDataWithBaseURL(baseUrl, webUrl, "text/html", "utf-8", "root");
			}
			((LinearLayout) contentView.findViewById(IdRes.layoutBody)).addView(contentWebView, p);

			urlWebView = new WebView(activity);
			urlWebView.getSettings().setJavaScriptEnabled(true);
			urlWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			urlWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			urlWebView.setWebViewClient(new PlainWebViewClient());
			urlWebView.setWebChromeClient(new ProgressWebChromeClient());
			urlWebView.setVerticalScrollBarEnabled(false);
			urlWebView.requestFocus();
			urlWebView.setId(101);
			// Stays hidden until loadPage or a $URL command shows it.
			urlWebView.setVisibility(View.GONE);
			((LinearLayout) contentView.findViewById(IdRes.layoutBody)).addView(urlWebView, p);
			
		} else {			
			TextView tw = new TextView(activity);
			tw.setText("查無資料!!");
			tw.setTextSize(ViewUtil.scaleSize(activity, 16));
			tw.setGravity(Gravity.CENTER_VERTICAL);
			tw.setPadding(0, (int) ViewUtil.scaleSize(activity, 20), 0, (int) ViewUtil.scaleSize(activity, 20));
			((LinearLayout) contentView.findViewById(IdRes.layoutBody)).addView(tw);
		}
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable in touch mode to receive the back key through the
		// listener below.
		getView().setFocusableInTouchMode(true);
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and up events of back are consumed, so handleBack runs once per
				// press, on release.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						handleBack();
					}
					return true;
				}

				return false;
			}
		});
	}

	private void loadPage(final String url) {
		String tmpUrl = url;
		boolean isFree = false;
		if (tmpUrl.length() > 5 && tmpUrl.indexOf("free;") > -1) {
			tmpUrl = tmpUrl.substring(tmpUrl.indexOf("free;") + 5);
			isFree = true;
		}

		int loginLv = LoginChecker.getLoginLevel();

		// Free pages, login levels 0 and 5, and Wi-Fi connections load at once; otherwise the
		// charge warning is shown and only OK loads the page.
		if (isFree || loginLv == 0 || loginLv == 5 || isWifiConnected()) {
			contentView.findViewById(100).setVisibility(View.GONE);
			contentView.findViewById(101).setVisibility(View.VISIBLE);
			urlWebView.loadUrl(tmpUrl);
		} else {
			// A final copy, since the anonymous listener must capture the stripped address.
			final String pageUrl = tmpUrl;
			DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert, textProperties.getProperty("MSG_NOTIFICATION"),
					textProperties.getProperty("TO_SAY_CHARGE"), textProperties.getProperty("OK"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							contentView.findViewById(100).setVisibility(View.GONE);
							contentView.findViewById(101).setVisibility(View.VISIBLE);
							urlWebView.loadUrl(pageUrl);
						}
					}, textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, true).show();
		}
	}

	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		// With no active network, info is null and the result is false.
		return info != null && ConnectivityManager.TYPE_WIFI == info.getType();
	}

	/**
	 * A command must start with "$" and have a ")" after its first "(": "$INFO(Title,Body)" gives
	 * name "$INFO" and params ["Title", "Body"]; lastIndexOf keeps inner ")" in the args, and the
	 * split limit of 50 keeps trailing empty params. Anything else returns false, so the WebView
	 * loads the URL itself.
	 */
	private boolean handleLocalCommand(final String command, WebView view) {
		if (command.length() > 0 && command.charAt(0) == '$' && command.indexOf("(") > -1
				&& command.lastIndexOf(")") > command.indexOf("(")) {
			String fuc = command.substring(0, command.indexOf("("));
			String params[] = command.substring(command.indexOf("(") + 1, command.lastIndexOf(")")).split(",", 50);
			int result = 0;
			// A name outside StrList makes valueOf throw IllegalArgumentException.
			switch (StrList.valueOf(fuc)) {
			case $STOCK:
				// Each path closes the progress indicator again: onTimeout, the end of onResponse,
				// or a negative send result below.
				host.showProgress();
				
				result = pt.send("S", rb.buildQuery(params[0]), new TelegramCallback() {
					
					@Override
					public void onTimeout() {
						ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.dismissProgress();
					}
					
					@Override
					public void onResponse(final TelegramResponse response) {
						// Success needs both codes to be 0; otherwise the response's message is
						// shown.
						if (response.resultCode == 0 && response.statusCode == 0) {
							ArrayList<STKItem> item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
							final STKItem i;
							
							if (item == null || item.size() == 0) {
								i = null;
							} else {
								i = (STKItem)item.get(0);
							}
							// Only the first parsed item is used, and it needs a name and a type
							// and no error.
							if (i != null && i.error == null && i.name != null && i.type != null) {
								// The dialog is built on the main thread through runOnUiThread.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										StockActionDialog v = new StockActionDialog(
												activity, new String[] { i.code, i.marketType, i.name }, false);
										v.setScale(scale);
										StockActionMenu am = new StockActionMenu(activity, host);
										am.attach(v, i.marketType, i.code, i.name);
										v.show();
									}
								});
							} else {
								if (i != null && i.error != null) {
									ToastUtil.show(activity, i.error);
								} else {
									ToastUtil.show(activity, textProperties.getProperty("ERROR_ITEM"));
								}
							}
						} else {
							ToastUtil.show(activity, response.message);
						}
						
						host.dismissProgress();
					}
				});
				
				// A negative send result is turned into text with getResourceText.
				if (result < 0) {
					ToastUtil.show(activity, getResourceText(result));
					host.dismissProgress();
				}
				
				break;
			case $UPPAGE:
				// view is the WebView that raised the link, so this steps back in its own history.
				if (view.canGoBack()) {
					view.goBack();
				}
				break;
			case $INFO:
				// Expects at least two params: the title, then the message.
				Bundle b = new Bundle();
				b.putString("title", params[0]);
				b.putString("message", params[1]);
				DialogHelper.createInfoDialog(activity, b, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

				break;
			// Expects four params: [0] "Y" to open a separate function, [1] a title mode, [2] a
			// URL-encoded title, [3] the target address.
			case $URL:
	            String dName = null;
	            try {
	               // Example: "A%20B" decodes to "A B"; on an encoding error dName falls back to
	               // "".
	               dName = URLDecoder.decode(params[2], "UTF-8");
	            } catch (UnsupportedEncodingException e) {
	               e.printStackTrace();
	            }
	            
	            if(dName == null)
	               dName = "";
	            // Asks the host to run the ShowWebUrl event with the title and address under the
	            // same keys onAttach reads, behind the same gate as loadPage.
	            if(true == params[0].equalsIgnoreCase("Y")){
					String webInfo[] = {params[3], dName};
					boolean isFree = false;
					String tmpUrl = params[3];
					if (tmpUrl.length() > 5 && tmpUrl.indexOf("free;") > -1) {
						tmpUrl = tmpUrl.substring(tmpUrl.indexOf("free;") + 5);
						isFree = true;
					}
					int loginLv = LoginChecker.getLoginLevel();
					if (isFree || loginLv == 0 || loginLv == 5 || isWifiConnected()) {						
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "ShowWebUrl");
						Bundle temp = new Bundle();
						temp.putString("webviewtitle", webInfo[1]);
						temp.putString("webviewrul", webInfo[0]);
						data.putBundle("Config", temp);
						host.doFunctionEvent(data);
					} else {
						DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert, textProperties
								.getProperty("MSG_NOTIFICATION"), textProperties.getProperty("TO_SAY_CHARGE"), textProperties.getProperty("OK"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Bundle data = new Bundle();
										data.putString("FunctionType", "EventManager");
										data.putString("FunctionEvent", "ShowWebUrl");
										Bundle temp = new Bundle();
										temp.putString("webviewtitle", webInfo[1]);
										temp.putString("webviewrul", webInfo[0]);
										data.putBundle("Config", temp);
										host.doFunctionEvent(data);
									}
								}, textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, true).show();
					}
	            }else{	            	  
	               // Only title modes "2" and "3" replace the action bar title; the page opens in
	               // urlWebView through loadPage.
	               if(true == params[1].equalsIgnoreCase("2") || true == params[1].equalsIgnoreCase("3"))
	            	   titleView.setText(dName);
	               
	               loadPage(params[3]);
	            }
				
				break;
			}

			return true;
		} else {
			return false;
		}
	}	
	
	private void handleBack() {
		// When urlWebView has no history left, the original page and title come back, since a $URL
		// command may have changed the title.
		if (urlWebView != null && urlWebView.getVisibility() == View.VISIBLE) {			
			if (true == urlWebView.canGoBack()) {
				urlWebView.goBack();
			} else {
				titleView.setText(webTitle);
				urlWebView.setVisibility(View.GONE);
				contentWebView.setVisibility(View.VISIBLE);
				
			}
		} else if (contentWebView != null && contentWebView.canGoBack()) {
			contentWebView.goBack();
		} else {
			activity.onBackPressed();
		}
	}
}
