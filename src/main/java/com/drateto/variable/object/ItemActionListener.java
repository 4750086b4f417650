package com.drateto.variable.object;

/**
 * Told which item the user picked on a page opened through IFunction.addPage, with its position in
 * that page's list.
 */
public interface ItemActionListener {

    void onItemSelected(STKItem item, int position);
}
