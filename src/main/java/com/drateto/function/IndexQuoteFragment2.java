/*
 * Shows a one-column list of market indexes through the hooks it overrides from MenuGridFragment.
 * Codes and labels come from the comma-separated INDEX_Code2 and INDEX_Name2 config entries. This
 * class adds 48 dp rows, theme colours with alternating row backgrounds, and a custom action bar
 * whose left button toggles the host's menu.
 */
package com.drateto.function;

import android.graphics.Color;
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

public class IndexQuoteFragment2 extends MenuGridFragment {

    @Override
    protected String[] getMarketTypes() {
        // String.split on commas does no trimming, so spaces around a comma stay part of each
        // code; the same holds for the INDEX_Name2 labels below.
        return configProperties.getProperty("INDEX_Code2").split(",");
    }

    @Override
    public AbsListView.LayoutParams getItemLayoutParams() {
        // Rows fill the width and are 48 dp high, converted to pixels for this activity.
        return new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar view is inflated with container only for layout params, then installed as
        // the custom view with the home icon hidden and the default background removed, before the
        // superclass builds the list.
        View actionBar = inflater.inflate(
                LayoutIds.actionbar_normal_v2, container, false);
        Button button = (Button) actionBar.findViewById(IdRes.left);
        button.setBackgroundResource(DrawableRes.btn_menu);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                host.toggleMenu();
            }

        });

        TextView textView = (TextView) actionBar.findViewById(IdRes.text);
        textView.setText(textProperties.getProperty("INDEX_QUOTE_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //override methods===============================================================================
    @Override
    public int getNumColumns() {
        return 1;
    }

    @Override
    public int getItemBackgroundColor(int position) {
        return Color.TRANSPARENT;
    }

    @Override
    public int getItemTextColor() {
        return ColorUtil.getColor(ThemeColors.ITEM_TEXT);
    }

    @Override
    public int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    protected void onBindItem(View convertView, int index) {
        // Even positions get BACKGROUND and odd ones BACKGROUND_ALTERNATE, so rows 0, 2 and 4
        // share one colour, and getBackgroundColor matches the even rows.
        if (index % 2 == 0) {
            convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND));
        } else {
            convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.BACKGROUND_ALTERNATE));
        }
    }

    @Override
    protected int getBackgroundColor() {
        return ColorUtil.getColor(ThemeColors.BACKGROUND);
    }

    @Override
    protected String[] getFunctionNames() {
        return configProperties.getProperty("INDEX_Name2").split(",");
    }
}
