/*
 * Adapts the inherited HkTypeQuoteFragment menu with its own action bar and fixed row styling.
 * initViews builds a custom bar with a back button that pops the fragment back stack and a centred
 * title. A right-hand button is added only when the SubBrokerageOrderHK config is "Y". Each click
 * of that button reloads preferences and either dispatches an EventManager event or shows an
 * alert. The remaining overrides give every row the same text colour, full-width layout, layout
 * resource and grey background, and hide the arrow.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.skin.theme.color.ThemeColors;

public class ServiceMenuFragment extends HkTypeQuoteFragment {
	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		
		DratetoActionBarButton buttonLeft = (DratetoActionBarButton) view.findViewById(IdRes.actionbar_left);
		buttonLeft.setText(textProperties.getProperty("BACK", ""));
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		titleView = view.findViewById(IdRes.actionbar_title);
		((DratetoTextView) titleView).setTextSize(ViewUtil.getScaledSize(activity, 20));
		((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		
		// Only the exact value "Y" shows the button; a missing property reads as "N".
		String soSwitch = PropertyLoader.getConfigProperties(activity).getProperty("SubBrokerageOrderHK", "N");
		if (soSwitch.equals("Y")) {
			DratetoActionBarButton mBtnGotoSubbrokerageOrderPage = (DratetoActionBarButton) view.findViewById(IdRes.actionbar_right);
			mBtnGotoSubbrokerageOrderPage.setTextColor(0xff24adf6);
			mBtnGotoSubbrokerageOrderPage.setBackgroundResource(DrawableRes.frame_24adf6);
			mBtnGotoSubbrokerageOrderPage.setText(ACCInfo.translate("Apply_For_Real_Time_Stocks_HK"));
			mBtnGotoSubbrokerageOrderPage.setVisibility(View.VISIBLE);
			mBtnGotoSubbrokerageOrderPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceStore mPrefs = new PreferenceStore(activity);
					mPrefs.load();
					// Preferences are reloaded on each click. The "qac" key decides between
					// dispatching the SubBrokerageOrder event and showing the alert.
					if (mPrefs.contains("qac")) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "SubBrokerageOrder");
						host.doFunctionEvent(bundle);
					} else {
						DialogHelper.createAlertDialog(activity, "申請連結失效，請聯絡客服。").show();
					}
				}
			});
		}
		
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM. Setting it alone turns the other display options
		// off, so only the custom view is shown.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(view);
	}

	@Override
	protected int getItemTextColor() {
		return ColorUtil.getColor(ThemeColors.MENU_ITEM_TEXT);
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int getItemLayoutRes() {
		return LayoutIds.item_menu_common_v4;
	}

	@Override
	protected int getArrowVisibility() {
		return View.GONE;
	}

	@Override
	protected int getItemBackground(int position) {
		// The same opaque grey is returned for every position.
		return 0xffcccccc;
	}

	/**
	 * Left empty on purpose; this override adds no styling per row.
	 */
	@Override
	protected void applyItemStyle(View view, int position) {
	}
}
