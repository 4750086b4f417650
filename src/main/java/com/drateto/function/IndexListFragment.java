/*
 * Shows a one-column list of market index entries. Names and codes come from the comma-separated
 * "09_Name" and "09_Code" properties, and rows use 48-unit heights with alternating background
 * colours. Before the base grid view is built, onCreateView installs a custom action bar with a
 * title and a button that toggles the host menu.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.skin.theme.color.ColorKeys;

public class IndexListFragment extends MenuGridFragment {

    @Override
    protected String[] getFunctionNames() {
        // Each comma-separated piece becomes one entry, so "A,B" gives two names.
        return configProperties.getProperty("09_Name").split(",");
    }

    @Override
    protected String[] getMarketTypes() {
        return configProperties.getProperty("09_Code").split(",");
    }

    @Override
    public int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    protected void onBindItem(View view, int position) {
        // Even positions use listBackground and odd ones listBackgroundAlt. For example, rows 0
        // and 2 are plain and rows 1 and 3 use the alternate colour.
        if (position % 2 == 0) {
            view.setBackgroundColor(ColorUtil.getColor(ColorKeys.listBackground));
        } else {
            view.setBackgroundColor(ColorUtil.getColor(ColorKeys.listBackgroundAlt));
        }
    }

    @Override
    protected int getBackgroundColor() {
        return ColorUtil.getColor(ColorKeys.listBackground);
    }

    @Override
    public int getItemTextColor() {
        return ColorUtil.getColor(ColorKeys.listText);
    }

    @Override
    public int getItemBackgroundColor(int position) {
        // Returns 0 for every position; as an Android colour int, 0 is fully transparent.
        return 0;
    }

    @Override
    public int getNumColumns() {
        return 1;
    }

    @Override
    public AbsListView.LayoutParams getItemLayoutParams() {
        // The height from getDimension is cast to int, which drops any fractional part.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.getDimension(activity, 48));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The custom action bar is installed before the base onCreateView builds the list.
        View headView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        Button actionBack = (Button) headView.findViewById(IdRes.left);
        actionBack.setBackgroundResource(DrawableRes.btn_menu);
        actionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                host.toggleMenu();
            }
        });
        ((TextView)headView.findViewById(IdRes.text)).setText(textProperties.getProperty("INDEX_QUOTE_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(headView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
