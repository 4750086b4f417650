/*
 * Shows the patent notices as a screen with a custom action bar. onCreate loads text properties
 * and a text size. onCreateView picks one of two action bar layouts by build number, hides the
 * general content view and adds one white TextView per comma-separated entry of the PATENTS config
 * property. The back control pops the fragment back stack.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PatentInfoFragment extends BaseFragment {
    private View rootView;
    private View backButtonView = null;
    private View titleView = null;
    private View actionBarView;
    /**
     * Pixel value read from the dimension resource in loadTextSize.
     */
    private int textSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.loadTextProperties(activity);
        loadTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_system_info_common,
                container, false);

        // Build number 3 uses the v2 bar with an image back button and a white title. Any other
        // value uses the simple bar, with a text BACK button and a centered title at 20dp.
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container,
                    false);
            backButtonView = actionBarView.findViewById(IdRes.left);
            backButtonView.setBackgroundResource(DrawableRes.btn_back_2);
            titleView = actionBarView.findViewById(IdRes.text);
            ((TextView) titleView).setTextColor(Color.WHITE);
            ((TextView) titleView).setText(textProperties.getProperty("PATENT_TITLE", ""));
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container,
                    false);
            backButtonView = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) backButtonView).setText(textProperties.getProperty("BACK", ""));

            titleView = actionBarView.findViewById(IdRes.actionbar_title);
            ((DratetoTextView) titleView).setTextSize(ViewUtil.dpToPx(activity, 20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView) titleView).setText(textProperties.getProperty("PATENT_TITLE", ""));
        }

        // Both action bar layouts share this back handling.
        backButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Sets DISPLAY_SHOW_CUSTOM as the only display option, which clears the others, so only
        // the custom view is drawn.
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        ((LinearLayout) rootView.findViewById(IdRes.contentView))
                .setVisibility(View.GONE);
        LinearLayout ll = (LinearLayout) rootView.findViewById(IdRes.patentView);

        // Each comma-separated entry becomes its own line; for example "A,B" adds two TextViews in
        // that order.
        String[] content = configProperties.getProperty("PATENTS").split(",");
        LinearLayout.LayoutParams p;
        TextView tv;
        for (int i = 0; i < content.length; i++) {
            tv = new TextView(activity);
            tv.setTextColor(Color.WHITE);
            p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each line gets 5 px on its left and right.
            p.setMargins(5, 0, 5, 0);
            tv.setLayoutParams(p);
            // Text is fitted to the full screen width. textSize comes from loadTextSize, which
            // runs in onCreate.
            ViewUtil.setTextAndSize(tv, content[i], (int) ViewUtil.getScreenWidth(activity),
                    ViewUtil.dpToPx(activity, textSize));
            ll.addView(tv);
        }

        return rootView;
    }

    /**
     * Loaded once in onCreate, before onCreateView reads it.
     */
    private void loadTextSize() {
        textSize = FunctionUtil.getDimenPixels(activity, DimenRes.patent_frame_context_text_size);
    }
}
