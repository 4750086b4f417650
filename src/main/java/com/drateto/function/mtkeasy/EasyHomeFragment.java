/*
 * Builds the "me" page. It inflates a custom action bar layout and installs it as the activity's
 * action bar, then inflates the about-me layout, switches six FinanceRowLayout rows with
 * setIsStockV2(true), and returns that layout as the fragment's content. The action bar view kept
 * in rootView is a separate inflation from the returned content view.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceRowLayout;

public class EasyHomeFragment extends BaseFragment {
    /**
     * The custom action bar view; setCustomView hands it to the action bar, and it is not the
     * fragment's returned view.
     */
    private View rootView;
    private TextView titleText;
    private Button leftButton;
    private RelativeLayout rightButton;
    private View aboutView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Actionbar layout
        rootView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, container, false);

        // Custom display must be enabled for the view given to setCustomView to appear. Hiding the
        // home area and clearing the background leave only the custom layout visible.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(rootView);

        leftButton = (Button) rootView.findViewById(IdRes.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        titleText = (TextView) rootView.findViewById(IdRes.easy_action_center_title);
        //Me
        ViewUtil.setTextFitWidth(titleText, "我", (int) ViewUtil.getScreenWidth(activity) / 3, (int) ViewUtil.dpToPx(activity, 18));

        rightButton = (RelativeLayout) rootView.findViewById(IdRes.easy_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Inflated without attaching to container. This view, not rootView, is returned and
        // becomes the fragment's view.
        aboutView = inflater.inflate(LayoutIds.easy_aboutme_mainlayout, container, false);
        // Each row is looked up by id inside aboutView. If an id is absent, findViewById returns
        // null and the following call throws.
        FinanceRowLayout themeRow = (FinanceRowLayout) aboutView.findViewById(IdRes.theme_color_insidetitle);
        themeRow.setIsStockV2(true);

        FinanceRowLayout priceRow = (FinanceRowLayout) aboutView.findViewById(IdRes.price_screen_insidetitle);
        priceRow.setIsStockV2(true);

        FinanceRowLayout priceUpdateRow = (FinanceRowLayout) aboutView.findViewById(IdRes.price_update_insidetitle);
        priceUpdateRow.setIsStockV2(true);

        FinanceRowLayout cloudSyncRow = (FinanceRowLayout) aboutView.findViewById(IdRes.cloud_sync_insidetitle);
        cloudSyncRow.setIsStockV2(true);

        FinanceRowLayout settingRow = (FinanceRowLayout) aboutView.findViewById(IdRes.setting_insidetitle);
        settingRow.setIsStockV2(true);

        FinanceRowLayout otherAppRow = (FinanceRowLayout) aboutView.findViewById(IdRes.other_app_insidetitle);
        otherAppRow.setIsStockV2(true);

        return aboutView;
    }
}
