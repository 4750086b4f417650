/*
 * Inflates the action bar layout and binds its parts to inherited fields: the left button becomes
 * buyButton with the btn_back_2 background, the text becomes titleView, and the right button is
 * kept as bodyView but hidden.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ActionBarFragment2 extends SubscriptionDetailBaseFragment {
    @Override
    protected void initContent(LayoutInflater inflater, ViewGroup container) {
        backView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        buyButton = (Button) backView.findViewById(IdRes.left);
        buyButton.setBackgroundResource(DrawableRes.btn_back_2);
        titleView = (TextView) backView.findViewById(IdRes.text);
        bodyView = (Button) backView.findViewById(IdRes.right);
        bodyView.setVisibility(View.GONE);
    }
}
