package com.drateto.function.util;

import android.content.Context;

import com.drateto.function.R;

/**
 * Helpers shared by the function pages.
 */
public final class FunctionUtil {

    private FunctionUtil() {
    }

    /** The text of a string resource. */
    public static String getText(Context context, int resId) {
        return context.getResources().getText(resId).toString();
    }

    /**
     * The message for a negative result of a telegram send (PublishTelegram.send): -1 the request
     * was empty, -2 no connection to that server; other codes are shown with their number.
     */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case -1:
                return context.getString(R.string.telegram_error_empty_request);
            case -2:
                return context.getString(R.string.telegram_error_no_channel);
            default:
                return context.getString(R.string.telegram_send_failed, code);
        }
    }

    /** Gives a page's view the theme's page background. */
    public static void applyTheme(Context context, android.view.View view) {
        if (view != null) {
            view.setBackgroundColor(com.drateto.variable.utility.ColorUtil.getColor(
                    com.drateto.skin.theme.color.ThemeColors.PAGE_BACKGROUND));
        }
    }

    /** The resources the current theme draws from. */
    public static android.content.res.Resources getThemeResources(Context context) {
        return context.getResources();
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void hideKeyboard(Context context, android.view.View view) {
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The function codes of the pager in an area for an item: the configuration's
     * "FunctionArea{area}_{marketType}" list, else "FunctionArea{area}". Null when the area has
     * no functions.
     */
    public static String[] getFunctionCodes(Context context, int area, com.drateto.variable.object.STKItem item) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String list = null;
        if (item != null && item.marketType != null) {
            list = config.getProperty("FunctionArea" + area + "_" + item.marketType);
        }
        if (list == null) {
            list = config.getProperty("FunctionArea" + area);
        }
        if (list == null || list.trim().length() == 0) {
            return null;
        }
        String[] codes = list.split(",");
        for (int i = 0; i < codes.length; i++) {
            codes[i] = codes[i].trim();
        }
        return codes;
    }
}
