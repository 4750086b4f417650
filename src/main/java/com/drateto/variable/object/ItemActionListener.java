package com.drateto.variable.object;

/**
 * Told which item the user picked on a page opened through IFunction.addPage (or a search
 * popup), with its position in that page's list. Pages override the method under the name they
 * use; the pick goes onItemSelected -> onItemClick -> onItemChosen -> b. onItemAction (also named
 * onItemSelect, onItemLongSelected) lets a listener take a pick over first: true means handled.
 */
public interface ItemActionListener {

    default void onItemSelected(STKItem item, int position) {
        onItemClick(item, position);
    }

    default void onItemClick(STKItem item, int position) {
        onItemChosen(item, position);
    }

    /** The last name of a pick; a listener that overrides none of them ignores picks. */
    default void onItemChosen(STKItem item, int position) {
        // no handler: the pick is dropped
    }

    default boolean onItemAction(STKItem item, ItemSelection selection, int position) {
        return onItemLongClick(item, selection, position);
    }

    /** onItemAction under the name the stock order page (StockOrderPage) overrides; false: not handled. */
    default boolean onItemLongClick(STKItem item, ItemSelection selection, int position) {
        return false;
    }

    /** The picker's current item changed to item (before a pick); listeners that follow it override. */
    default void onItemChanged(STKItem item, int position) {
    }

    /** onItemAction under the name the stock detail's search uses. */
    default boolean onItemChosenWithSelection(STKItem item, ItemSelection selection, int position) {
        return onItemAction(item, selection, position);
    }

    default boolean onItemSelect(STKItem item, ItemSelection selection, int position) {
        return onItemAction(item, selection, position);
    }

    default boolean onItemSelected(STKItem item, ItemSelection selection, int position) {
        return onItemAction(item, selection, position);
    }

    default boolean onItemLongSelected(STKItem item, ItemSelection selection, int position) {
        return onItemAction(item, selection, position);
    }
}
