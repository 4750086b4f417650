/*
 * Makes the tabbed grid a plain one-column list. Each row is full width and 48dp tall, with
 * alternating theme backgrounds and themed text. Before the base class builds the pager, it puts a
 * custom action bar in place, with a menu button that toggles the host menu and a title taken from
 * the text properties.
 */
package com.drateto.function;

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

public class DecisionMenuFrame extends BaseDecisionFrame {
    @Override
    protected void styleItemView(View view, int position) {
        // Even rows get body_bg and odd rows get star_odd_cell, so rows 0 and 2 share one color
        // and row 1 has the other.
        if (position % 2 == 0) {
            view.setBackgroundColor(ColorUtil.getColor(ThemeColors.body_bg));
        } else {
            view.setBackgroundColor(ColorUtil.getColor(ThemeColors.star_odd_cell));
        }
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    public int getItemBackgroundColor(int position) {
        // Color 0 is transparent, so the row background set in styleItemView shows through the
        // text.
        return 0;
    }

    @Override
    public int getItemTextColor() {
        return ColorUtil.getColor(ThemeColors.common_font);
    }

    @Override
    public AbsListView.LayoutParams getItemLayoutParams() {
        // Width -1 is MATCH_PARENT, so each row fills the grid's single column.
        return new AbsListView.LayoutParams(-1, (int) ViewUtil.dpToPx(activity, 48));
    }

    @Override
    protected int getPageBackgroundColor() {
        return ColorUtil.getColor(ThemeColors.body_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // The custom action bar is set up before delegating, and the base class then builds the
        // pager and selects the first tab.
        View inflateView = inflator.inflate(LayoutIds.actionbar_normal_v2, container, false);
        Button backButton = (Button) inflateView.findViewById(IdRes.left);
        backButton.setBackgroundResource(DrawableRes.btn_menu);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                host.toggleMenu();
            }
        });
        ((TextView) inflateView.findViewById(IdRes.text)).setText(textProperties.getProperty("DECISION_FRAME_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(inflateView);
        return super.onCreateView(inflator, container, savedInstanceState);
    }
}
