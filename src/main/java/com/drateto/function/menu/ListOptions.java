package com.drateto.function.menu;

import com.drateto.function.object.AddCustomListener;
import com.drateto.variable.object.STKItem;

/**
 * The options of a list item's menu that change the custom groups: the list showing the groups
 * registers (setOnAddCustomListener) to hear of an item added to one, and the adding side tells
 * it (notifyAdded).
 */
public final class ListOptions {

    private static AddCustomListener addCustomListener;

    private ListOptions() {
    }

    public static synchronized void setOnAddCustomListener(AddCustomListener listener) {
        addCustomListener = listener;
    }

    /** item was added to the group at groupIndex, which now holds count of limit items. */
    public static void notifyAdded(String actionType, int groupIndex, STKItem item, int count, int limit) {
        AddCustomListener listener;
        synchronized (ListOptions.class) {
            listener = addCustomListener;
        }
        if (listener != null) {
            listener.onAdded(actionType, groupIndex, item, String.valueOf(count), String.valueOf(limit));
        }
    }
}
