package com.drateto.function.object;

/**
 * Told when an item of the TV left menu is chosen, before the menu opens its page.
 */
public interface ItemClickListener {

    /** The item was chosen; pages that only follow the choice override onItemClick instead. */
    default void onLeftItemClick() {
        onItemClick();
    }

    /** An item of a TV menu (left menu or self-choose list) was chosen. */
    default void onItemClick() {
        // listeners that override onLeftItemClick do not use this name
    }
}
