package com.drateto.function.object;

/**
 * The choice made in a stock's long-press menu (ActivityNavigator.openStockMenu): menuId is the
 * menu entry's function name, productType the item's product type as a number (0 when unknown).
 */
public interface MenuActionListener {

    void onMenuAction(String menuId, int productType);
}
