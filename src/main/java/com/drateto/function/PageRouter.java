package com.drateto.function;

import android.app.Activity;

/** Opens the trade side's pages by menu code (see SubscriptionPrefectureFragment.openTradeMenu). */
public final class PageRouter {

    private PageRouter() {
    }

    /** Opens the trade menu menuCode; nothing without a code or outside the main activity. */
    public static void openTradeMenu(Activity activity, String menuCode) {
        SubscriptionPrefectureFragment.openTradeMenu(activity, menuCode);
    }
}
