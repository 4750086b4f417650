package com.drateto.function.classical;

/**
 * The page that holds a list of items (the classical stock detail page) and steps through it:
 * the chart and tick pages it shows call it from their previous / next buttons.
 */
public interface PageNavigator {

    void previousPage();

    void nextPage();

    /** Same as previousPage. */
    default void showPrevious() {
        previousPage();
    }

    /** Same as nextPage. */
    default void showNext() {
        nextPage();
    }
}
