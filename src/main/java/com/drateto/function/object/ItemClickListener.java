package com.drateto.function.object;

/**
 * Told when an item of the TV left menu is chosen, before the menu opens its page.
 */
public interface ItemClickListener {

    void onLeftItemClick();
}
