/*
 * Shows a read-only phone status page: a custom action bar with a back button and title, above a
 * black scrolling block of labelled status values. onCreate loads the language and config
 * properties and takes the title from config before onCreateView runs, and onCreateView needs both
 * textProperties and functionTitle. buildPhoneStatusText builds the status text once, when the
 * view is created. It pairs each localized label with a value read from static fields of
 * DeviceInfo, GlobalConfig and AppState and from the PushManager singleton, so the page shows a
 * snapshot until the view is rebuilt.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import com.push.client.PushItem;
import com.drateto.variable.object.PushManager;

/**
 * 手機狀態Fragment
 * 
 */
public class PhoneStatusFragment extends BaseFragment {

	/** 功能名稱 */
	private String functionTitle;

	/**
	 * Runs before onCreateView in the fragment lifecycle, so both property sets and the title are
	 * ready when the view and the status text are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.textProperties = PropertyLoader.loadLanguageProperties(this.activity);
		this.configProperties = PropertyLoader.loadConfigProperties(this.activity);

		// Kept for the action bar title set in onCreateView.
		this.functionTitle = this.config.getString("functionName");
		this.config.getString("functionID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 設定ActionBar
		View view = (View) inflater.inflate(LayoutIds.actionbar_style_simple, container,
				false);
		// Back pops this fragment off the back stack. The label falls back to an empty string when
		// the language properties have no BACK key.
		DratetoActionBarButton btnLeft = (DratetoActionBarButton) view
				.findViewById(IdRes.actionbar_left);
		btnLeft.setText(this.textProperties.getProperty("BACK", ""));
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		DratetoTextView txtTitle = (DratetoTextView) view.findViewById(IdRes.actionbar_title);
		// The one-argument setTextSize treats the scaled value as sp, whereas the body text below
		// passes an explicit pixel unit.
		txtTitle.setTextSize(ViewUtil.scaledTextSize(this.activity,
				20));
		txtTitle.setGravity(Gravity.CENTER);

		txtTitle.setText(this.functionTitle);

		// 16: show custom view
		this.getActionBar().setDisplayOptions(16);
		this.getActionBar().setCustomView(view);

		// A black, full-size vertical container whose only child is the ScrollView, so a status
		// list taller than the screen scrolls instead of being clipped.
		LinearLayout outerView = new LinearLayout(this.activity);
		outerView.setBackgroundColor(Color.BLACK);
		outerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		outerView.setOrientation(LinearLayout.VERTICAL);

		ScrollView aScrolling = new ScrollView(this.activity);
		aScrolling.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView aText = new TextView(this.activity);
		// A left padding of 10 pixels keeps the text off the screen edge; the text is white on the
		// black background.
		aText.setPadding(10, 0, 0, 0);
		aText.setTextColor(Color.WHITE);
		// COMPLEX_UNIT_PX makes the value ViewUtil.scaledTextSize returns for 16 count as raw
		// pixels.
		aText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaledTextSize(
				this.activity, 16));

		// The text is computed only here, so values that change later do not appear until
		// onCreateView runs again.
		aText.setText(this.buildPhoneStatusText());

		aScrolling.addView(aText);
		outerView.addView(aScrolling);

		return outerView;
	}

	/**
	 * 建立手機狀態顯示文字
	 * 
	 * @return 手機狀態顯示文字
	 */
	private StringBuffer buildPhoneStatusText() {
		// Each line is a localized label, then its value, then a newline. A missing label key
		// gives an empty label, so if PHONE_STATUS_ITEM1 is absent the first line is just the
		// value of phoneStatusItem1.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM1",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem1);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM2",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem2);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM3",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem3);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM4",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem4);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM5",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem5);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM6",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem6);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM7",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem7);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM8",
						""));
		// A zero in phoneStatusItem8 shows as an empty value rather than 0. For example, 0 gives
		// only the label, while 42 gives the label followed by 42.
		stringBuffer.append(DeviceInfo.phoneStatusItem8 == 0 ? "" : String
				.valueOf(DeviceInfo.phoneStatusItem8));
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM9",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem9);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM10",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem10);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM11",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem11);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM12",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem12);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM13",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem13);
		stringBuffer.append("\n");


		// Push lines have no localized label: each is the item's name, an equals sign, then the
		// status PushManager reports for its key, so an item named A gives a line starting with
		// A=. A null array from getPushItems leaves the section out, and an empty array adds
		// nothing.
		PushManager pushManager = PushManager.getInstance();

		PushItem pushItems[] = pushManager.getPushItems();

		if (pushItems != null) {

			for (PushItem pushItem : pushItems) {
				stringBuffer.append(pushItem.name);
				stringBuffer.append("=");

				// An item with no key of its own is looked up by its defaultKey.
				String key = pushItem.key == null ? pushItem.defaultKey : pushItem.key;

				stringBuffer.append(pushManager.getStatus(key));
				stringBuffer.append("\n");
			}

		}

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM15",
						""));
		stringBuffer.append(GlobalConfig.account);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM16",
						""));
		// The time uses the fixed 14-digit pattern of year, month, day, hour, minute and second,
		// with no separators.
		stringBuffer.append(NetworkUtil.formatTime(
				"yyyyMMddHHmmss"));
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM17",
						""));
		// Null becomes an empty string, because StringBuffer.append would otherwise write the text
		// null.
		stringBuffer.append(AppState.phoneStatusItem17 == null ? "" : AppState.phoneStatusItem17);
		stringBuffer.append("\n");

		stringBuffer
				.append(this.textProperties.getProperty("PHONE_STATUS_ITEM19",
						""));
		stringBuffer.append(DeviceInfo.phoneStatusItem19);
		stringBuffer.append("\n");

		// Returned as a StringBuffer, which TextView.setText accepts as a CharSequence.
		return stringBuffer;
	}
}
