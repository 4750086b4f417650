/*
 * Shows the mobile number the login is authorized with, and lets the user remove that
 * authorization or change or set the number. onCreate reads the function name from config and
 * loads four text sizes from dimension resources; onCreateView then fits the labels to fractions
 * of the screen width. GlobalConfig.buildNumber picks the action bar layout, and particular
 * GlobalConfig.retryCount values change the page background, whether the delete request is sent,
 * and auto refresh. The left button clears local authorization data and may send a delete request,
 * whose success clears the back stack and dispatches a Menu event. The right button dispatches a
 * change-number event.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.clipboard.AuthorizeTask;
import com.drateto.function.object.AppState;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.loginflow.LoginHelper;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.OnAuthorizeListener;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import com.drateto.skin.theme.color.ThemeColors;

public class MobileAuthorizeFragment extends BaseFragment {
	
	private View contentView = null ;
	private View actionBarView = null ;
	
	private DratetoButton leftButton ;
	private DratetoButton rightButton ;
	
	private TextView titleView ;
	
	private TextView phoneNumberView ;
	
	private TextView descriptionTitleView ;
	private TextView descriptionContentView ;
	private View backView;
	
	private String functionName ;
	
	private int authorizeButtonTextSize ;
	private int titleTextSize ;
	private int contentTextSize ;
	private int descriptionTitleTextSize ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.loadTextProperties(activity);
		configProperties = PropertyLoader.loadConfigProperties(activity);
		// The function name becomes the action bar title and is passed on in the change-number
		// event.
		functionName = config.getString("functionName") ;
		String functionId = config.getString("functionID") ;
		
		// The sizes must be loaded here, before onCreateView passes them to fitText.
		loadTextSizes() ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// buildNumber 3 uses a v2 bar, with the back view at IdRes.left and the title found by
		// tag; other builds use the simple bar with a text back button.
		if (GlobalConfig.buildNumber == 3) {
			actionBarView = (View) inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
			backView = actionBarView.findViewById(IdRes.left);
			backView.setBackgroundResource(DrawableRes.btn_back_2);
			TextView title = (TextView) actionBarView.findViewWithTag("Text");
			title.setTextColor(Color.WHITE);
			title.setText(functionName) ;
		}
		else {
			actionBarView = (View) inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
			backView = actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) backView).setText(textProperties.getProperty("BACK", ""));
			DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
			titleView.setTextSize(ViewUtil.toPixels(activity, 20));
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(functionName);
		}
		// backView is set in both branches, so this listener applies to either layout.
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				getFragmentManager().popBackStack();
			} 
			 
		});
	 
		getActionBar().setDisplayOptions(16) ;
		getActionBar().setCustomView(actionBarView);
		contentView = inflater.inflate(LayoutIds.fragment_mobile_authorize_setting, container, false) ;
		contentView.setBackgroundColor(ColorUtil.resolve(ThemeColors.PAGE_BACKGROUND));
		
		// Only this retryCount value swaps the root background, and the same value turns auto
		// refresh off at the end.
		if (GlobalConfig.retryCount == 100015) {
			contentView.findViewById(IdRes.mobile_authorize_setting_root).setBackgroundResource(DrawableRes.tv_system_setting_bg);
		}
		
		titleView = (TextView) contentView.findViewById(IdRes.mobile_authorize_setting_title);
		// The label is fitted to a quarter of the screen width; for example, a 1080 px screen
		// allows 270 px.
		ViewUtil.fitText(titleView, textProperties.getProperty("MOBILE_NO"), (int)(ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.toPixels(activity, titleTextSize));
		titleView.setTextColor(ColorUtil.resolve(ThemeColors.TEXT_COLOR));
		
		phoneNumberView = (TextView) contentView.findViewById(IdRes.mobile_authorize_phone_number);
		// A null or empty number shows the AUTHORIZE_MOBILE_NOT_SYNC text instead, fitted to half
		// the screen width.
		String number = LoginHelper.getMobileNumber() != null && LoginHelper.getMobileNumber().length() != 0 
				? LoginHelper.getMobileNumber()  : getTextProperties(activity).getProperty("AUTHORIZE_MOBILE_NOT_SYNC", "");
				ViewUtil.fitText(phoneNumberView, number, (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.toPixels(activity, 18));
		phoneNumberView.setTextColor(ColorUtil.resolve(ThemeColors.TEXT_COLOR));
		
		leftButton = (DratetoButton) contentView.findViewById(IdRes.mobile_authorize_setting_left_button);
		leftButton.setContentDescription("雲端同步左按鈕");
		ViewUtil.fitText(leftButton, textProperties.getProperty("DEL_MOBILE_AUTHORIZE"), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.toPixels(activity, authorizeButtonTextSize));
		leftButton.setBackgroundResource(ColorUtil.resolve(ThemeColors.LEFT_BUTTON_BACKGROUND));
		leftButton.setTextColor(ColorUtil.resolve(ThemeColors.TEXT_COLOR));
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local authorization, groups and the custom list are cleared before any request
				// is made, so they stay cleared whatever the request returns.
				LoginHelper.clearAuthorization(activity);
				GroupUtil.clear(activity);
				CustomListDb.clear();
				// When retryCount is 100001 no delete request is sent, and the screen stays open.
				if (GlobalConfig.retryCount != 100001)
					deleteMobileAuthorize();
			}
			
		});
		
		rightButton = (DratetoButton) contentView.findViewById(IdRes.mobile_authorize_setting_right_button);
		rightButton.setContentDescription("雲端同步右按鈕");
		ViewUtil.fitText(rightButton, textProperties.getProperty("CHANGE_MOBILE_NO"), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.toPixels(activity, authorizeButtonTextSize));
		rightButton.setBackgroundResource(ColorUtil.resolve(ThemeColors.RIGHT_BUTTON_BACKGROUND));
		rightButton.setTextColor(ColorUtil.resolve(ThemeColors.TEXT_COLOR));
		rightButton.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				// The flag is set to true before the event is dispatched, and nothing in this
				// class resets it.
				AppState.changingMobileNumber = true ;
				Bundle eventBundle = new Bundle() ;
				eventBundle.putString("FunctionType", "EventManager") ;
				eventBundle.putString("FunctionEvent", "MobileAuthorizeChangeNumber") ;
				Bundle config = new Bundle() ;
				config.putString("functionName", functionName) ;
				eventBundle.putBundle("Config", config) ;
				host.dispatchEvent(eventBundle);
			}
			
		});
		
		// This applies the same non-empty test as the number display: with a number, removal is
		// enabled and the right label stays CHANGE_MOBILE_NO; without one, removal is disabled and
		// the label becomes AUTHORIZE_MOBILE_NO.
		if (LoginHelper.getMobileNumber() != null && LoginHelper.getMobileNumber().length() != 0 ) {
			leftButton.setEnabled(true) ;
			ViewUtil.fitText(rightButton, textProperties.getProperty("CHANGE_MOBILE_NO"), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.toPixels(activity, authorizeButtonTextSize));
		} else {
			leftButton.setEnabled(false) ;
			ViewUtil.fitText(rightButton, textProperties.getProperty("AUTHORIZE_MOBILE_NO"), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.toPixels(activity, authorizeButtonTextSize));
		}
		
		descriptionTitleView = (TextView) contentView.findViewById(IdRes.mobile_authorize_setting_description_title);
		descriptionTitleView.setText(textProperties.getProperty("DESCRIPTION"));
		// The fitted text has a trailing colon and is limited to a quarter of the screen width.
		ViewUtil.fitText(descriptionTitleView, textProperties.getProperty("DESCRIPTION") + ":", (int) (ViewUtil.getScreenWidth(activity) / 4f), ViewUtil.toPixels(activity, descriptionTitleTextSize));
		descriptionTitleView.setTextColor(Color.WHITE);
		
		descriptionContentView = (TextView) contentView.findViewById(IdRes.mobile_authorize_setting_description_content);
		// The size is fitted against an empty string at full width, and the two description items
		// are then set on separate lines, each indented with two ideographic spaces.
		ViewUtil.fitText(descriptionContentView, "", (int) (ViewUtil.getScreenWidth(activity)), ViewUtil.toPixels(activity, contentTextSize));
		descriptionContentView.setText("　　" + textProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1") + "\n　　" + textProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2"));
		descriptionContentView.setTextColor(Color.WHITE);
		
		if (GlobalConfig.retryCount != 100015)
			setAutoRefresh(true) ;
		return contentView ;
	}
	
	/**
	 * Each size comes from FunctionUtil.getDimenValue, reading the named dimension resource for
	 * the current activity.
	 */
	private void loadTextSizes() {
		authorizeButtonTextSize = FunctionUtil.getDimenValue(activity, DimenRes.mobile_authorize_setting_button_text_size) ;
		titleTextSize = FunctionUtil.getDimenValue(activity, DimenRes.mobile_authorize_setting_title_text_size) ;
		contentTextSize = FunctionUtil.getDimenValue(activity, DimenRes.mobile_authorize_setting_content_text_size) ;
		descriptionTitleTextSize = FunctionUtil.getDimenValue(activity, DimenRes.mobile_authorize_setting_decription_title_text_size) ;
	}
	
	/**
	 * On success, pops the back stack with a null name and flag 1, then dispatches a Menu event
	 * with "Back" false. On failure nothing happens, and the screen stays as it is.
	 */
	private void deleteMobileAuthorize() {
		AuthorizeTask task = new AuthorizeTask(activity, textProperties, configProperties, new OnAuthorizeListener() {

			@Override
			public void onSuccess(int code, Bundle bundle) {
				getFragmentManager().popBackStack(null, 1) ;
				Bundle fragmentBundle = new Bundle() ;
				Bundle configBundle = new Bundle() ;
				configBundle.putBoolean("Back", false) ;
				fragmentBundle.putBundle("Config", configBundle) ;
				fragmentBundle.putString("FunctionType", "EventManager") ;
				fragmentBundle.putString("FunctionEvent", "Menu") ;
				host.dispatchEvent(fragmentBundle);
			}

			@Override
			public void onFailure(int code, Bundle bundle) {
				
			}
			
		}) ;
		
		task.start() ;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to activity.onBackPressed and consumed; every other key goes to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			activity.onBackPressed();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
