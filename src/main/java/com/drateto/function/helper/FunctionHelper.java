package com.drateto.function.helper;

import android.app.Activity;

import com.drateto.function.CustomGroupAdapter;

/**
 * The custom-list support of the second finance list page: the price-alert checker of its rows
 * (CustomGroupAdapter) under the name that page keeps it.
 */
public class FunctionHelper extends CustomGroupAdapter {

    public FunctionHelper(Activity activity) {
        super(activity);
    }
}
