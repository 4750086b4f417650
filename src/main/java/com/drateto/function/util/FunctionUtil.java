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

    // ---------------------------------------------------------------- shared item bundle

    private static android.os.Bundle itemBundle = new android.os.Bundle();

    /**
     * Keeps the item list a page was opened with ("ItemSet", "ItemPosition") for the page that
     * shows it next. "ItemTable" maps each code to its index in "ItemSet"; it is built from the
     * list when the bundle has none.
     */
    public static synchronized void setItemBundle(android.os.Bundle bundle) {
        android.os.Bundle copy = bundle == null ? new android.os.Bundle() : new android.os.Bundle(bundle);
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = copy.getParcelableArrayList("ItemSet");
        if (copy.getBundle("ItemTable") == null && items != null) {
            android.os.Bundle table = new android.os.Bundle();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).code != null) {
                    table.putInt(items.get(i).code, i);
                }
            }
            copy.putBundle("ItemTable", table);
        }
        itemBundle = copy;
    }

    /** The bundle last kept by setItemBundle (empty before the first). */
    public static synchronized android.os.Bundle getItemBundle() {
        return itemBundle;
    }

    /**
     * The device's push token as a telegram field value: empty when there is none, without the
     * telegram separators "|>" and "=".
     */
    public static String formatToken(String token) {
        if (token == null) {
            return "";
        }
        return token.trim().replace("|", "").replace(">", "").replace("=", "");
    }

    /**
     * A size from the app's number tables: an integer resource as it is, a dimension resource as
     * its number of dp (the callers scale it to pixels themselves).
     */
    public static int getDimensionSize(Context context, int resId) {
        android.content.res.Resources res = context.getResources();
        if ("dimen".equals(res.getResourceTypeName(resId))) {
            return Math.round(res.getDimension(resId) / res.getDisplayMetrics().density);
        }
        return res.getInteger(resId);
    }

    /** Same as getDimensionSize. */
    public static int getDimenPixelSize(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** Same as getDimensionSize. */
    public static int getIntResource(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** Same as getDimensionSize. */
    public static int getResourceInt(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** Same as getDimensionSize. */
    public static int getDimensionInt(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** Same as getDimensionSize. */
    public static int loadDimension(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** A dimension resource in pixels; an integer resource as it is. */
    public static int getDimensionPx(Context context, int resId) {
        android.content.res.Resources res = context.getResources();
        if ("dimen".equals(res.getResourceTypeName(resId))) {
            return res.getDimensionPixelSize(resId);
        }
        return res.getInteger(resId);
    }

    /**
     * Keeps the combined push status (master digit and the sum of 2^type of the kinds on) as
     * "pushMessageCode" and sends it to the push server for the signed-in account.
     */
    public static void setPushMessageStatus(Context context, String status) {
        com.drateto.finance.sqlite.util.PreferenceStore.putString(context, "pushMessageCode", status);
        com.drateto.variable.object.PushManager.getInstance().sendPushStatus(status);
    }

    /** The address the new version of the app is fetched from ("UPDATE_URL" of the configuration). */
    public static String getUpdateUrl(Context context) {
        return com.drateto.variable.utility.PropertyLoader.loadConfig(context).getProperty("UPDATE_URL", "");
    }

    /** The download page of the app ("DOWNLOAD_URL", else the update address). */
    public static String getDownloadUrl(Context context) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        return config.getProperty("DOWNLOAD_URL", config.getProperty("UPDATE_URL", ""));
    }

    /** The device is a tablet: its smallest width is at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The domestic quote menu: [0] its codes and [1] its names, comma lists from the
     * configuration's "TW_Code" and "TW_Name".
     */
    public static String[] getCodeAndNames(Context context) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        return new String[] {config.getProperty("TW_Code", ""), config.getProperty("TW_Name", "")};
    }

    /** Same as hideKeyboard. */
    public static void hideSoftInput(Context context, android.view.View view) {
        hideKeyboard(context, view);
    }

    /** Same as hideKeyboard. */
    public static void hideSoftKeyboard(Context context, android.view.View view) {
        hideKeyboard(context, view);
    }

    /** True when the page uses its second layout (see LayoutUtil). */
    public static boolean useAlternateLayout(Context context) {
        return LayoutUtil.useAlternativeLayout(context);
    }

    /** Same as useAlternateLayout. */
    public static boolean isAlternateLayout(Context context) {
        return useAlternateLayout(context);
    }

    /** Same as useAlternateLayout: the second layout is the compact one. */
    public static boolean isCompactLayout(Context context) {
        return useAlternateLayout(context);
    }

    /** A colour resource's value in the current theme. */
    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId, context.getTheme());
    }

    /**
     * Screen mode: with on the screen stays lit while the app is in front (the window's
     * FLAG_KEEP_SCREEN_ON), else it dims as the system decides.
     */
    public static void setScreenMode(android.app.Activity activity, boolean on) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Same as setScreenMode. */
    public static void setScreenOn(android.app.Activity activity, boolean on) {
        setScreenMode(activity, on);
    }

    /** Leaves the login pages for the app's main menu, shown as the only page. */
    public static void enterMainMenu(android.app.Activity activity, com.drateto.variable.object.IFunction host) {
        if (activity instanceof com.drateto.function.kernal.TradeMainActivity) {
            ((com.drateto.function.kernal.TradeMainActivity) activity).showMainMenu();
        } else if (host != null) {
            host.showMenu();
        }
    }

    /**
     * A text file the server sent, as HTML for a WebView: HTML stays as it is; plain text is
     * escaped and its line breaks become <br>. null gives an empty page.
     */
    public static String toHtml(byte[] data) {
        if (data == null) {
            return "<html><body></body></html>";
        }
        String text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String lower = text.toLowerCase(java.util.Locale.US);
        if (lower.contains("<html") || lower.contains("<body") || lower.contains("<p>") || lower.contains("<br")) {
            return text;
        }
        String escaped = android.text.TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br>");
        return "<html><body>" + escaped + "</body></html>";
    }
}
