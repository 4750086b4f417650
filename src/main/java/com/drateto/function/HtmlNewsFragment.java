/*
 * Shows a function page as HTML in a web view, filling a cached template with quote values and
 * turning link taps into app actions. saveStockInfo parses key=value lines into params, and
 * getCachedFile substitutes those params into a template file and wraps it with CSS. loadWebPage
 * then renders the result. When a link is tapped, PageWebViewClient saves the scroll position and
 * handles the link itself. PageChromeClient then schedules scrollHandler to restore that position
 * once the next page load reaches 100 percent.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.DratetoWebView;

import com.drateto.network.TelegramEvent;

import java.net.URLDecoder;
import java.util.ArrayList;

public class HtmlNewsFragment extends WebFunctionFragment{
	private DratetoWebView webView;
	/**
	 * Set when a link is intercepted, and cleared once the saved offsets have been restored.
	 */
	private boolean pendingScroll = false;
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Restores the saved offsets on the thread whose looper this handler is bound to. It then
	 * resets them to zero, so a stale position is not reused.
	 */
	private Handler scrollHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			pendingScroll = false;
			webView.scrollTo(scrollX, scrollY);
			scrollX = 0;
			scrollY = 0;
			return true;
		}
	});

	@Override
	public void reloadOnStart(Bundle config) {
		super.reloadOnStart(config);

		// In the composite layout with build number 0, the action bar is hidden entirely.
		if(GlobalConfig.buildNumber == 0 && composite){
			getActionBar().hide();
		}
		
	}
	
	@Override
	protected void loadWebPage(String page){
		// Renders the HTML string against the base URL, so relative links and resources resolve,
		// and then hides the progress shown for the request.
		webView.loadDataWithBaseURL(getBaseUrl(), page, "text/html", "utf-8", null);
		host.dismissProgress();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before the superclass call, which may read it while building its own state.
		pendingListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		setAutoRefresh(true);

		View actionBar;
		Button btnBack;
		TextView title;
		
		// Build 3 uses a different action bar layout whose parts are found by id. Other builds
		// find them by tag and hide the right button.
		if(GlobalConfig.buildNumber == 3){
			
			actionBar = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
			
			btnBack = ((Button)actionBar.findViewById(IdRes.left));
			btnBack.setBackgroundResource(DrawableRes.btn_back_2);
			
			title = (TextView)actionBar.findViewById(IdRes.text);
			
		}else{
			
			actionBar = inflater.inflate(LayoutIds.actionbar_normal, container, false);
			
			btnBack = ((Button)actionBar.findViewWithTag("BtnLeft"));
			btnBack.setText(textProperties.getProperty("BACK",""));
			btnBack.setContentDescription("返回");
			
			if(GlobalConfig.buildNumber == 0)
				btnBack.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
			
			((Button)actionBar.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
			title = (TextView) actionBar.findViewWithTag("Text");
		}
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back pops this fragment off the back stack instead of delegating to the
				// activity.
				getFragmentManager().popBackStack();
			}
		});
		
		title.setTextColor(Color.WHITE);
		title.setText(functionName);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBar);
		
		RelativeLayout layout = (RelativeLayout)activity.getLayoutInflater().inflate(LayoutIds.web_after_layout, null);
		layout.setBackgroundColor(Color.BLACK);
		
		LinearLayout p = (LinearLayout)layout.findViewById(IdRes.web_after_webview_layout);
		webView = new DratetoWebView(activity);
		webView.setBackgroundColor(Color.BLACK);
		// For SDK 17 and above, the web view is switched to software rendering.
		if(DeviceInfo.sdkVersion >= 17)
		{
			webView.setLayerType(DratetoWebView.LAYER_TYPE_SOFTWARE, null);
		}
		// The flag value "1" enables zoom controls and both scrollbars. Any other value disables
		// all three.
		if (GlobalConfig.resourceUrl.equals("1")) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
		} else {
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		}
		
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new PageChromeClient());
		p.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// If page content is already available when the view is created, it is shown immediately
		// with the same base URL as loadWebPage.
		if (lstPath != null) {
			webView.loadDataWithBaseURL(getBaseUrl(), lstPath, "text/html",  "utf-8", null);
		}
		return layout;
	}
	
	// Replaces every key enclosed by 0x1F separators with its value from params
	@Override
	protected String getCachedFile(String path)
	{
		byte[] datas = PropertyLoader.loadFile(activity, path);
		if(datas == null)
			return null;
		StringBuffer result = new StringBuffer();
		char waterMark = 31;
		String data = new String(datas);
		// Every '#' is removed from the template before substitution.
		data = data.replaceAll("#", "");
		
		String[] items = new String[2];
		int start = 0;
		int end = data.indexOf(waterMark, start);
		
		// Each pass copies the text before a separator, then looks for the closing separator of
		// the name that follows. For example, with params price=12, the text a␟price␟b becomes
		// "a12b", and a name missing from params becomes an empty string.
		while(end != -1)
		{
			int nameStart = end + 1;
			int nameEnd = data.indexOf(waterMark, nameStart);
			
			if(nameEnd != -1)
			{
				items[0] = data.substring(start, end);
				items[1] = data.substring(nameStart, nameEnd);
				
				if(params.containsKey(items[1]))
					items[1] = params.get(items[1]).toString();
				else
					items[1] = "";
				
				result.append(items[0]);
				// Percent signs inside substituted values become full-width percent signs, while
				// template text is left unchanged.
				result.append(items[1].replaceAll("%", "％"));
				start = nameEnd + 1;
				end = data.indexOf(waterMark, start);
			}
			else
			{
				items[0] = data.substring(start, end);
				items[1] = data.substring(nameStart);
				result.append(items[0]);
				result.append(items[1]);
				start = data.length();
				end = data.indexOf(waterMark, start);
			}
		}
		
		if(start < data.length())
			result.append(data.substring(start));
		
		byte[] stream = PropertyLoader.loadFile(activity, "CSS.lst");
		String css = "";
		
		if(stream != null)
			css = new String(stream);
		
		// Prepends "<html>" and the CSS file's contents (empty if that file is missing), and
		// appends closing body and html tags. No opening body tag is added here.
		return new StringBuffer().append("<html>").append(css).append(result.toString())
				.append("</body></html>").toString();
	}
	
	@Override
	protected void saveStockInfo(String info){
		String[] temp = info.split(String.valueOf('\n'));
		
		for(int i = 0; i < temp.length; i ++){
			// If a line contains the character with code 0, everything up to and including its
			// last occurrence is dropped.
			if(temp[i].lastIndexOf(0) != -1){
				temp[i] = temp[i].substring(temp[i].lastIndexOf(0) + 1);
			}
			
			// The line is split only at the first '=', so values may contain '='. For example,
			// "price=12" stores price→"12", "vol=" stores vol→"--", and a line with no '=' maps
			// the whole line to "--".
			String[] token = temp[i].trim().split("=", 2);
			
			if(token.length < 2){
				params.put(token[0], "--");
				continue;
			}
			
			if(token[1].equals(""))
				token[1] = "--";
			
			params.put(token[0], token[1]);
		}
		
		// When at least one line was parsed, the key "info" is overwritten with the push token,
		// replacing any "info" line from the input.
		if(temp.length > 0){
			params.put("info", GlobalConfig.pushToken);
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onQuoteUpdate(TelegramEvent e) {
		// Status 0 requests the function data again for the same stock and function. Any other
		// status just hides the progress indicator.
		switch (e.status) {
		case 0:
			requestFunctionData(stockId, functionType, functionId);
			break;
		default:
			host.dismissProgress();
			break;
		}
	}
	
	private class PageWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every tap saves the current scroll position, and every branch returns true, so the
			// web view never navigates by itself.
			pendingScroll = true;
			scrollX = webView.getScrollX();
			scrollY = webView.getScrollY();
			int telIndex = url.indexOf("tel:");
			
			if(telIndex > -1)
			{
				// Dials the text after "tel:", wherever it appears in the URL.
				String number = url.substring(telIndex + 4).trim();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
				return true;
			}
			
			// Uses the last path segment as comma-separated fields: the first field selects the
			// action, and the second carries the data.
			String subUrl = url.substring(url.lastIndexOf("/") + 1);
			String[] temp = subUrl.split(",");
			// Code "02" opens stock detail for a single item, with market "02" and the code from
			// the second field.
			if (temp[0].equals("02"))
			{
				host.showProgress();
				Bundle result = new Bundle();
				result.putString("FunctionType", "EventManager");
				result.putString("FunctionEvent", "StockDetail");
				
				Bundle config = new Bundle();
				ArrayList<STKItem> items = new ArrayList<STKItem>();
				STKItem item = new STKItem();
				item.marketType = temp[0];
				item.code = temp[1];
				items.add(item);
				config.putParcelableArrayList("ItemSet", items);
				config.putInt("ItemPosition", 0);
				result.putBundle("Config", config);
				host.doFunctionEvent(result);
				
				return true;
			}
			if(temp[0].equals("01"))
			{
				host.showProgress();
				Bundle result = new Bundle();
				result.putString("FunctionType", "EventManager");
				result.putString("FunctionEvent", "FinanceListManager");
				
				Bundle config = new Bundle();
				
				
				// The first four characters go to tmp1, and the URL-decoded remainder goes to
				// tmp2. For example, "ABCD%20x" gives tmp1 "ABCD" and tmp2 " x".
				config.putString("tmp1", temp[1].substring(0, 4));
				config.putString("tmp2", URLDecoder.decode(temp[1].substring(4)));
				
				result.putBundle("Config", config);
				host.doFunctionEvent(result);
				host.dismissProgress();
				
				return true;
			}
			
			host.dismissProgress();
			return true;
		}
	}
	
	private class PageChromeClient extends WebChromeClient{
		
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			
			// The scroll is restored 100 ms after the load completes, and only if a tapped link
			// set pendingScroll.
			if(newProgress >= 100){
				if(pendingScroll)
				{
					scrollHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		}
	}
}
