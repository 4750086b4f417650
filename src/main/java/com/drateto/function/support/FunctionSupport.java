package com.drateto.function.support;

import android.app.Activity;

import com.drateto.function.CustomGroupAdapter;

/**
 * The custom-list support of a finance list page: the price-alert checker of its rows
 * (CustomGroupAdapter) under the name the finance list page keeps it.
 */
public class FunctionSupport extends CustomGroupAdapter {

    public FunctionSupport(Activity activity) {
        super(activity);
    }
}
