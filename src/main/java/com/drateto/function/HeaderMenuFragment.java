/*
 * Fills in the hooks of HkTypeQuoteFragment for a menu-style list: an action bar whose left button
 * toggles the host's menu, and list rows 48dp tall with a visible arrow, themed text colour and
 * alternating background colours. Each method overrides a parent hook and either returns a fixed
 * value or styles one view.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.skin.theme.color.ThemeColors;

public class HeaderMenuFragment extends HkTypeQuoteFragment {
	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

		// The menu button is 30dp square with a 5dp left margin, each converted to pixels.
		Button button = (Button) view.findViewById(R.id.left);
		button.setBackgroundResource(R.drawable.btn_menu);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPixel(activity, 5);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).width = (int) ViewUtil.dpToPixel(activity, 30);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).height = (int) ViewUtil.dpToPixel(activity, 30);

		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPixel(activity, 5);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).width = (int) ViewUtil.dpToPixel(activity, 30);
		((ViewGroup.MarginLayoutParams) button.getLayoutParams()).height = (int) ViewUtil.dpToPixel(activity, 30);

		// Tapping the menu button asks the host to open or close its menu.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.toggleMenu();
			}
		});
		// The title view goes into the inherited titleView field, and the right-hand button is
		// hidden.
		titleView = (TextView) view.findViewById(R.id.text);
		view.findViewById(R.id.right).setVisibility(View.GONE);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(view);
	}

	@Override
	protected AbsListView.LayoutParams getItemLayoutParams() {
		// Rows fill the list's width and are 48dp tall, converted to pixels.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) ViewUtil.dpToPixel(activity, 48));
	}

	@Override
	protected int getArrowVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected int getItemLayoutRes() {
		return R.layout.item_menu_common_v3;
	}

	@Override
	protected int getItemTextColor() {
		return ColorUtil.getColor(ThemeColors.itemTextColor);
	}

	@Override
	protected int getItemBackground(int position) {
		return 0;
	}

	@Override
	protected void applyItemStyle(View view, int position) {
		// Rows alternate by index: positions 0, 2 and 4 take the even-row colour, and 1, 3 and 5
		// take the odd-row colour.
		if (position%2 == 0) view.setBackgroundColor(ColorUtil.getColor(ThemeColors.evenRowColor));
		else view.setBackgroundColor(ColorUtil.getColor(ThemeColors.oddRowColor));
	}
}
