/*
 * Styles a menu list whose rows alternate between two theme backgrounds, and installs a custom
 * action bar with a menu button and a title. onCreateView builds the bar first and then hands off
 * to TvListFragment, which creates the list itself. The remaining overrides are hooks the base
 * class calls when it lays out and colours each row.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;

public class ActionMenuFragment extends TvListFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The bar is inflated without attaching it (false) because it goes to the action bar as a
		// custom view, not into the fragment's container.
		View view = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
		Button leftMenu = (Button)view.findViewById(IdRes.left);
		leftMenu.setBackgroundResource(DrawableRes.btn_menu);
		((ViewGroup.MarginLayoutParams)leftMenu.getLayoutParams()).leftMargin = (int)ViewUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams)leftMenu.getLayoutParams()).width = (int)ViewUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams)leftMenu.getLayoutParams()).height = (int)ViewUtil.dpToPx(activity, 30);
		// Tapping the left button only asks the host to open its menu; this fragment does no
		// navigation of its own.
		leftMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				host.openMenu();
			}
		});

		TextView text = (TextView)view.findViewById(IdRes.text);
		text.setText(textProperties.getProperty("MARKET_INFO_TITLE", ""));

		// Custom view display is switched on and the home icon off, so the inflated bar takes the
		// place of the default title area. The null background leaves nothing painted behind the
		// custom view.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(view);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getRowBackgroundColor(int position) {
		// Even positions (0, 2, 4...) get the even-row theme colour and odd positions the odd-row
		// colour, which gives alternating stripes.
		if(position % 2 == 0){
			return ColorUtil.resolveAttribute(ThemeColors.rowEvenBackground);
		}
		return ColorUtil.resolveAttribute(ThemeColors.rowOddBackground);
	}
	
	@Override
	protected AbsListView.LayoutParams createItemLayoutParams(){
		return new AbsListView.LayoutParams(
				 AbsListView.LayoutParams.MATCH_PARENT, 
				 (int)ViewUtil.dpToPx(activity, 48));
	}

	@Override
	protected int getItemLayoutId() {
		return LayoutIds.item_menu_common_v3;
	}

	@Override
	protected int getTextBackgroundColor(int position) {
		return Color.TRANSPARENT;
	}

	@Override
	protected int getTextColor() {
		return ColorUtil.resolveAttribute(ThemeColors.itemTextColor);
	}

	@Override
	protected int getDividerHeight() {
		// With a zero height the divider takes no space, so rows sit flush and only the stripes
		// separate them.
		return 0;
	}

	@Override
	protected Drawable getDivider() {
		GradientDrawable gd = new GradientDrawable(
			      GradientDrawable.Orientation.RIGHT_LEFT, 
			      new int[] { 0, 0, 0 });
		return gd;
	}
}
