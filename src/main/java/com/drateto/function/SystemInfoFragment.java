/*
 * Builds a screen of system information lines under a custom action bar. onCreate has to run
 * first, because it loads the text properties and the pixel text size that onCreateView reads.
 * onCreateView picks one of two action bar layouts by GlobalConfig.buildNumber and wires its back
 * button to the page callback's goBack. It then installs that bar as the activity action bar's
 * custom view and fills nine TextViews from property keys, six of them hidden.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SystemInfoFragment extends BaseFragment {
	/**
	 * rootView and actionBarView are replaced on every onCreateView; backButton is typed as View
	 * so it can hold the button from either action bar layout.
	 */
	private View rootView = null, backButton, actionBarView = null;

	private TextView infoItem1, infoItem2, infoItem3, infoItem4, infoItem5,
			infoItem6, infoItem7, infoItem8, infoItem9;

	/**
	 * Pixel size read from a dimension resource in onCreate; each info item passes it through
	 * ViewUtil.getScaledTextSize rather than using it directly.
	 */
	private int textSize;

	private void initTextSize() {
		textSize = FunctionUtil.getDimenPixelSize(activity,
				DimenRes.system_version_frame_context_text_size);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every title and label lookup in onCreateView reads from textProperties, passing "" as
		// the fallback, so this load must happen before the view is built.
		textProperties = PropertyLoader.loadTextProperties(activity);
		initTextSize();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_system_info_common,
				container, false);

		// Build number 3 uses the v2 bar with ids left and text, a back drawable and a white
		// title; any other value uses the simple bar with ids actionbar_left and actionbar_title.
		if (GlobalConfig.buildNumber == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2,
					container, false);
			backButton = actionBarView.findViewById(IdRes.left);
			backButton.setBackgroundResource(DrawableRes.btn_back_2);
			TextView title = ((TextView) actionBarView
					.findViewById(IdRes.text));
			title.setTextColor(Color.WHITE);
			title.setText(textProperties.getProperty("SYSTEM_AGREEMENT_TITLE",
					""));
		} else {
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_style_simple, container, false);
			// Only this branch casts to DratetoActionBarButton, which is needed for setText; in the
			// build 3 branch the back button stays a plain View.
			backButton = (DratetoActionBarButton) actionBarView
					.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) backButton).setText(textProperties
					.getProperty("BACK", ""));
			DratetoTextView title = (DratetoTextView) actionBarView
					.findViewById(IdRes.actionbar_title);
			// The simple bar's title is scaled from a base size of 20 and centered; the v2 bar
			// keeps its layout's size and gravity.
			title.setTextSize(ViewUtil.getScaledTextSize(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(textProperties.getProperty("SYSTEM_AGREEMENT_TITLE",
					""));
		}
		// Registered after both branches, so whichever back button was found returns through the
		// page callback.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getPageCallback().goBack();
			}
		});
		// Passing only DISPLAY_SHOW_CUSTOM replaces all display flags, so the bar shows just the
		// custom view, without the default title or home icon.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);

		LinearLayout contentView = (LinearLayout) rootView
				.findViewById(IdRes.contentView);

		// Item 1 (hidden)
		infoItem1 = (TextView) contentView.findViewById(IdRes.system_info_item1);
		// GONE takes the item out of the layout entirely, yet its text is still built below, so
		// showing it again only needs this visibility call changed.
		infoItem1.setVisibility(View.GONE);
		ViewUtil.setupInfoItem(infoItem1, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		// Each label is the property text followed by a runtime value; here the app name string is
		// appended, and items 2 to 6 append account, version code, user id, cache key and the OS
		// release.
		infoItem1.setText(textProperties.getProperty(
				"SYSTEM_VERSION_ITEM1", "")
				+ activity.getString(StringIds.app_name));

		// Item 2 (hidden)
		infoItem2 = (TextView) contentView.findViewById(IdRes.system_info_item2);
		infoItem2.setVisibility(View.GONE);
		ViewUtil.setupInfoItem(infoItem2, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem2.setText(textProperties.getProperty(
				"SYSTEM_VERSION_ITEM2", "")
				+ GlobalConfig.account);

		// Item 3 (hidden)
		infoItem3 = (TextView) contentView.findViewById(IdRes.system_info_item3);
		infoItem3.setVisibility(View.GONE);
		ViewUtil.setupInfoItem(infoItem3, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem3.setText(textProperties.getProperty(
				"SYSTEM_VERSION_ITEM3", "")
				+ GlobalConfig.getVersionCode());

		// Item 4 (hidden)
		infoItem4 = (TextView) contentView.findViewById(IdRes.system_info_item4);
		infoItem4.setVisibility(View.GONE);
		ViewUtil.setupInfoItem(infoItem4, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem4.setText(textProperties.getProperty(
				"SYSTEM_VERSION_ITEM4", "")
				+ GlobalConfig.getUserId());

		// Item 5 (hidden)
		infoItem5 = (TextView) contentView.findViewById(IdRes.system_info_item5);
		infoItem5.setVisibility(View.GONE);
		ViewUtil.setupInfoItem(infoItem5, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem5.setText(textProperties.getProperty(
				"SYSTEM_VERSION_ITEM5", "")
				+ GlobalConfig.buildCacheKey());

		// Item 6 (hidden)
		infoItem6 = (TextView) contentView.findViewById(IdRes.system_info_item6);
		infoItem6.setVisibility(View.GONE);
		ViewUtil.setupInfoItem(infoItem6, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem6.setText(textProperties.getProperty(
				"SYSTEM_VERSION_ITEM6", "")
				+ Build.VERSION.RELEASE);

		infoItem7 = (TextView) contentView.findViewById(IdRes.system_info_item7);
		ViewUtil.setupInfoItem(infoItem7, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		// Items 7 to 9 stay visible and carry only property text, indented by two U+3000
		// ideographic spaces instead of a runtime value.
		infoItem7.setText("\u3000\u3000"
				+ textProperties.getProperty("SYSTEM_VERSION_ITEM7", ""));

		infoItem8 = (TextView) contentView.findViewById(IdRes.system_info_item8);
		ViewUtil.setupInfoItem(infoItem8, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem8.setText("\u3000\u3000"
				+ textProperties.getProperty("SYSTEM_VERSION_ITEM8", ""));

		infoItem9 = (TextView) contentView.findViewById(IdRes.system_info_item9);
		ViewUtil.setupInfoItem(infoItem9, "", (int) ViewUtil.getItemWidth(activity), ViewUtil.getScaledTextSize(activity, textSize));
		infoItem9.setText("\u3000\u3000"
				+ textProperties.getProperty("SYSTEM_VERSION_ITEM9", ""));

		// The action bar was already installed above as a side effect; only the content view is
		// returned to the fragment framework.
		return rootView;
	}

}
