/*
 * Shows the decision menu as a two-column grid under a custom action bar with a back button and a
 * centered title. onCreateView installs that bar first and then leaves the page body to the base
 * frame. The other overrides give the base its item layout, item size, colors and column count.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import com.drateto.skin.theme.color.ThemeColors;

public class DecisionFrameFragment extends BaseDecisionFrame {
    @Override
    public AbsListView.LayoutParams getItemLayoutParams() {

        // Each grid item spans its column's width, and its height follows its content.
        return new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple,
                container,
                false);

        // Back button
        DratetoActionBarButton backButton = ((DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left));
        backButton.setText(this.textProperties.getProperty("BACK", ""));
        // Back simply pops this fragment off the back stack, with no confirmation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecisionFrameFragment.this.getFragmentManager().popBackStack();
            }
        });

        // Title
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        // The title size is 20 converted by toPixelSize for this activity.
        title.setTextSize(com.drateto.variable.utility.ViewUtil.toPixelSize(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(this.textProperties.getProperty("DECISION_FRAME_TITLE", ""));

        // Action bar
        this.getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        this.getActionBar().setCustomView(actionBarView);

        // The custom bar is in place before the base builds and returns the page body.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getItemLayoutRes() {
        return LayoutRes.item_menu_common_v4;
    }

    @Override
    public int getItemTextColor() {
        // Item text uses the same theme color as the page background, drawn over light gray item
        // backgrounds.
        return com.drateto.variable.utility.ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND);
    }

    @Override
    public int getItemBackgroundColor(int index) {
        return Color.LTGRAY;
    }

    @Override
    protected int getPageBackgroundColor() {
        return com.drateto.variable.utility.ColorUtil.getColor(ThemeColors.PAGE_BACKGROUND);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Left empty, so items get only the shared text and background colors and no per-index
     * styling.
     */
    @Override
    protected void styleItemView(View child, int index) {

    }
}
