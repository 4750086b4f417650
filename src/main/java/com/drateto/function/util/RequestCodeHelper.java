package com.drateto.function.util;

/**
 * The request code of pages opened for a result, under the name the RT diagram uses; the results
 * are noted by AppEventDispatcher (getInstance is that dispatcher).
 */
public final class RequestCodeHelper {

    public static final int REQUEST_CODE = AppEventDispatcher.REQUEST_CODE;

    private RequestCodeHelper() {
    }

    public static AppEventDispatcher getInstance() {
        return AppEventDispatcher.getInstance();
    }
}
