/*
 * Supplies a fragment whose view is only a white LinearLayout built in code from the activity,
 * with no layout resource and no start-up work beyond the base class.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BlankFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout panel = new LinearLayout(activity);

        panel.setBackgroundColor(Color.WHITE);

        return panel;
    }

    @Override
    public void onStart() {

        super.onStart();

    }
}
