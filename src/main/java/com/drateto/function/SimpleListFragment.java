/*
 * Fills in the hooks of OptionListFrame for a plain option list: a custom action bar with a back
 * button and a title from OPTION_TITLE, and full-width rows from item_menu_common_v4 in the
 * theme's menu text colour on light gray, with arrows hidden and the search layout shown.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SimpleListFragment extends OptionListFrame {

	protected View actionBarView;

	@Override
	protected void initLayout(LayoutInflater inflater, ViewGroup container) {
		actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

		DratetoActionBarButton btnLeft = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
		btnLeft.setText(textProperties.getProperty("BACK", ""));
		// Back pops the fragment back stack.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
		title.setTextSize(ViewUtil.scaleTextSize(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(textProperties.getProperty("OPTION_TITLE", ""));

		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		// Rows fill the list's width and take only the height their content needs.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams
				.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int getItemLayoutId() {
		return LayoutIds.item_menu_common_v4;
	}

	@Override
	protected int getItemTextColor() {
		return com.drateto.variable.utility.ColorUtil.getColor(com.drateto.skin.theme.color.ThemeColors.menuItemText);
	}

	@Override
	protected void decorateItem(View results, int position) {

	}

	@Override
	protected int getArrowVisibility() {
		return View.GONE;
	}

	@Override
	protected int getItemBackgroundColor(int position) {
		// Every row gets the same colour; position is not used.
		return Color.LTGRAY;
	}

	@Override
	protected int getSearchLayoutVisibility() {
		return View.VISIBLE;
	}
}
