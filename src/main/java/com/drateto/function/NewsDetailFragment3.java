/*
 * Shows one news item as a title plus either plain text or HTML, under a custom action bar with
 * back and zoom buttons. onCreate reads the item from config and restores the saved zoom level.
 * onCreateView builds the action bar and a black root view, then calls addNewsContent to fill it.
 * The zoom listener resizes title and body and saves the level under NEWS_FONT_SIZE, as onStop
 * does again. In HTML mode NewsWebViewClient screens link taps, asking the user to confirm a
 * charge before following links that lack the free; marker while the login state is nonzero.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.loginflow.LoginChecker;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

public class NewsDetailFragment3 extends BaseFragment{

	private String functionName;
	private String newsContent;
	private String detailTitle;

	private int fontSize;
	private int baseFontSize;
	private WebView contentWebView;
	private String contentType;
	/**
	 * Set only by OK in the charge dialog; it lets the next link check skip the dialog, and every
	 * check that shows no dialog resets it to false.
	 */
	private boolean chargeConfirmed;
	
	private View rootView = null;
	private View actionBarView = null;

	/**
	 * The buttons keep this between -3 and 5, so fontSize = 18 + 4 × zoomLevel runs from 6 to 38;
	 * level 2 gives 26. A level restored from preferences is not held to that range.
	 */
	private int zoomLevel = 0;
	private int zoomStep = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.getTextProperties(activity);
		configProperties = PropertyLoader.getConfigProperties(activity);
		functionName = config.getString("functionName");
		newsContent = config.getString("newsContent");
		detailTitle = config.getString("detailTitle");
		contentType = config.getString("contentType");

		config.getBoolean("isTitle");

		baseFontSize = 18;
		fontSize = 18;

		// 取得字型大小設定值
		String fontSizeResult = PreferenceStore.getString(activity, "NEWS_FONT_SIZE");
		if (fontSizeResult != null) {
			// parseInt throws NumberFormatException on a non-numeric stored string; a stored "-2"
			// gives 18 + (-2 × 4) = 10.
			zoomLevel = Integer.parseInt(fontSizeResult);
			fontSize = baseFontSize + (zoomLevel * zoomStep);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View btnLeft;
		TextView actionbarTitle;

		// buildNumber 3 picks the two-button layout with a back drawable and a white title; any
		// other value picks the zoom-style layout with a text BACK button. In both, the zoom
		// buttons carry the tags btnSmall and btnBig, which zoomClickListener uses to tell them
		// apart.
		if (GlobalConfig.buildNumber == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_two_button, container, false);
			btnLeft = actionBarView.findViewById(IdRes.left);
			btnLeft.setBackgroundResource(DrawableRes.btn_back_2);
			actionbarTitle = (TextView) actionBarView.findViewById(IdRes.text);

			Button btnRightSmall = (Button) actionBarView.findViewById(IdRes.button_left);
			Button btnRightBig = (Button) actionBarView.findViewById(IdRes.button_right);
			btnRightSmall.setTag("btnSmall");
			btnRightSmall.setText(StringIds.BtnZoomDown);
			btnRightBig.setTag("btnBig");
			btnRightBig.setText(StringIds.BtnZoomUp);
			btnRightSmall.setOnClickListener(zoomClickListener);
			btnRightBig.setOnClickListener(zoomClickListener);

			actionbarTitle.setTextColor(Color.WHITE);
			actionbarTitle.setText(functionName);
		} else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_zoom, container, false);
			btnLeft = actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) btnLeft).setText(textProperties.getProperty("BACK", ""));
			DratetoTextView actionbarTitle_New = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
			DratetoActionBarButton btnRightSmall = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_left);
			DratetoActionBarButton btnRightBig = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_zoom_right);

			btnRightSmall.setTag("btnSmall");
			btnRightSmall.setText(activity.getResources().getString(StringIds.BtnZoomDown));

			btnRightBig.setTag("btnBig");
			btnRightBig.setText(activity.getResources().getString(StringIds.BtnZoomUp));

			btnRightSmall.setOnClickListener(zoomClickListener);
			btnRightBig.setOnClickListener(zoomClickListener);
			actionbarTitle_New.setText(functionName);
			actionbarTitle_New.setTextSize(ViewUtil.scaleTextSize(activity, 20));
			actionbarTitle_New.setGravity(Gravity.CENTER);

			actionbarTitle_New.setTextSize(ViewUtil.scaleTextSize(activity, 20));
			actionbarTitle_New.setGravity(Gravity.CENTER);
		}

		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// 16: show the custom view in the action bar
		getActionBar().setDisplayOptions(16);

		getActionBar().setCustomView(actionBarView);

		// rootView must be set before addNewsContent runs, because that method adds the news
		// layout into it.
		rootView = inflater.inflate(LayoutIds.activity_empty, container, false);
		rootView.setBackgroundColor(Color.BLACK);
		addNewsContent();
		return rootView;
	}

	/**
	 * Created by a field initializer, so it is non-null when onCreateView attaches it. It finds
	 * title and body through the activity, not rootView, so those views must already be in the
	 * activity's hierarchy.
	 */
	private View.OnClickListener zoomClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String type = (String) v.getTag();
			if (type.equals("btnBig")) {
				// Growth stops at level 5, where 5 + 1 < 6 fails; each change is saved at once,
				// not only in onStop.
				if (zoomLevel + 1 < 6) {
					zoomLevel++;
					fontSize = baseFontSize + (zoomLevel * zoomStep);
					TextView title = (TextView) activity.findViewById(IdRes.news_details_title);
					TextView content = (TextView) activity.findViewById(IdRes.news_details_content);			
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					PreferenceStore.putString(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
				}
			} else if (type.equals("btnSmall")) {
				// Shrinking stops at level -3, where -3 - 1 > -4 fails, keeping the size at 6 or
				// more.
				if (zoomLevel - 1 > -4) {
					zoomLevel--;
					fontSize = baseFontSize + (zoomLevel * zoomStep);
					TextView title = (TextView) activity.findViewById(IdRes.news_details_title);
					TextView content = (TextView) activity.findViewById(IdRes.news_details_content);			
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					PreferenceStore.putString(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
				}
			} else {
				Log.e("L_MB_MTK_Content", "onClick->tag Error!");
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		PreferenceStore.putString(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
	}

	private class NewsWebViewClient extends WebViewClient {
		/**
		 * Returns what follows the first free;, so abcfree;page.html becomes page.html; untagged
		 * input comes back unchanged.
		 */
		private String stripFreeTag(String rawUrl) {
			if (true == hasFreeTag(rawUrl))
				return rawUrl.substring(rawUrl.indexOf("free;") + 5);
			else
				return rawUrl;
		}

		/**
		 * Needs more than 5 characters, so free; by itself does not count as tagged.
		 */
		private boolean hasFreeTag(String rawUrl) {
			boolean result = false;

			if (rawUrl.length() > 5 && rawUrl.indexOf("free;") > -1)
				result = true;

			return result;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			boolean shouldChargeHint = false;

			// A link over 5 characters without free; prompts only when getLoginState() is not 0
			// and no confirmation is pending.
			if (url.length() > 5 && url.indexOf("free;") < 0)
				if (LoginChecker.getLoginState() != 0
						&& chargeConfirmed == false)
				shouldChargeHint = true;

			// should show hint of charge
			if (shouldChargeHint == true) {
				DialogHelper.createAlertDialog(activity,
						android.R.drawable.ic_dialog_alert,
						textProperties.getProperty("MSG_NOTIFICATION"),
						textProperties.getProperty("TO_SAY_CHARGE"),
						textProperties.getProperty("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								chargeConfirmed = true;
								view.loadUrl(stripFreeTag(url));
							}
						},textProperties.getProperty("CANCEL"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
				// True stops the WebView from following the link; only the OK handler loads it,
				// and Cancel leaves the page as it is.
				return true;
			} else {
				// The tagged link is loaded with its marker removed, and true keeps the WebView
				// from also loading the raw tagged text.
				if (true == hasFreeTag(url)) {
					view.loadUrl(stripFreeTag(url));
					chargeConfirmed = false;
					return true;
				}
			}

			chargeConfirmed = false;
			return false;
		}
	}

	public void addNewsContent() {

		// Inflated with a null parent, so the layout's root layout attributes are ignored and the
		// MATCH_PARENT params given to addView size it instead.
		View content = activity.getLayoutInflater().inflate(LayoutIds.news_details, null);

		TextView title = (TextView)content.findViewById(IdRes.news_details_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		title.setText(detailTitle);

		TextView body = (TextView)content.findViewById(IdRes.news_details_content);
		body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		contentWebView = (WebView) content.findViewById(IdRes.news_detail_html);

		// Only contentType W shows the HTML view; null or anything else shows newsContent as plain
		// text. Zoom resizes the title and body TextViews, never the HTML.
		if (contentType != null && contentType.equals("W")) {
			contentWebView.setVisibility(View.VISIBLE);
			contentWebView.setWebViewClient(new NewsWebViewClient());
			contentWebView.getSettings().setJavaScriptEnabled(true);
			contentWebView.getSettings().setBuiltInZoomControls(true);
			// Build.VERSION.SDK is a string, so it is parsed first; wide viewport applies from API
			// 9 up.
			if (Integer.parseInt(Build.VERSION.SDK) > 8)
				contentWebView.getSettings().setUseWideViewPort(true);
			contentWebView.requestFocus();
			contentWebView.loadDataWithBaseURL("about:blank", newsContent, "text/html", "utf-8", null);
		} else {
			View scrollView = content.findViewById(IdRes.news_details_scroll);
			scrollView.setVisibility(View.VISIBLE);
			body.setText(newsContent);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		((ViewGroup)rootView).addView(content, params);
	}
}
