package com.drateto.function.search;

import com.drateto.function.t9.SearchListenerHolder;
import com.drateto.variable.object.ItemActionListener;

/**
 * Hands the stock picked in the search popup to the page that opened it: the listener is kept
 * where the search panel reads it (SearchListenerHolder).
 */
public final class SearchResultDispatcher {

    private SearchResultDispatcher() {
    }

    public static void setListener(ItemActionListener listener) {
        SearchListenerHolder.setListener(listener);
    }

    public static ItemActionListener getListener() {
        return SearchListenerHolder.getListener();
    }
}
