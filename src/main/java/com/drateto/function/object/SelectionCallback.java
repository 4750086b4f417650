package com.drateto.function.object;

/**
 * Told which entries a selection dialog or chart of the company-data pages has chosen (their
 * indexes). Pages override onSelected or onSelectionChanged; the dialog calls onSelected.
 */
public interface SelectionCallback {

    /** The chosen indexes; by default handed to onSelectionChanged. */
    default void onSelected(int[] indexes) {
        onSelectionChanged(indexes);
    }

    /** The chosen indexes under the name some pages override; by default only logged. */
    default void onSelectionChanged(int[] selection) {
        android.util.Log.d("SelectionCallback", "selection not handled: " + java.util.Arrays.toString(selection));
    }
}
