package com.drateto.function.object;

/** The periods chosen for the columns of a finance table (one index per column, in order). */
public interface IItemSelectListener extends SelectionCallback {

    void onItemsSelected(int[] indexes);

    @Override
    default void onSelectionChanged(int[] selection) {
        onItemsSelected(selection);
    }
}
