/*
 * Gives the quote list its US look by overriding QuoteListFragment's two action-bar builders and
 * its row appearance. The root layout shows a menu button that toggles the host menu, while the
 * sub layout shows a back button that resets the screen to the US root list and hands the change
 * to the inherited handler as message 1. Rows are 48 scaled units tall, use the theme text colour
 * and a visible arrow, and alternate between the even and odd theme background colours.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;

public class UsQuoteListFragment extends QuoteListFragment {
    /**
     * Builds the custom bar for levels below the root: a back button, the current functionName as
     * title and the right button hidden.
     */
    @Override
    protected void buildSubLayout(LayoutInflater inflater,
                                  ViewGroup container) {
        // inflate action bar
        View actionBarView = inflater.inflate(
                LayoutIds.actionbar_normal_v2, container,
                false);

        // button back
        Button backButton = (Button) actionBarView
                .findViewById(IdRes.left);
        // The button is sized to 30 by 30 scaled units with a 5-unit left margin; the assignments
        // change the existing MarginLayoutParams, so the parent must supply that type.
        backButton.setBackgroundResource(DrawableRes.btn_back_2);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).leftMargin = (int) ViewUtil
                .getScaledSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).width = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).height = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).leftMargin = (int) ViewUtil
                .getScaledSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).width = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).height = (int) ViewUtil
                .getScaledSize(activity, 30);
        backButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Back resets the state to the US root: layer 1, functionId US, and the
                        // code and name lists read from the US_Code and US_Name config entries.
                        layer = 1;
                        functionId = "US";
                        functionName = textProperties
                                .getProperty("TYPE_QUOTE_US_TITLE");
                        // Splitting on commas turns a value such as A,B,C into three entries.
                        functionIds = configProperties
                                .getProperty(
                                        functionId
                                                + "_Code")
                                .split(",");
                        functionNames = configProperties
                                .getProperty(
                                        functionId
                                                + "_Name")
                                .split(",");

                        // The reset state is acted on through the inherited handler as message 1.
                        handler.sendEmptyMessage(1);
                    }
                });

        // title bar
        titleView = actionBarView
                .findViewById(IdRes.text);
        ((TextView) titleView).setText(functionName);

        // right button hidden
        actionBarView
                .findViewById(IdRes.right)
                .setVisibility(View.GONE);

        // Options are set before the view is attached; 16 matches the platform's
        // DISPLAY_SHOW_CUSTOM flag, which shows the custom view.
        getActionBarCompat().setDisplayOptions(16);
        getActionBarCompat().setCustomView(actionBarView);
    }

    /**
     * Builds the root-level bar with the same layout, but here the left button opens or closes the
     * host's menu instead of going back.
     */
    @Override
    protected void buildRootLayout(LayoutInflater inflater,
                                   ViewGroup container) {

        // inflate action bar
        View actionBarView = inflater.inflate(
                LayoutIds.actionbar_normal_v2, container,
                false);

        // menu button
        Button backButton = (Button) actionBarView
                .findViewById(IdRes.left);
        backButton.setBackgroundResource(DrawableRes.btn_menu);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).leftMargin = (int) ViewUtil
                .getScaledSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).width = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).height = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).leftMargin = (int) ViewUtil
                .getScaledSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).width = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton
                .getLayoutParams()).height = (int) ViewUtil
                .getScaledSize(activity, 30);

        backButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        host.toggleMenu();
                    }
                });

        // title bar
        titleView = actionBarView
                .findViewById(IdRes.text);
        ((TextView) titleView).setText(functionName);

        // right button hidden
        actionBarView
                .findViewById(IdRes.right)
                .setVisibility(View.GONE);


        getActionBarCompat().setDisplayOptions(16);
        getActionBarCompat().setCustomView(actionBarView);
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Each row is full width and 48 scaled units tall.
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ViewUtil.getScaledSize(activity, 48));
    }
    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }
    @Override
    protected int getItemTextColor() {
        return ColorUtil
                .getColor(ThemeColors.listItemText);
    }
    @Override
    protected int getItemBackgroundColor(int position) {
        // No colour comes from this method; bindItemView paints each row's background instead.
        return 0;
    }
    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }
    @Override
    protected void bindItemView(View convertView, int position) {
        // Rows alternate by position parity: 0, 2, 4 take the even-row colour and 1, 3, 5 the
        // odd-row colour.
        if (position % 2 == 0) {
            convertView
                    .setBackgroundColor(ColorUtil
                            .getColor(ThemeColors.listRowEven));
        } else {
            convertView
                    .setBackgroundColor(ColorUtil
                            .getColor(ThemeColors.listRowOdd));
        }
    }
}
