package com.drateto.securities.utility;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parameters the trade server sends at login; so far the trade items it supports
 * ("SUPPORTED_ITEMS" of the login answer). One shared instance.
 */
public class TPParameters {

    private static final TPParameters instance = new TPParameters();

    private final Set<String> supportedItems = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static TPParameters getInstance() {
        return instance;
    }

    /** A copy of the supported items, in the order the server listed them. */
    public Set<String> getSupportedItems() {
        synchronized (supportedItems) {
            return new LinkedHashSet<>(supportedItems);
        }
    }

    public void setSupportedItems(String[] items) {
        synchronized (supportedItems) {
            supportedItems.clear();
            Collections.addAll(supportedItems, items);
        }
    }
}
