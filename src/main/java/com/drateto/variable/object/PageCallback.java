package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

/**
 * Notifications a page host receives about loading, selection, refresh and query changes.
 */
public interface PageCallback {

    void onDataLoaded();

    void onItemSelected2(STKItem item);

    void onPairSelected(STKItem upItem, STKItem downItem);

    void onRefresh();

    void onQueryChanged(String query);

    Fragment getDetailFragment();

    /** The page drops what it loaded for its item (the frame is about to show another). */
    void clearData();
}
