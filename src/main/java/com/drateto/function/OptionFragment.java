/*
 * Fills the hooks of OptionListFrame for an option list: it installs an action bar that depends on
 * GlobalConfig.isUpdateRequired and supplies row height, row layout, text colour, alternating row
 * backgrounds and the arrow and search visibilities.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;

public class OptionFragment extends OptionListFrame{
    @Override
    protected void initLayout(LayoutInflater inflater, ViewGroup container) {
        View globalSetHeadView = null;
        // In normal mode, a menu button opens the host menu and the title is OPTION_TITLE. When an
        // update is required, a back arrow pops the back stack and the title is a selection
        // prompt.
        if(!GlobalConfig.isUpdateRequired){
            globalSetHeadView = inflater.inflate(
                    R.layout.actionbar_normal_v2, container, false);
            Button globalSetLeft = (Button) globalSetHeadView.findViewById(R.id.left);
            globalSetLeft.setBackgroundResource(R.drawable.btn_menu);
            ((ViewGroup.MarginLayoutParams) globalSetLeft.getLayoutParams()).leftMargin = (int) ViewUtil
                    .getScaledSize(activity, 5);
            ((ViewGroup.MarginLayoutParams) globalSetLeft.getLayoutParams()).width = (int) ViewUtil
                    .getScaledSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) globalSetLeft.getLayoutParams()).height = (int) ViewUtil
                    .getScaledSize(activity, 30);
            globalSetLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.showMenu();
                }
            });
            TextView globalSetHeadTxt = (TextView) globalSetHeadView.findViewById(R.id.text);
            globalSetHeadTxt.setText(textProperties.getProperty(
                    "OPTION_TITLE", ""));
            globalSetHeadView.findViewById(R.id.right).setVisibility(View.GONE);
        }else{
            globalSetHeadView = inflater.inflate(
                    R.layout.actionbar_style_simple2, container, false);

            ImageView globalSetLeft = (ImageView) globalSetHeadView
                    .findViewById(R.id.iv_order_back);
            globalSetLeft.setBackgroundResource(R.drawable.btn_back_2);
            globalSetLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            TextView globalSetHeadTxt = (TextView) globalSetHeadView
                    .findViewById(R.id.actionbar_title);
            // The one-argument setTextSize takes sp, so the scaled value is applied as sp rather
            // than as pixels.
            globalSetHeadTxt.setTextSize(ViewUtil.getScaledSize(activity,
                    14));
            globalSetHeadTxt.setText(textProperties
                    .getProperty("SELECT_PLEASE", "請選擇"));
        }

        // Both branches install their header the same way, hiding the home icon and the default
        // background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(globalSetHeadView);
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Each row spans the full width and is a scaled 48 pixels high.
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.getScaledSize(
                activity, 48));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_menu_common_v3;
    }

    @Override
    protected int getItemTextColor() {
        return ColorUtil.getColor(ThemeColors.menuItemText);
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        // 0 is a fully transparent colour; row colours come from decorateItem instead.
        return 0;
    }

    @Override
    protected void decorateItem(View itemView, int position) {
        // Even positions, starting at 0, take the even theme colour and odd positions the odd one,
        // so adjacent rows alternate.
        if(position%2 == 0) {
            itemView.setBackgroundColor(ColorUtil.getColor(ThemeColors.menuItemEvenBackground));
        } else {
            itemView.setBackgroundColor(ColorUtil.getColor(ThemeColors.menuItemOddBackground));
        }
    }

    @Override
    protected int getArrowVisibility() {
        // Every row shows its arrow, while the search area is hidden.
        return View.VISIBLE;
    }

    @Override
    protected int getSearchLayoutVisibility() {
        return View.GONE;
    }

}
