package com.drateto.function.object;

/**
 * The choice made in a stock's long-press menu (ActivityNavigator.openStockMenu): menuId is the
 * menu entry's function name, productType the item's product type as a number (0 when unknown).
 * Listeners implement it under one of the two names; onMenuAction hands over to onAction.
 */
public interface MenuActionListener {

    default void onMenuAction(String menuId, int productType) {
        onAction(menuId, productType);
    }

    /** onMenuAction under the name the finance lists use. */
    default void onAction(String menuId, int productType) {
        android.util.Log.d("MenuActionListener", "menu " + menuId + " not handled by " + getClass().getName());
    }
}
