/*
 * Configures a menu list in the future-option frame as full-width rows with alternating row
 * colors, a visible arrow and no search box. inflateHeader picks one of two custom action bars
 * depending on GlobalConfig.isUpdateRequired. One is a menu button that toggles the host's menu,
 * and the other is a back button that pops this fragment. Both branches set titleView, and both
 * end with the same action bar setup.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;

import com.drateto.skin.theme.color.ThemeColors;

public class MenuListFragment2 extends FutureOptionFrame {

	@Override
	protected int getItemLayoutRes(){
    	return LayoutRes.item_menu_common_v3;
    }

    @Override
    protected int getItemTextColor(){
        return com.drateto.variable.utility.ColorUtil.getColor(ThemeColors.TEXT_PRIMARY);
    }

    @Override
    protected int getItemBackgroundColor(int index){
        return Color.TRANSPARENT;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams(){
        // Rows fill the list width, and each row's height is 48 converted by toPixelSize.
        return new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 48));
    }

    @Override
    protected int getSearchVisibility(){
    	return View.GONE;
    }
    
    @Override
    protected int getArrowVisibility(){
    	return View.VISIBLE;
    }

    @Override
    protected void styleItemView(View child, int index){

        // Even indices (0, 2, 4, ...) get the even-row theme color and odd indices get the odd-row
        // color. The colors alternate by position and not by content.
        if (index % 2 == 0){
            child.setBackgroundColor(com.drateto.variable.utility.ColorUtil.getColor(ThemeColors.ROW_EVEN_BACKGROUND));
        } else {
        	child.setBackgroundColor(com.drateto.variable.utility.ColorUtil.getColor(ThemeColors.ROW_ODD_BACKGROUND));
        }
    }

    @Override
    protected void inflateHeader(LayoutInflater inflater, ViewGroup container) {
        View actionBarView;

        // When no update is required the page is a menu root, and otherwise it is pushed with a
        // back button.
        if (!GlobalConfig.isUpdateRequired) {

            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

            // Menu button
            Button button = (Button) actionBarView.findViewById(IdRes.left);
            // The menu button is sized to 30 by 30 with a left margin of 5, each converted by
            // toPixelSize.
            button.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) (button.getLayoutParams())).leftMargin = (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 5);
            ((ViewGroup.MarginLayoutParams) (button.getLayoutParams())).width = (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) (button.getLayoutParams())).height = (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) (button.getLayoutParams())).leftMargin = (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 5);
            ((ViewGroup.MarginLayoutParams) (button.getLayoutParams())).width = (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) (button.getLayoutParams())).height = (int) com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 30);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This toggles the host's side menu instead of navigating back.
                    host.toggleMenu();
                }
            });

            // Title
            this.titleView = actionBarView.findViewById(IdRes.text);
            // Right button
            View right = actionBarView.findViewById(IdRes.right);
            // The right slot of this header is hidden.
            right.setVisibility(View.GONE);
        }else{

            View text_actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple2, container, false);

            ImageView simu=(ImageView)text_actionBarView.findViewById(IdRes.iv_order_back);
            simu.setBackgroundResource(DrawableRes.btn_back);
            // The back image pops this fragment with no confirmation.
            simu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuListFragment2.this.getFragmentManager().popBackStack();

                }
            });
            actionBarView=(View)text_actionBarView;
            // Title
            this.titleView = actionBarView.findViewById(IdRes.actionbar_title);
            ((TextView) titleView).setTextSize(com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 14));
        }



        // Runs for both headers: it shows only the custom view, hides the home icon and clears the
        // bar background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
    }
}
