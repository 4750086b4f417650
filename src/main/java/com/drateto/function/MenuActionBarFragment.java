/*
 * Gives the inherited left action-bar button a menu look: initActionBar finds it in actionBarView,
 * sets the menu drawable and sizes it to 30 by 30 scaled units with a 5-unit left margin.
 */
package com.drateto.function;

import android.view.ViewGroup;

import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;

public class MenuActionBarFragment extends ActiveBackBaseFragment {

    @Override
    protected void initActionBar() {
        actionBarLeftButton = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_left);
        actionBarLeftButton
                .setBackgroundResource(DrawableRes.btn_menu);
        ((ViewGroup.MarginLayoutParams) actionBarLeftButton.getLayoutParams()).leftMargin = (int) ViewUtil
                .getScaledSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) actionBarLeftButton.getLayoutParams()).width = (int) ViewUtil
                .getScaledSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionBarLeftButton.getLayoutParams()).height = (int) ViewUtil
                .getScaledSize(activity, 30);

    }
}
