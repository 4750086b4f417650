/*
 * Builds the header for a SubscriptionPrefectureAlertFragment subclass from a simple action bar
 * layout. It centres the title at a scaled size of 20.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class ActionBarTitleFragment extends SubscriptionPrefectureAlertFragment {

	@Override
	protected void initContentView(LayoutInflater inflater, ViewGroup container) {
		headerView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

		titleTextView = (DratetoTextView) headerView.findViewById(IdRes.actionbar_title);

		((DratetoTextView)titleTextView).setTextSize(ViewUtil.getScaledSize(activity, 20));
		((DratetoTextView)titleTextView).setGravity(Gravity.CENTER);

		// The left action bar slot is kept as confirmButton. Its text is the BACK message, or
		// empty if that property is missing.
		confirmButton = (DratetoActionBarButton) headerView.findViewById(IdRes.actionbar_left);

		((DratetoActionBarButton) confirmButton).setText(textProperties.getProperty("BACK", ""));

	}
}
