package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A stock information page (the web page StockInfoContentFragment, the native pager
 * StockInfoViewPagerFragment) opened as a page of its own: it holds the page ("StockInfoPage", its
 * class) as the detail frame's overlay does and leaves on the page's 返回 (request 1026).
 */
public class StockInfoPageFrame extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout root = new FrameLayout(activity);
        root.setId(IdRes.stock_info_view);
        if (getChildFragmentManager().findFragmentById(IdRes.stock_info_view) == null) {
            BaseFragment page = (BaseFragment) FinanceGroupAdapter.newPage(config.getString("StockInfoPage"));
            page.setArguments(config);
            getChildFragmentManager().beginTransaction().add(IdRes.stock_info_view, page).commitAllowingStateLoss();
            if (page instanceof StockInfoContentFragment) {
                // the web page reads its function from what the frame hands it; the native pager from its config
                page.loadPage(config);
            }
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1026) {
            activity.onBackPressed();
        }
    }
}
