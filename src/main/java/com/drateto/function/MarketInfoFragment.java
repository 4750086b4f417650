/*
 * Shows a list screen whose action bar holds a back button and a centred white title, both read
 * from textProperties. onCreateView installs this custom action bar first and only then lets the
 * superclass build the list. The remaining overrides are style hooks that the list base class asks
 * for: row and text background colours, item layout and layout params, theme text colour, and a
 * black divider with its height.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import com.drateto.skin.theme.color.ThemeColors;

public class MarketInfoFragment extends TvListFragment {

    protected View actionBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The action bar view is inflated without attaching it to the container, because it is
        // handed to the action bar below rather than to the fragment's own layout.
        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops the back stack of the fragment manager, so the back button returns to
                // whatever screen was shown before this one.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView titleTv = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setText(textProperties.getProperty("MARKET_INFO_TITLE", ""));
        titleTv.setTextSize(ViewUtil.dpToPx(activity, 20));
        titleTv.setGravity(Gravity.CENTER);


        // setDisplayOptions replaces the whole flag mask with the given value, so any display
        // flags set earlier by other screens are dropped before the custom view is installed.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getRowBackgroundColor(int position) {
        // Every row gets the same fixed grey whatever the position, so rows are not striped.
        return Color.parseColor("#cecfce");
    }

    @Override
    protected AbsListView.LayoutParams createItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_menu_common;
    }

    @Override
    protected int getTextColor() {
        return ColorUtil.getColor(ThemeColors.listTextColor);
    }

    @Override
    protected int getTextBackgroundColor(int position) {
        return Color.LTGRAY;
    }
    @Override
    protected Drawable getDivider() {
        // All three gradient stops are the same colour, so the gradient draws as a solid black
        // line.
        return new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {Color.BLACK, Color.BLACK, Color.BLACK});
    }
    @Override
    protected int getDividerHeight() {
        // The pixel value is cast to int, which drops any fraction rather than rounding it.
        return (int) ViewUtil.dpToPx(activity, 3);
    }

}
