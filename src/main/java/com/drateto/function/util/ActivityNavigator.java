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
}
