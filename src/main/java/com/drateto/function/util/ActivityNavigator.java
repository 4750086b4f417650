package com.drateto.function.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.drateto.function.SearchPopup;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** Opens the pages and popups that several pages lead to. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * Opens the stock's detail page ("StockDetail" with the item as the one-item ItemSet); extra
     * goes into its config. asRoot makes it the only page (no way back).
     */
    public static void openStockPage(Activity activity, IFunction host, Bundle extra, STKItem item, boolean asRoot) {
        Bundle config = extra == null ? new Bundle() : new Bundle(extra);
        ArrayList<STKItem> set = new ArrayList<STKItem>();
        set.add(item);
        config.putParcelableArrayList("ItemSet", set);
        config.putInt("ItemPosition", 0);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        if (asRoot) {
            bundle.putBoolean("Back", false);
        }
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    /** openStockPage with the arguments in the order the subscription pages give them. */
    public static void openStockDetail(Activity activity, STKItem item, IFunction host, Bundle extra) {
        openStockPage(activity, host, extra, item, false);
    }

    // part "news": the forum's reply composer
    /** The reply composer shown over the page (openReport), closed by goBack. */
    private static PopupWindow reportPopup;

    /**
     * Shows the forum's reply composer (RePostView) for config's "content_code" / "report_code"
     * over the whole page; goBack closes it.
     */
    public static PopupWindow openReport(Activity activity, IFunction host, Bundle config) {
        goBack();
        com.drateto.function.RePostView view = new com.drateto.function.RePostView(activity, host, config);
        PopupWindow popup = new PopupWindow(view.getView(), android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(false);
        popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        reportPopup = popup;
        return popup;
    }

    /** Closes the reply composer openReport showed; nothing when none is shown. */
    public static void goBack() {
        PopupWindow popup = reportPopup;
        reportPopup = null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Shows a stock search over the page; a picked item goes to listener. */
    public static PopupWindow showSearchPopup(Activity activity, IFunction host, Bundle config, ItemActionListener listener) {
        return new SearchPopup(activity, listener).showOver(activity);
    }

    /** Same as showSearchPopup. */
    public static PopupWindow showStockSearch(Activity activity, IFunction host, Bundle config, ItemActionListener listener) {
        return showSearchPopup(activity, host, config, listener);
    }

    /**
     * Opens the add-to-custom-list page for the item ("AddCustomList" with ItemSet [item]);
     * withPrompt is passed on as its config "ShowPrompt".
     */
    public static void showAddCustom(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(item);
        Bundle pageConfig = new Bundle();
        pageConfig.putParcelableArrayList("ItemSet", items);
        pageConfig.putBoolean("ShowPrompt", withPrompt);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AddCustomList");
        bundle.putBundle("Config", pageConfig);
        host.doFunctionEvent(bundle);
    }

    /** Same as showAddCustom (the smart lists' name). */
    public static void addToSelfChoose(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /** Same as showAddCustom. */
    public static void addSelfChoose(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /** Same as showAddCustom. */
    public static void addCustomStock(Activity activity, IFunction host, Bundle config, STKItem item, boolean withPrompt) {
        showAddCustom(activity, host, config, item, withPrompt);
    }

    /**
     * The stock search popup of the alert pages: a pick goes to StockSelector's listener when one
     * is set (the page sets it after opening the popup), else to listener.
     */
    public static PopupWindow showStockPopup(Activity activity, IFunction host, Bundle config, final ItemActionListener listener) {
        com.drateto.function.selector.StockSelector.setListener(null);
        return showSearchPopup(activity, host, config, new ItemActionListener() {
            @Override
            public void onItemSelected(STKItem item, int status) {
                com.drateto.function.selector.StockSelector.select(item, status, listener);
            }
        });
    }

    /** Same as openStockPage (part "options"). */
    public static void navigate(Activity activity, IFunction host, Bundle extra, STKItem item, boolean asRoot) {
        openStockPage(activity, host, extra, item, asRoot);
    }
}
