package com.drateto.function.t9;

import com.drateto.variable.object.STKItem;

/**
 * Tells the page that asked (one listener at a time) when a stock was put into a custom group.
 * CustomListDb.saveContent reports every code a save added.
 */
public final class AddCustomHelper {

    /** Told about a stock added to group groupKey. */
    public interface OnAddCustomListener {
        void onAdded(String groupKey, int addType, STKItem item, int quoteOrder, boolean pushAlert);
    }

    /** addType of a stock added through the add-to-custom-list page. */
    public static final int ADD_FROM_LIST = 0;

    private static OnAddCustomListener listener;

    private AddCustomHelper() {
    }

    public static synchronized void setOnAddCustomListener(OnAddCustomListener l) {
        listener = l;
    }

    public static synchronized OnAddCustomListener getOnAddCustomListener() {
        return listener;
    }

    /** Reports an added stock to the listener, if one is set. */
    public static void notifyAdded(String groupKey, int addType, STKItem item, int quoteOrder, boolean pushAlert) {
        OnAddCustomListener l = getOnAddCustomListener();
        if (l != null) {
            l.onAdded(groupKey, addType, item, quoteOrder, pushAlert);
        }
    }
}
