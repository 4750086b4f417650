package com.drateto.appwidget.resource;

import android.content.Context;

import com.drateto.variable.utility.PropertyLoader;

import java.util.Properties;

/**
 * The app's display texts (raw/message) for code that has only a Context at hand, such as
 * widgets and callbacks.
 */
public class MessageResource {

    public static Properties getProperties(Context context) {
        return PropertyLoader.loadMessages(context);
    }
}
