/*
 * Shows a precautions page: a bundled text file converted to HTML in a web view, with Back and
 * Read-and-Agree buttons. Both buttons and the hardware back key post message 1 to messageHandler.
 * That handler asks the user to confirm a restart; on confirm it sends a RestartProgram event to
 * the host, and on cancel it leaves the page open.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.widget.DratetoWebView;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;

public class PrecautionsFragment extends BaseFragment {
	private View precautionsView = null;
	
	/**
	 * Text and config properties are loaded here, before onCreateView reads textProperties for
	 * every label.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.textProperties = PropertyLoader.loadTextProperties(activity);
		this.configProperties = PropertyLoader.loadConfigProperties(activity);
		config.getString("functionName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActionBar().setDisplayShowCustomEnabled(true);
    	getActionBar().setDisplayShowHomeEnabled(false);
    	getActionBar().setBackgroundDrawable(null);
    	View customView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
    	customView.setBackgroundResource(DrawableRes.background_black);
    	TextView textTitle = (TextView)customView.findViewWithTag("Text");
    	// Falls back to a built-in title when RULE_CONFIRM_TITLE is missing. The side buttons of
    	// the shared action bar layout are hidden so the bar shows only the title.
    	textTitle.setText(textProperties.getProperty("RULE_CONFIRM_TITLE", "注意事項"));
    	View btnLeft = customView.findViewWithTag("BtnLeft");
    	btnLeft.setVisibility(View.GONE);
    	View btnRight = customView.findViewWithTag("BtnRight");
    	btnRight.setVisibility(View.GONE);
    	getActionBar().setCustomView(customView);
    	
    	precautionsView = inflater.inflate(LayoutIds.fragment_mobile_authorize_precautions, container, false);
    	precautionsView.setBackgroundColor(Color.RED);
    	DratetoWebView precautionsContent = (DratetoWebView)precautionsView.findViewById(IdRes.content);
    	precautionsContent.getSettings().setBuiltInZoomControls(false);
    	// Setting a WebViewClient keeps link navigation inside this view instead of passing it to
    	// an outside browser; the HTML is loaded with about:blank as its base URL.
    	precautionsContent.setWebViewClient(new WebViewClient());
    	precautionsContent.loadDataWithBaseURL(
    		"about:blank", 
    		FunctionUtil.toHtml(PropertyLoader.readFile(activity, "precautions.txt")), 
    		"text/html",
    		"utf-8", 
    		null);
    	Button btnBack = (Button)precautionsView.findViewById(IdRes.back);
    	btnBack.setBackgroundResource(DrawableRes.btn_white_mobile_authorize_setting);
    	btnBack.setTextColor(Color.BLACK);
    	// Both buttons fit their label with half the screen width and an 18 dp size passed to
    	// setAutoFitText.
    	ViewUtil.setAutoFitText(btnBack, textProperties.getProperty("BACK", ""), (int)(ViewUtil.getScreenWidth(activity)/2f), ViewUtil.dpToPx(activity, 18));
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back does not leave the page directly; it opens the same restart confirmation as
				// Agree.
				messageHandler.sendEmptyMessage(1);
			}
		});
    	Button btnAgree = (Button)precautionsView.findViewById(IdRes.agree);
    	btnAgree.setBackgroundResource(DrawableRes.btn_blue2);
    	btnAgree.setTextColor(Color.WHITE);
    	ViewUtil.setAutoFitText(btnAgree, textProperties.getProperty("READANDAGREE", ""), (int)(ViewUtil.getScreenWidth(activity)/2f), ViewUtil.dpToPx(activity, 18));
    	btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHandler.sendEmptyMessage(1);
			}
		});
    	
    	return precautionsView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed here and routed to the same confirmation, so it does not pop
		// the fragment by itself.
		case KeyEvent.KEYCODE_BACK:
			messageHandler.sendEmptyMessage(1);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// Asks the user to confirm restarting the program
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new AlertDialog.Builder(activity)
					.setIcon(DrawableRes.ic_alert_icon)
					.setTitle(textProperties.getProperty("MSG_NOTIFICATION", ""))
					.setMessage(textProperties.getProperty("MOBILE_AUTHORIZE_RESTART", ""))
					.setPositiveButton(textProperties.getProperty("CONFIRM", ""), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Confirming asks the host to run the RestartProgram event, with a
								// config bundle whose Back flag is false.
								Bundle data = new Bundle();
								Bundle config = new Bundle();
								config.putBoolean("Back", false);
								data.putBundle("Cnfig", config);
								data.putString("FunctionType", "EventManager");
								data.putString("FunctionEvent", "RestartProgram");
								host.doFunctionEvent(data);
							}
						})
					.setNegativeButton(textProperties.getProperty("CANCEL", ""), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				// Returning true marks message 1 as handled; any other message code returns false.
				return true;
			default:
				return false;
			}
		}
	});
}
