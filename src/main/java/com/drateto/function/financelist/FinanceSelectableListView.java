package com.drateto.function.financelist;

import android.app.Activity;

/**
 * A sortable finance list that shows its groups as tabs above the rows: picking a tab sends
 * ACTION_GROUP_CHANGE with the tab's index ("PagePosition").
 */
public class FinanceSelectableListView extends FinanceSortableListView {

    public FinanceSelectableListView(Activity activity) {
        super(activity);
        tabsShown = true;
    }

    /** Marks the tab at position as the chosen group (no event is sent). */
    public void setTabPosition(int position) {
        selectTab(position);
    }
}
