package com.drateto.function.util;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.widget.dialog.DialogHelper;

/** Shows the detail of a stock journal's event. */
public final class StockJornalUtility {

    private StockJornalUtility() {
    }

    /** A dialog with the event, its date and its detail (the page's config is kept for the host). */
    public static void showJornalDetail(Activity activity, IFunction host, Bundle config, ADJornal jornal) {
        if (activity == null || jornal == null) {
            return;
        }
        StringBuilder message = new StringBuilder(jornal.event);
        message.append('\n').append(jornal.date);
        if (jornal.detail != null && jornal.detail.length() > 0) {
            message.append('\n').append(jornal.detail);
        }
        DialogHelper.Factory.createAlertDialog(activity, message.toString(), null).show();
    }
}
