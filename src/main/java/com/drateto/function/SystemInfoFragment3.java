/*
 * Builds a read-only system information screen. onCreateFragment must run before onCreateView,
 * because it loads the text properties and the item text size that onCreateView uses. onCreateView
 * inflates a shared layout and installs an action bar whose style depends on
 * GlobalConfig.buildNumber. It then fills nine labelled rows with values from GlobalConfig, the
 * app name and the OS release, hides rows 10 to 18, and puts a multi-line status report from
 * buildStatusText into row 19. Labels come from textProperties; values come from DeviceInfo,
 * GlobalConfig, AppState, NetworkUtil and PushManager.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.variable.object.PushManager;
import push.service.client.PushServiceInfo;

public class SystemInfoFragment3 extends BaseFragment{
	private View rootView = null, actionBarView, downView;
	private View backButton = null;
	private TextView appVersionText, companyText, deviceModelText, networkText, osVersionText,
			languageText, screenSizeText, densityText, statusText;
	/**
	 * A size in dp read from a dimension resource. onCreateView converts it to pixels.
	 */
	private int textSize;
	
	private TextView versionTitle, settingTitle;
	private TextView imeiText;

	@Override
	public void onCreateFragment(Bundle savedInstanceState) {
		super.onCreateFragment(savedInstanceState);
		// Loaded here because onCreateView reads textProperties and textSize with no fallback.
		textProperties = PropertyLoader.getTextProperties(activity);
		initTextSize();
	}
	
	private void initTextSize(){
		textSize = FunctionUtil.getIntResource(activity, DimenRes.system_version_frame_context_text_size);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.fragment_system_info_common,
				container, false);
		downView = rootView.findViewById(IdRes.down);
		// itemTextSize is in pixels. marginValue, the full screen width, is the maximum width
		// passed to each fitText call.
		float itemTextSize = ViewUtil.dpToPx(activity, textSize), marginValue = ViewUtil.getScreenWidth(activity);
		// Build 3 uses the second action bar style with an image back button and the
		// SYSTEM_VERSION_TITLE title. Build 2 and every other value use the simple bar with a text
		// button labelled from "BACK" and the SYSTEM_INFO_TITLE title. Both branches assign
		// backButton before its listener is attached.
		switch (GlobalConfig.buildNumber) {
			case 3:
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
				backButton = actionBarView.findViewById(IdRes.left);
				backButton.setBackgroundResource(DrawableRes.btn_back_2);
				TextView titleText = (TextView)actionBarView.findViewById(IdRes.text);
				titleText.setTextColor(Color.WHITE);
				titleText.setText(textProperties.getProperty("SYSTEM_VERSION_TITLE", ""));
				break;
			case 2:
			default:
				actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
				backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
				((DratetoActionBarButton)backButton).setText(textProperties.getProperty("BACK", ""));
				DratetoTextView tv = (DratetoTextView)actionBarView.findViewById(IdRes.actionbar_title);
				
				tv.setTextSize(ViewUtil.dpToPx(activity, 20));
				tv.setGravity(Gravity.CENTER);
				tv.setText(textProperties.getProperty("SYSTEM_INFO_TITLE", ""));
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops the parent fragment manager's back stack instead of finishing the
				// activity.
				getParentFragmentManager().popBackStack();
			}
		});
		// 16: show the custom view
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		int marginLeft = (int) ViewUtil.dpToPx(activity, 10);

		LinearLayout contentView = (LinearLayout)rootView.findViewById(IdRes.contentView);
		//IdRes.system_info_item: 1~19
		
		versionTitle = (TextView) contentView.findViewById(IdRes.subTitle);
		// Both sub-title containers are set visible before they are filled.
		contentView.findViewById(IdRes.subTitle_layout).setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams lParams;
		float titleTextSize = ViewUtil.dpToPx(activity, 14);
		
		ViewUtil.fitText(versionTitle, textProperties.getProperty("SYSTEM_VERSION_TITLE"),
				(int)marginValue, titleTextSize);
		// The 10 dp left margin is applied by changing the params object the view already holds.
		lParams = (LinearLayout.LayoutParams)versionTitle.getLayoutParams();
		lParams.leftMargin = marginLeft;
		
		contentView.findViewById(IdRes.subTitle2_layout).setVisibility(View.VISIBLE);
		settingTitle = (TextView) contentView.findViewById(IdRes.subTitle2);
		ViewUtil.fitText(settingTitle, textProperties.getProperty("PHONE_STATUS_SETTING_TITLE"),
				(int)marginValue, titleTextSize);
		lParams = (LinearLayout.LayoutParams)settingTitle.getLayoutParams();
		lParams.leftMargin = marginLeft;
		
		appVersionText = (TextView)contentView.findViewById(IdRes.system_info_item1);
		// Each row is first styled through fitText with empty text. setText then puts in the real
		// label followed by its value.
		ViewUtil.fitText(appVersionText, "", (int)marginValue, itemTextSize);
		appVersionText.setText(textProperties.getProperty("SYSTEM_VERSION_ITEM1", "")+ activity.getString(StringIds.app_name));
		companyText = (TextView) contentView.findViewById(IdRes.system_info_item2);
		ViewUtil.fitText(companyText, "", (int)marginValue, itemTextSize);
		// The company row falls back to a fixed default string when SYSTEM_VERSION_ITEM2_CONTENT
		// is missing.
		companyText.setText(textProperties.getProperty("SYSTEM_VERSION_ITEM2", "") + textProperties.getProperty("SYSTEM_VERSION_ITEM2_CONTENT", "Example Corp."));
		
		deviceModelText = (TextView) contentView.findViewById(IdRes.system_info_item3);
		ViewUtil.fitText(deviceModelText, "", (int)marginValue, itemTextSize);
		deviceModelText.setText(textProperties.getProperty("SYSTEM_VERSION_ITEM3", "") + GlobalConfig.getVersionCode());
		
		networkText = (TextView)contentView.findViewById(IdRes.system_info_item4);
		ViewUtil.fitText(networkText, "", (int)marginValue, itemTextSize);
		networkText.setText(textProperties.getProperty("SYSTEM_VERSION_ITEM4", "") + GlobalConfig.getUserId());
		
		imeiText = (TextView) contentView.findViewById(IdRes.system_info_item5);
		ViewUtil.fitText(imeiText, "", (int)marginValue, itemTextSize);
		imeiText.setText(textProperties.getProperty("SYSTEM_VERSION_ITEM5", "") + GlobalConfig.buildCacheKey());
		
		osVersionText = (TextView)contentView.findViewById(IdRes.system_info_item6);
		ViewUtil.fitText(osVersionText, "", (int)marginValue, itemTextSize);
		osVersionText.setText(textProperties.getProperty("SYSTEM_VERSION_ITEM6", "") + android.os.Build.VERSION.RELEASE);
		
		languageText = (TextView)contentView.findViewById(IdRes.system_info_item7);
		ViewUtil.fitText(languageText, "", (int)marginValue, itemTextSize);
		// Rows 7 to 9 show only a label, indented by two full-width spaces, with no value
		// appended.
		languageText.setText("　　" + textProperties.getProperty("SYSTEM_VERSION_ITEM7", ""));
		
		screenSizeText = (TextView)contentView.findViewById(IdRes.system_info_item8);
		ViewUtil.fitText(screenSizeText, "", (int)marginValue, itemTextSize);
		screenSizeText.setText("　　" + textProperties.getProperty("SYSTEM_VERSION_ITEM8", ""));
		
		densityText = (TextView)contentView.findViewById(IdRes.system_info_item9);
		ViewUtil.fitText(densityText, "", (int)marginValue, itemTextSize);
		densityText.setText("　　" + textProperties.getProperty("SYSTEM_VERSION_ITEM9", ""));
		
		// Rows 10 to 18 of the shared layout are hidden on this screen. Only row 19 follows.
		contentView.findViewById(IdRes.system_info_item10).setVisibility(View.GONE);
		
		contentView.findViewById(IdRes.system_info_item11).setVisibility(View.GONE);
		
		contentView.findViewById(IdRes.system_info_item12).setVisibility(View.GONE);
		
		contentView.findViewById(IdRes.system_info_item13).setVisibility(View.GONE);
		
		contentView.findViewById(IdRes.system_info_item14).setVisibility(View.GONE);

		contentView.findViewById(IdRes.system_info_item15).setVisibility(View.GONE);

		contentView.findViewById(IdRes.system_info_item16).setVisibility(View.GONE);

		contentView.findViewById(IdRes.system_info_item17).setVisibility(View.GONE);

		contentView.findViewById(IdRes.system_info_item18).setVisibility(View.GONE);
		
		statusText = (TextView)contentView.findViewById(IdRes.system_info_item19);
		// Row 19 is made visible explicitly before the status report goes into it.
		statusText.setVisibility(View.VISIBLE);
		ViewUtil.fitText(statusText, "", (int)marginValue, itemTextSize);
		statusText.setText(buildStatusText());
		
		return rootView;
	}

	/**
	 * Each line is a label from textProperties, then a value, then a newline. After item 13, one
	 * "name=status" line is added for each push service, followed by items 15, 16, 17 and 19.
	 */
	private StringBuffer buildStatusText() {
		StringBuffer sb = new StringBuffer();
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM1", "")).append(DeviceInfo.phoneStatusItem1).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM2", "")).append(DeviceInfo.phoneStatusItem2).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM3", "")).append(DeviceInfo.phoneStatusItem3).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM4", "")).append(DeviceInfo.phoneStatusItem4).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM5", "")).append(DeviceInfo.phoneStatusItem5).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM6", "")).append(DeviceInfo.phoneStatusItem6).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM7", "")).append(DeviceInfo.phoneStatusItem7).append("\n");
		// A zero value for item 8 is shown as empty, so the line holds only its label.
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM8", "")).append(DeviceInfo.phoneStatusItem8 == 0 ? "" : DeviceInfo.phoneStatusItem8).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM9", "")).append(DeviceInfo.phoneStatusItem9).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM10", "")).append(DeviceInfo.phoneStatusItem10).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM11", "")).append(DeviceInfo.phoneStatusItem11).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM12", "")).append(DeviceInfo.phoneStatusItem12).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM13", "")).append(DeviceInfo.phoneStatusItem13).append("\n");
		PushManager pm = PushManager.getInstance();
		PushServiceInfo[] services = pm.getServices();
		// A null services array adds no push lines.
		if(services != null){
			for(PushServiceInfo s : services){
				// A service's status is looked up by aliasId when one is set, otherwise by id.
				sb.append(s.name).append("=").append(pm.getStatus(s.aliasId == null ? s.id : s.aliasId)).append("\n");
			}
		}
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM15", "")).append(GlobalConfig.phoneStatusItem15).append("\n");
		// The current time is appended as 14 digits in the yyyyMMddHHmmss pattern.
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM16", "")).append(NetworkUtil.formatCurrentTime("yyyyMMddHHmmss")).append("\n");
		// A null value would be appended as the text "null", so an empty string is used instead.
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM17", "")).append(AppState.phoneStatusItem17 == null ? "" : AppState.phoneStatusItem17).append("\n");
		sb.append(textProperties.getProperty("PHONE_STATUS_ITEM19", "")).append(DeviceInfo.phoneStatusItem19).append("\n");
		// The StringBuffer is returned as is, since setText accepts any CharSequence.
		return sb;
	}
}
