package com.drateto.function.financelist;

import android.app.Activity;

/**
 * Owns the list view of a finance list page and the page's list modes: custom (self-chosen)
 * group, edit mode, extra cloud group. Group pages (grouped = true) get a list with group tabs,
 * other pages a sortable list.
 */
public class FinanceViewManager {

    /** View types: plain rows, grid, rows with charts; 3 and 4 are the chart lists of cloud groups. */
    public static final int TYPE_LIST = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_LIST_CHART = 2;

    private final Activity activity;
    private final boolean grouped;
    private FinanceListView listView;
    private int viewType = TYPE_LIST;
    private boolean customMode;
    private boolean editMode;
    private boolean extraCloudMode;

    public FinanceViewManager(Activity activity, boolean grouped) {
        this.activity = activity;
        this.grouped = grouped;
    }

    /** Chooses the view type and creates the list view (once). */
    public void init(int type) {
        viewType = type;
        getListView();
    }

    public FinanceListView getListView() {
        if (listView == null) {
            listView = grouped ? new FinanceSelectableListView(activity) : new FinanceSortableListView(activity);
        }
        return listView;
    }

    public int getViewType() {
        return viewType;
    }

    /** Same as getViewType. */
    public int getType() {
        return viewType;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setCustomMode(boolean custom) {
        customMode = custom;
        getListView().setCustomFlag(custom);
    }

    public boolean isCustomMode() {
        return customMode;
    }

    /** Edit mode picks rows by holding them; leaving it clears what was picked. */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            getListView().clearSelection(null);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setExtraCloudMode(boolean cloud) {
        extraCloudMode = cloud;
    }

    public boolean isExtraCloudMode() {
        return extraCloudMode;
    }

    /** True while the list view is in use by its page (created and not released). */
    public boolean isBusy() {
        return listView != null && !listView.isReleased();
    }

    public boolean hasLoaded() {
        return listView != null && listView.hasLoaded();
    }

    // ---------------------------------------------------------------- the names FinanceListManager uses

    private boolean myStockList;

    /** Same as setCustomMode. */
    public void setCustomList(boolean custom) {
        setCustomMode(custom);
    }

    public boolean isCustomList() {
        return customMode;
    }

    /** The list shows the stocks the trade account holds. */
    public void setMyStockList(boolean myStock) {
        myStockList = myStock;
    }

    public boolean isMyStockList() {
        return myStockList;
    }

    /** Same as setExtraCloudMode. */
    public void setExtraCloudGroup(boolean cloud) {
        setExtraCloudMode(cloud);
    }

    /** Whether the alerts of the list ring (the setting "FINANCE_LIST_SOUND", off by default). */
    public boolean isSoundEnabled() {
        return activity.getSharedPreferences(activity.getPackageName() + "_preferences", android.content.Context.MODE_PRIVATE)
                .getBoolean("FINANCE_LIST_SOUND", false);
    }
}
