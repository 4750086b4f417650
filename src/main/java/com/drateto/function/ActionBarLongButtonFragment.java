/*
 * Replaces the header with the long-button action bar layout, taking its centre text as the title
 * and its left button as the confirm button with a back drawable, and hiding the right button,
 * which is kept as footerView.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ActionBarLongButtonFragment extends SubscriptionPrefectureAlertFragment {
    @Override
    protected void initContentView(LayoutInflater inflater, ViewGroup container) {
        headerView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        titleTextView = (TextView) headerView.findViewById(IdRes.text);
        confirmButton = (Button) headerView.findViewById(IdRes.left);
        confirmButton.setBackgroundResource(DrawableRes.btn_back_2);
        footerView = (Button) headerView.findViewById(IdRes.right);
        footerView.setVisibility(View.GONE);
    }
}
