package com.drateto.function.object;

import com.drateto.variable.object.STKItem;

/**
 * An item was added to a custom group from a list's menu (ListOptions): actionType what was done
 * (e.g. "ADD"), groupIndex the group's place among the groups, count the group's items now and
 * limitValue the most it holds.
 */
public interface AddCustomListener {

    void onAdded(String actionType, int groupIndex, STKItem item, String count, String limitValue);
}
