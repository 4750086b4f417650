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
        if (items != null) {
            // the page keeps its own list: the sender's list may be emptied when it reloads
            items = new java.util.ArrayList<com.drateto.variable.object.STKItem>(items);
            copy.putParcelableArrayList("ItemSet", items);
        }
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
        // the shown item also goes to the shared bundle: the composite panels of the TV pages
        // (TopRightPanelFragment, TransactionDetailFragment) read it from there when created
        int position = copy.getInt("ItemPosition", 0);
        if (items != null && position >= 0 && position < items.size()) {
            SHARED_BUNDLE.putParcelable(com.drateto.function.object.ArgumentKeys.bundleKeys.stkItem, items.get(position));
        }
    }

    /** The shared window state (AppState.stateBundle) that pages keep their frame and item in. */
    public static android.os.Bundle getStatusBundle() {
        return com.drateto.function.object.AppState.stateBundle;
    }

    /** getStatusBundle under the name the chart page's frame handling uses. */
    public static android.os.Bundle getPageState() {
        return getStatusBundle();
    }

    /** Text as stored in a cache: Base64 of its UTF-8 bytes. */
    public static String pack(String text) {
        if (text == null) {
            return "";
        }
        return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
    }

    /** Undoes pack; text that is not packed (e.g. plain data with commas or line breaks) comes back as it is. */
    public static String unpack(String packed) {
        if (packed == null) {
            return "";
        }
        String t = packed.trim();
        if (t.length() == 0 || t.length() % 4 != 0 || !t.matches("[A-Za-z0-9+/]+={0,2}")) {
            return packed;
        }
        try {
            return new String(android.util.Base64.decode(t, android.util.Base64.NO_WRAP),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return packed;
        }
    }

    /** The value a decoded chart text is cached as (see pack). */
    public static String toStoreValue(String text) {
        return pack(text);
    }

    /** A telegram's bytes as UTF-8 text; empty for none. */
    public static String readString(byte[] data) {
        return data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8);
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

    /** Same as getDimensionSize. */
    public static int getDimenValue(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** Same as getDimensionPx (the patent page's name). */
    public static int getDimenPixels(Context context, int resId) {
        return getDimensionPx(context, resId);
    }

    /**
     * The item's product and market have the function (a right code such as "100054") in the
     * configuration's rights; an item of no listed rights has every function.
     */
    public static boolean isFunctionEnabled(Context context, com.drateto.variable.object.STKItem item, String function) {
        if (item == null) {
            return false;
        }
        return com.drateto.variable.utility.PropertyLoader.isFunctionSupported(context, item.productType, item.marketType, function);
    }

    /** Same as isFunctionEnabled. */
    public static boolean hasPermission(Context context, com.drateto.variable.object.STKItem item, String function) {
        return isFunctionEnabled(context, item, function);
    }

    /** Same as getDimensionPx. */
    public static int getDimensionPixels(Context context, int resId) {
        return getDimensionPx(context, resId);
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
        // The main activity's showMainMenu, found by name so that this helper does not need the
        // kernel to build.
        try {
            activity.getClass().getMethod("showMainMenu").invoke(activity);
            return;
        } catch (ReflectiveOperationException e) {
            android.util.Log.w("FunctionUtil", "no main menu on " + activity.getClass().getName());
        }
        if (host != null) {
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

    /**
     * The session key custom-list requests carry: the push session id, or the push token when no
     * session id was given yet, as a telegram field value (see formatToken).
     */
    public static String getSessionKey(String sessionId) {
        if (sessionId == null || sessionId.length() == 0) {
            sessionId = com.drateto.variable.object.PushManager.getInstance().pushToken;
        }
        return formatToken(sessionId);
    }

    /**
     * The group data sent to the server. With withNames, the user's own group names (the
     * "@"-separated "name<gid>:<URL-encoded name>" entries of groupNames) replace the names in
     * groupData; otherwise groupData goes as it is.
     */
    public static String buildGroupContent(boolean withNames, String groupData, String groupNames) {
        if (groupData == null) {
            return "";
        }
        if (!withNames || groupNames == null || groupNames.length() == 0) {
            return groupData;
        }
        java.util.Map<String, String> names = new java.util.HashMap<String, String>();
        for (String entry : groupNames.split("@")) {
            int colon = entry.indexOf(':');
            if (entry.startsWith("name") && colon > 4) {
                try {
                    names.put(entry.substring(4, colon), java.net.URLDecoder.decode(entry.substring(colon + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                    names.put(entry.substring(4, colon), entry.substring(colon + 1));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String group : groupData.split(";")) {
            if (group.length() == 0) {
                continue;
            }
            String[] f = group.split(":", 3);
            if (sb.length() > 0) {
                sb.append(';');
            }
            if (f.length == 3 && names.containsKey(f[0])) {
                sb.append(f[0]).append(':').append(names.get(f[0]).replace(":", "").replace(";", ""))
                        .append(':').append(f[2]);
            } else {
                sb.append(group);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the group data the server accepted as the copy of this account on this server
     * ("CUSTOM_LIST_<account>_<server>"), which the list pages read when they start offline.
     */
    public static void syncCustomList(Context context, String token, String groupData) {
        String key = "CUSTOM_LIST_" + com.drateto.variable.object.GlobalConfig.account + "_"
                + com.drateto.variable.object.GlobalConfig.serverAddress;
        com.drateto.finance.sqlite.util.PreferenceStore.putString(context, key, groupData == null ? "" : groupData);
    }

    /** An answer's text ready for parsing: without a leading byte-order mark, "\r\n" as "\n". */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.replace("\r\n", "\n");
    }

    /**
     * Merges a push into the item it updates (the fields the push carries replace the item's) and
     * returns which of the fields asked for the push carried, e.g. [NAME, RANGE].
     */
    public static java.util.ArrayList<String> mergePushItem(com.drateto.variable.object.STKItem target,
                                                            com.drateto.variable.object.STKItem push, String[] fields) {
        java.util.ArrayList<String> carried = new java.util.ArrayList<String>();
        if (target == null || push == null) {
            return carried;
        }
        for (String field : fields) {
            String value;
            switch (field) {
                case "NAME":
                    value = push.name;
                    break;
                case "BUY":
                    value = push.buy;
                    break;
                case "RANGE":
                    value = push.range;
                    break;
                case "UPDN_PRICE":
                    value = push.updnPrice;
                    break;
                default:
                    value = null;
            }
            if (value != null) {
                carried.add(field);
            }
        }
        target.mergeFrom(push);
        return carried;
    }

    /**
     * The market tabs of the quote pages: {codes, names}, each comma separated, from the config
     * pair TYPE_QUOTE_Code / TYPE_QUOTE_Name, else TW_Code / TW_Name.
     */
    public static String[] getMarketTabs(Context context) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String codes = config.getProperty("TYPE_QUOTE_Code");
        String names = config.getProperty("TYPE_QUOTE_Name");
        if (codes == null || names == null) {
            codes = config.getProperty("TW_Code", "");
            names = config.getProperty("TW_Name", "");
        }
        return new String[]{codes, names};
    }


    private static FunctionUtil instance;
    private Context appContext;

    /** The helper bound to the application, for the instance methods below. */
    public static synchronized FunctionUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FunctionUtil();
        }
        instance.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /** The user's custom list group data as last saved (GroupUtil.KEY_GROUP_DATA), "" when none. */
    public String getGroupCode() {
        String data = com.drateto.finance.sqlite.util.PreferenceStore.getString(appContext, GroupUtil.KEY_GROUP_DATA);
        return data == null ? "" : data;
    }

    /** Plays an animation resource (or an AnimationResources number) on a view (the price flash of a list row). */
    public static void startAnimation(Context context, android.view.View view, int animationId) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, animResource(context, animationId)));
    }

    /** Gives a page's own action bar view the app's action bar height and background. */
    public static void styleActionBar(android.view.View actionBar) {
        if (actionBar == null) {
            return;
        }
        Context context = actionBar.getContext();
        android.view.ViewGroup.LayoutParams lp = actionBar.getLayoutParams();
        int height = context.getResources().getDimensionPixelSize(com.drateto.function.R.dimen.actionbar_height);
        if (lp == null) {
            actionBar.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            lp.height = height;
        }
        actionBar.setBackgroundColor(0xFF1A2125);
    }

    /**
     * Saves the push message kinds as the settings read them back ("pushMessageStatus",
     * "type,Y;type,N;"): a kind is on when the user has it open or a page switched it on.
     */
    public static void savePushSettings(Context context) {
        StringBuilder sb = new StringBuilder();
        for (com.drateto.variable.object.PushManager.PushSettingItem item
                : com.drateto.variable.object.PushManager.getInstance().getSettings()) {
            sb.append(item.type).append(',').append(item.open ? "Y" : "N").append(';');
        }
        com.drateto.finance.sqlite.util.PreferenceStore.putString(context, "pushMessageStatus", sb.toString());
    }

    /**
     * The news/alert setting key of a market type (config NEWS_CONFIG_<marketType>), or null when
     * the market has none.
     */
    public static String getNewsConfigFile(Context context, String marketType) {
        if (marketType == null) {
            return null;
        }
        return com.drateto.variable.utility.PropertyLoader.loadConfig(context).getProperty("NEWS_CONFIG_" + marketType);
    }

    /** Keeps group data the server accepted: stores its groups (GroupUtil.updateCustomList). */
    public static void saveCustomList(Context context, String userId, String groupData) {
        GroupUtil.updateCustomList(context, userId, groupData, null);
        syncCustomList(context, userId, groupData);
    }

    /** An answer's raw bytes as text ready for parsing (UTF-8, see decode). */
    public static String decodeData(byte[] data) {
        return decode(data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Same as buildGroupContent. */
    public static String buildGroupString(boolean withNames, String groupData, String groupNames) {
        return buildGroupContent(withNames, groupData, groupNames);
    }

    /** The user id group requests carry: the raw id, or the account before sign-in. */
    public static String getUserId(String rawUserId) {
        if (rawUserId != null && rawUserId.trim().length() > 0) {
            return rawUserId.trim();
        }
        return com.drateto.variable.object.GlobalConfig.account == null ? "" : com.drateto.variable.object.GlobalConfig.account;
    }

    /**
     * The bundle pages of a composite screen share (e.g. the item the screen shows): AppState's
     * window state, which the pages read the same keys from (AppState.sharedBundle, statusStore).
     */
    private static final android.os.Bundle SHARED_BUNDLE = com.drateto.function.object.AppState.stateBundle;

    public static android.os.Bundle getSharedBundle() {
        return SHARED_BUNDLE;
    }

    /** The shared bundle (getSharedBundle) under the name the stock information menu keeps its item in. */
    public static android.os.Bundle getStorage() {
        return SHARED_BUNDLE;
    }

    /** Same as getSharedBundle. */
    public static android.os.Bundle getCompositeData() {
        return SHARED_BUNDLE;
    }

    /** The page index a page's config names ("PAGE"; 0 when it names none). */
    public static int getPage(android.os.Bundle config) {
        return config == null ? 0 : config.getInt("PAGE", 0);
    }


    /** getPage under the names the news and report pages use. */
    public static int getPageIndex(android.os.Bundle config) {
        return getPage(config);
    }

    public static int getPageId(android.os.Bundle config) {
        return getPage(config);
    }

    /** The shared bundle (getSharedBundle) under the names the news and report pages use. */
    public static android.os.Bundle getArguments() {
        return SHARED_BUNDLE;
    }

    public static android.os.Bundle getSharedArguments() {
        return SHARED_BUNDLE;
    }

    /** A news answer's body as text (decodeBody) under the names the news pages use. */
    public static String toText(byte[] data) {
        return decodeBody(data);
    }

    /** A text already decoded, without a leading byte-order mark. */
    public static String toText(String text) {
        return text == null ? "" : (text.startsWith("\uFEFF") ? text.substring(1) : text);
    }

    public static String decodeContent(byte[] data) {
        return decodeBody(data);
    }

    public static String toContentString(byte[] data) {
        return decodeBody(data);
    }

    /** length bytes of data from offset as text (UTF-8, a leading byte-order mark dropped). */
    public static String decodeBytes(byte[] data, int offset, int length) {
        if (data == null) {
            return "";
        }
        return decodeBody(java.util.Arrays.copyOfRange(data, offset, offset + length));
    }

    /**
     * The news groups a stock's news page lists: config STOCK_NEWS_CODES_<marketType> (else
     * STOCK_NEWS_CODES), comma-separated; none when neither is set.
     */
    public static String[] getStockNewsCodes(Context context, com.drateto.variable.object.STKItem item) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String codes = item == null ? null : config.getProperty("STOCK_NEWS_CODES_" + item.marketType);
        if (codes == null) {
            codes = config.getProperty("STOCK_NEWS_CODES", "");
        }
        return codes.trim().length() == 0 ? new String[0] : codes.trim().split("\\s*,\\s*");
    }

    /** Offers text to the apps that share text, under a chooser titled title. */
    public static void shareText(android.app.Activity activity, String title, String text) {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_TEXT, text == null ? "" : text);
        activity.startActivity(android.content.Intent.createChooser(send, title));
    }

    /** shareText under the name the finance news page uses. */
    public static void showShareDialog(android.app.Activity activity, String title, String text) {
        shareText(activity, title, text);
    }

    /** Runs the animation resource on the view (e.g. a flash when a pushed value changes). */
    public static void playAnimation(android.app.Activity activity, android.view.View view, int animRes) {
        if (activity == null || view == null) {
            return;
        }
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(activity, animResource(activity, animRes)));
    }

    /**
     * An AnimationResources number (the first build's anim ids, 0x7f01...., which aapt keeps for attr
     * here) as this build's anim of the same name; any other id as it is.
     */
    private static int animResource(android.content.Context context, int id) {
        for (java.lang.reflect.Field field : com.drateto.function.AnimationResources.class.getFields()) {
            try {
                if (field.getInt(null) == id) {
                    int res = context.getResources().getIdentifier(field.getName(), "anim", context.getPackageName());
                    return res != 0 ? res : id;
                }
            } catch (IllegalAccessException e) {
                return id;
            }
        }
        return id;
    }

    /** The value of a quote field by its telegram key (DEAL, UPDN_PRICE, ...), or null. */
    private static String fieldValue(com.drateto.variable.object.STKItem item, String key) {
        String[] parts = key.toLowerCase(java.util.Locale.US).split("_");
        StringBuilder name = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                name.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
            }
        }
        try {
            Object v = com.drateto.variable.object.STKItem.class.getField(name.toString()).get(item);
            return v == null ? null : v.toString();
        } catch (ReflectiveOperationException e) {
            return item.extras == null ? null : item.extras.getString(key);
        }
    }

    /**
     * The keys among the given ones whose values the pushed item brings and that differ from the
     * shown item's.
     */
    public static java.util.ArrayList<String> getChangedKeys(com.drateto.variable.object.STKItem shown,
                                                             com.drateto.variable.object.STKItem pushed, String[] keys) {
        java.util.ArrayList<String> changed = new java.util.ArrayList<String>();
        for (String key : keys) {
            String now = fieldValue(pushed, key);
            if (now != null && !now.equals(fieldValue(shown, key))) {
                changed.add(key);
            }
        }
        return changed;
    }

    /**
     * The alert condition file of a kind of item (its market type and type, e.g. "01" + "ST"):
     * the configuration's "ALERT_CONDITION_<kind>", else "ALERT_CONDITION_DEFAULT". The file is
     * kept in the app's files; the first use copies it there from the raw resource of that name.
     * Null when the kind has no alert conditions.
     */
    public static String getConditionFileName(android.app.Activity activity, String kind) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(activity);
        String name = config.getProperty("ALERT_CONDITION_" + kind, config.getProperty("ALERT_CONDITION_DEFAULT"));
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        name = name.trim();
        java.io.File file = activity.getFileStreamPath(name);
        if (!file.exists()) {
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            int raw = activity.getResources().getIdentifier(base, "raw", activity.getPackageName());
            if (raw == 0) {
                return null;
            }
            try (java.io.InputStream in = activity.getResources().openRawResource(raw);
                 java.io.OutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE)) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (java.io.IOException e) {
                return null;
            }
        }
        return name;
    }

    /** Same as getConditionFileName. */
    public static String getAlertConditionFileName(android.app.Activity activity, String kind) {
        return getConditionFileName(activity, kind);
    }

    /**
     * After an alert was set: keeps the push kinds' choices ("pushMessageStatus") and makes sure
     * triggered alerts are received (AlertMonitor).
     */
    public static void savePushSetting(android.app.Activity activity) {
        StringBuilder status = new StringBuilder();
        for (com.drateto.variable.object.PushManager.PushSettingItem item
                : com.drateto.variable.object.PushManager.getInstance().getItems()) {
            status.append(item.type).append(',').append(item.open ? "Y" : "N").append(';');
        }
        com.drateto.finance.sqlite.util.PreferenceStore.putString(activity, "pushMessageStatus", status.toString());
        com.drateto.variable.object.AlertMonitor.install(activity);
    }

    /** The text of a telegram's body (UTF-8, a leading byte-order mark dropped); null gives "". */
    public static String decodeBody(byte[] body) {
        if (body == null) {
            return "";
        }
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** The account id group requests carry: the push user, or the signed-in account. */
    public static String getAccountId(String pushUser) {
        return getUserId(pushUser);
    }

    /**
     * The label of a function key: a custom group ("GID_<gid>") shows the group's name, a menu
     * title (MENU_Ix) or item code its name from the config's MENU lists, anything else the text
     * named by the key, or the key itself.
     */
    public static String getLabel(Context context, String key) {
        if (key == null) {
            return "";
        }
        if (key.startsWith("GID_")) {
            String name = CustomListDb.getGroupName(context, key.substring(4));
            return name == null ? key.substring(4) : name;
        }
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String[] titles = config.getProperty("MENU_Code", "").split(",");
        String[] titleNames = config.getProperty("MENU_Name", "").split(",");
        for (int i = 0; i < titles.length && i < titleNames.length; i++) {
            if (titles[i].equals(key)) {
                return titleNames[i];
            }
            String[] codes = config.getProperty(titles[i] + "_Code", "").split(",");
            String[] names = config.getProperty(titles[i] + "_Name", "").split(",");
            for (int j = 0; j < codes.length && j < names.length; j++) {
                String code = codes[j];
                int q = code.indexOf('?');
                if (code.equals(key) || (q > 0 && code.substring(0, q).equals(key))) {
                    return names[j];
                }
            }
        }
        return com.drateto.variable.utility.PropertyLoader.loadMessages(context).getProperty(key, key);
    }

    /**
     * The icon of a function key: the drawable "shortcut_<key>" (lower case, non-letters as
     * "_") when the app has one, else the common shortcut icon.
     */
    public static int getDrawableId(String key) {
        String name = "shortcut_" + (key == null ? "" : key.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "_"));
        try {
            return com.dralavia.R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return com.dralavia.R.drawable.ql_shortcut_default;
        }
    }

    /** The icon of a key's pressed ("_Down") form; same lookup as getDrawableId. */
    public static int getDownDrawableId(String key) {
        return getDrawableId(key);
    }

    /**
     * The price alert switch or conditions changed: sends the push status of the kinds the user
     * has on (checked) and makes sure triggered alerts are received.
     */
    public static void refreshAlertSwitch(android.app.Activity activity) {
        com.drateto.variable.object.PushManager pm = com.drateto.variable.object.PushManager.getInstance();
        java.math.BigInteger sum = java.math.BigInteger.ZERO;
        for (com.drateto.variable.object.PushManager.PushSettingItem item : pm.getItems()) {
            if (item.enabled && item.checked) {
                sum = sum.add(java.math.BigInteger.valueOf(2).pow(Integer.parseInt(item.code)));
            }
        }
        setPushMessageStatus(activity, (pm.isEnabled() ? "1" : "0") + sum.toString());
        com.drateto.variable.object.AlertMonitor.install(activity);
    }

    /** Keeps and sends the combined push status the alert list page worked out. */
    public static void saveAlertCodes(android.app.Activity activity, String status) {
        setPushMessageStatus(activity, status);
    }

    /**
     * An alert list in the stock channel's record form ("\u0003"-separated records of
     * "\u0002"-separated code, name, type, value, count, date) as "CODE=..;NAME=..;TYPE=..;VALUE=..;
     * COUNT=..;DATE=.." lines; text already in lines is returned as it is.
     */
    public static String convertAlertData(String text) {
        if (text == null || text.indexOf('\u0002') < 0) {
            return text == null ? "" : text;
        }
        StringBuilder out = new StringBuilder();
        for (String record : text.split("\u0003")) {
            String[] f = record.split("\u0002", -1);
            int b = f.length > 0 && f[0].length() == 0 ? 1 : 0;
            if (f.length - b < 4) {
                continue;
            }
            out.append("CODE=").append(f[b]).append(";NAME=").append(f[b + 1]).append(";TYPE=").append(f[b + 2])
                    .append(";VALUE=").append(f[b + 3]).append(";COUNT=").append(f.length - b > 4 ? f[b + 4] : "")
                    .append(";DATE=").append(f.length - b > 5 ? f[b + 5] : "").append('\n');
        }
        return out.toString();
    }

    /** A server's list answer with its line ends made "\n" and a leading byte-order mark dropped. */
    public static String formatResponse(String text) {
        if (text == null) {
            return "";
        }
        String t = text.startsWith("\uFEFF") ? text.substring(1) : text;
        return t.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** formatResponse under the name the detail's top frame uses. */
    public static String preprocessContent(String text) {
        return formatResponse(text);
    }

    /** Same as getErrorMessage. */
    public static String getErrorText(Context context, int code) {
        return getErrorMessage(context, code);
    }

    /** The code is an overseas futures code (market suffix ".OSF" or "OSF" market prefix). */
    public static boolean isOsfCode(String code) {
        return code != null && (code.endsWith(".OSF") || code.startsWith("OSF"));
    }

    /**
     * Forgets the alert list page's pending command after an alert change was sent, so its next
     * opening starts at the list.
     */
    public static void resetAlertState(android.app.Activity activity) {
        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(activity);
        store.load();
        store.putInt("currentCommand", -999);
    }

    /** Keeps and sends the combined push status; same as setPushMessageStatus. */
    public static void savePushStatus(android.app.Activity activity, String status) {
        setPushMessageStatus(activity, status);
    }

    /** Same as getConditionFileName. */
    public static String getAlertFileName(android.app.Activity activity, String kind) {
        return getConditionFileName(activity, kind);
    }

    /** Keeps and sends the combined push status of the newer settings page; same as setPushMessageStatus. */
    public static void saveNotifyStatus(Context context, String status) {
        setPushMessageStatus(context, status);
    }

    /** Text of a file the app reads (UTF-8); same as PropertyLoader.bytesToString. */
    public static String bytesToString(byte[] data) {
        return com.drateto.variable.utility.PropertyLoader.bytesToString(data);
    }

    /** The resources of the app's own (theme) package; same as getThemeResources. */
    public static android.content.res.Resources getResources(Context context) {
        return getThemeResources(context);
    }

    /** Same as getThemeResources. */
    public static android.content.res.Resources getAppResources(Context context) {
        return getThemeResources(context);
    }

    /**
     * Prepares an inflated page for the screen: the root keeps its children's touch handling and
     * draws the page background where the layout gives none.
     */
    public static void initView(Context context, android.view.View root) {
        if (root == null) {
            return;
        }
        if (root.getBackground() == null) {
            root.setBackgroundColor(0xFF000000);
        }
        root.setClickable(true);
        root.setFocusableInTouchMode(true);
    }

    /** Same as savePushSetting. */
    public static void saveSettings(android.app.Activity activity) {
        savePushSetting(activity);
    }


    /** The shared bundle (getSharedBundle) under the names the detail pages use. */
    public static android.os.Bundle getSharedData() {
        return SHARED_BUNDLE;
    }

    public static android.os.Bundle getCompositeBundle() {
        return SHARED_BUNDLE;
    }

    /** The page a composite screen shows now ("PAGE" of the shared bundle; 0 before any). */
    public static int getCurrentPage(android.os.Bundle config) {
        return SHARED_BUNDLE.getInt("PAGE", getPage(config));
    }

    /**
     * The item a composite detail screen shares with its panels: the item at STOCK_INDEX of the
     * shared STOCK_LIST; null when no screen shares a list (the panels then read their own
     * arguments).
     */
    public static com.drateto.variable.object.STKItem getCurrentItem() {
        java.util.ArrayList<com.drateto.variable.object.STKItem> list = SHARED_BUNDLE.getParcelableArrayList(
                com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_LIST);
        int position = SHARED_BUNDLE.getInt(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_INDEX, 0);
        if (list != null && position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    /**
     * The item list a detail page hands its quote panels: the shared bundle when the screen put
     * one there (STOCK_ITEM_LIST / STOCK_ITEM_INDEX), else those two made from the kept list of
     * the screen ("ItemSet" and its position); null when no list is pending.
     */
    public static android.os.Bundle getTransferBundle() {
        if (SHARED_BUNDLE.containsKey(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_ITEM_LIST)) {
            return SHARED_BUNDLE;
        }
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = SHARED_BUNDLE.getParcelableArrayList(
                com.drateto.function.object.ArgumentKeys.bundleKeys.items);
        if (items == null) {
            return null;
        }
        android.os.Bundle transfer = new android.os.Bundle();
        transfer.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_ITEM_LIST, items);
        transfer.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_ITEM_INDEX,
                SHARED_BUNDLE.getInt(com.drateto.function.object.ArgumentKeys.bundleKeys.position, 0));
        return transfer;
    }

    /**
     * The list a stock detail frame handed its quote page (the shared bundle when it holds
     * STOCK_ITEMS); null when none, and the page reads its own arguments.
     */
    public static android.os.Bundle getArgumentBundle() {
        return SHARED_BUNDLE.containsKey(com.drateto.function.object.ArgumentKeys.BundleKeys.STOCK_ITEMS) ? SHARED_BUNDLE : null;
    }

    /** Tells the user that the quote server is not connected (no order can be sent). */
    public static void showDisconnectedMessage(android.app.Activity activity) {
        com.drateto.variable.utility.ToastUtil.show(activity, activity.getString(R.string.telegram_error_no_channel));
    }

    /** getFunctionsByKey under the name the stock detail frames use (a frame's default function list). */
    public static String[] getDefaultFunctions(Context context, com.drateto.variable.object.STKItem item, String key) {
        return getFunctionsByKey(context, item, key);
    }

    /**
     * A list of the stock detail's function menu from the configuration: prefix + "_" + part
     * ("Code", "Name" or "Flag") of the item's market and type ("..._{market}_{type}"), else of
     * its market, else the plain one; null when the configuration has none.
     */
    private static String[] detailMenuList(Context context, String prefix, String part, String type, String market) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String list = null;
        if (market != null && type != null) {
            list = config.getProperty(prefix + "_" + market + "_" + type + "_" + part);
        }
        if (list == null && market != null) {
            list = config.getProperty(prefix + "_" + market + "_" + part);
        }
        if (list == null) {
            list = config.getProperty(prefix + "_" + part);
        }
        return list == null ? null : list.split(",", -1);
    }

    /** The flags of a menu list: the configured ones, else "0" (no mark) per code. */
    private static String[] detailMenuFlags(Context context, String prefix, String type, String market) {
        String[] flags = detailMenuList(context, prefix, "Flag", type, market);
        String[] codes = detailMenuList(context, prefix, "Code", type, market);
        if (codes == null) {
            return flags;
        }
        String[] out = new String[codes.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = flags != null && i < flags.length ? flags[i] : "0";
        }
        return out;
    }

    /** The codes (events) of the stock detail's side menu for an item ("STOCK_DETAIL_MENU"); null when it has none. */
    public static String[] getDefaultCodes(Context context, String type, String market, String code) {
        return detailMenuList(context, "STOCK_DETAIL_MENU", "Code", type, market);
    }

    public static String[] getDefaultLabels(Context context, String type, String market, String code) {
        return detailMenuList(context, "STOCK_DETAIL_MENU", "Name", type, market);
    }

    public static String[] getDefaultFlags(Context context, String type, String market, String code) {
        return detailMenuFlags(context, "STOCK_DETAIL_MENU", type, market);
    }

    /**
     * The functions of the stock detail's menu an item of this market type and market code has
     * (the codes of "STOCK_DETAIL_MENU"); null when it has none.
     */
    public static String[] getStockMenus(Context context, String marketType, String marketCode, String code) {
        return getDefaultCodes(context, marketCode, marketType, code);
    }

    /** The side menu of the frame with local pages ("STOCK_DETAIL_FRAME_MENU"), else the default one. */
    public static String[] getMenuCodes(Context context, String type, String market, String code) {
        String[] codes = detailMenuList(context, "STOCK_DETAIL_FRAME_MENU", "Code", type, market);
        return codes != null ? codes : getDefaultCodes(context, type, market, code);
    }

    public static String[] getMenuLabels(Context context, String type, String market, String code) {
        String[] labels = detailMenuList(context, "STOCK_DETAIL_FRAME_MENU", "Name", type, market);
        return labels != null ? labels : getDefaultLabels(context, type, market, code);
    }

    public static String[] getMenuFlags(Context context, String type, String market, String code) {
        String[] flags = detailMenuFlags(context, "STOCK_DETAIL_FRAME_MENU", type, market);
        return flags != null ? flags : getDefaultFlags(context, type, market, code);
    }

    /**
     * The pages of the stock detail frame for an item, in order: the regions of the detail layout
     * as the layout edit page keeps them ("StockDetailLayoutEditRegion_n_DefaultFunctions"), else
     * the configuration's region defaults. Empty entries are left out.
     */
    public static String[] getStockFunctions(Context context, com.drateto.variable.object.STKItem item) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(context);
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int region = 1; region <= 9; region++) {
            String list = store.getString("StockDetailLayoutEditRegion_" + region + "_DefaultFunctions", null);
            if (list == null) {
                list = config.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_" + region + "_DEFAULT_FUNCTIONS");
            }
            if (list == null) {
                continue;
            }
            for (String name : list.split(",")) {
                if (name.trim().length() > 0 && !names.contains(name.trim())) {
                    names.add(name.trim());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /** The frame's page order for an item (getStockFunctions). */
    public static String[] getFrameOrder(Context context, com.drateto.variable.object.STKItem item) {
        return getStockFunctions(context, item);
    }

    /** Empties the shared bundle (the stock detail that filled it is closed). */
    public static void clearSharedBundle() {
        SHARED_BUNDLE.clear();
    }

    /**
     * Keeps an item among the recently viewed stocks (newest first, at most 20, one entry per
     * code; "RecentStocks" of the preferences, "code:name" entries separated by ",").
     */
    public static void saveRecentStock(Context context, com.drateto.variable.object.STKItem item) {
        if (item == null || item.code == null || item.code.length() == 0) {
            return;
        }
        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(context);
        String old = store.getString("RecentStocks", "");
        StringBuilder out = new StringBuilder();
        String name = item.name == null ? "" : item.name.replace(",", " ").replace(":", " ");
        out.append(item.code).append(':').append(name);
        int count = 1;
        for (String entry : old.split(",")) {
            if (entry.length() == 0 || entry.startsWith(item.code + ":") || count >= 20) {
                continue;
            }
            out.append(',').append(entry);
            count++;
        }
        store.putString("RecentStocks", out.toString());
    }

    /** The shared bundle (getSharedBundle) under the name the detail panels read their item from. */
    public static android.os.Bundle getIntent() {
        return SHARED_BUNDLE;
    }

    /**
     * Keeps the item list a TV detail page was opened with (setItemBundle), with the list and
     * position also under the names those pages read ("ItemList", "KeyItemSet",
     * "KeyItemPosition").
     */
    public static synchronized void storeBundle(android.os.Bundle config) {
        setItemBundle(config);
        android.os.Bundle kept = itemBundle;
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = kept.getParcelableArrayList("ItemSet");
        if (items == null) {
            items = kept.getParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_LIST);
        }
        if (items == null) {
            items = new java.util.ArrayList<com.drateto.variable.object.STKItem>();
        }
        int position = kept.getInt("ItemPosition", 0);
        kept.putParcelableArrayList("ItemSet", items);
        kept.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_LIST, items);
        kept.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.KEY_ITEM_SET, items);
        kept.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.KEY_ITEM_POSITION, position);
        if (kept.getBundle("ItemTable") == null) {
            android.os.Bundle table = new android.os.Bundle();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).code != null) {
                    table.putInt(items.get(i).code, i);
                }
            }
            kept.putBundle("ItemTable", table);
        }
    }

    /** The bundle storeBundle kept. */
    public static synchronized android.os.Bundle getStoredBundle() {
        return itemBundle;
    }

    /** storeBundle / getStoredBundle under the names the other TV price pages use. */
    public static void storeEventBundle(android.os.Bundle config) {
        storeBundle(config);
    }

    public static android.os.Bundle getEventBundle() {
        return getStoredBundle();
    }

    public static void applyEvent(android.os.Bundle config) {
        storeBundle(config);
    }

    public static android.os.Bundle obtainArguments() {
        return getStoredBundle();
    }

    /** The page a composite screen shows now (getCurrentPage under the odd-lot page's name). */
    public static int getTargetPage(android.os.Bundle config) {
        return getCurrentPage(config);
    }

    /** A dimension resource in whole pixels (the quote page's font sizes are given in px). */
    public static int getDimenSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Keeps the item list of a stock detail opened by its event (storeBundle), with the position
     * and the code -> index table also under the names the classic detail reads ("Position",
     * "Arguments").
     */
    public static synchronized void restoreItemSet(android.os.Bundle config) {
        storeBundle(config);
        itemBundle.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.POSITION, itemBundle.getInt("ItemPosition", 0));
        itemBundle.putBundle(com.drateto.function.object.ArgumentKeys.BundleKeys.ARGUMENTS, itemBundle.getBundle("ItemTable"));
        // the detail pages the classic detail shows read the list from the shared bundle
        prepareArguments(config);
    }

    /** Drops the kept item list (the stock detail that kept it is closed). */
    public static synchronized void clearArguments() {
        itemBundle = new android.os.Bundle();
    }

    /**
     * The detail now shows item: its position in the kept list becomes the current one (also the
     * shared bundle's selected index, the stock that 盤後's stock information menu shows, as the
     * NewStockDetail frame stores it), and the shared bundle's item is the item.
     */
    public static synchronized void saveCurrentItem(Context context, com.drateto.variable.object.STKItem item) {
        if (item == null) {
            return;
        }
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = itemBundle.getParcelableArrayList("ItemSet");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && item.code != null && item.code.equals(items.get(i).code)) {
                    itemBundle.putInt("ItemPosition", i);
                    itemBundle.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.POSITION, i);
                    SHARED_BUNDLE.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.SELECTED_INDEX, i);
                    break;
                }
            }
        }
        SHARED_BUNDLE.putParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.item, item);
    }

    /** syncCustomList under the screen detail's name: keeps the group data the server accepted. */
    public static void saveGroupStatus(Context context, String token, String groupData) {
        syncCustomList(context, token, groupData);
    }

    /** getAccountId under the screen detail's name. */
    public static String encodeAccount(String pushUser) {
        return getAccountId(pushUser);
    }

    /** buildGroupContent under the screen detail's name. */
    public static String buildCustomGroup(boolean withNames, String groupData, String groupNames) {
        return buildGroupContent(withNames, groupData, groupNames);
    }

    /** getDetailFunctions under the stock info frame's name: the functions of the item's detail page. */
    public static String[] getSupportedFunctions(Context context, com.drateto.variable.object.STKItem item) {
        return getDetailFunctions(context, item);
    }

    /** The detail functions of a product given by its market type, type and code. */
    public static String[] getSupportedFunctions(Context context, String marketType, String type, String code) {
        return com.drateto.variable.utility.PropertyLoader.getFunctionNames(context, marketType, type, code);
    }

    /** isFunctionEnabled under the name the stock detail sections use. */
    public static boolean hasFunction(Context context, com.drateto.variable.object.STKItem item, String function) {
        return isFunctionEnabled(context, item, function);
    }

    /** initView under the name the odd-lot pages use. */
    public static void initLayout(android.app.Activity activity, android.view.View root) {
        initView(activity, root);
    }

    /** Runs an animator resource (e.g. a flash when a pushed value changes) on the view. */
    public static void startFlashAnimation(android.app.Activity activity, android.view.View view, int animatorRes) {
        if (activity == null || view == null) {
            return;
        }
        android.animation.Animator animator = android.animation.AnimatorInflater.loadAnimator(activity, animatorRes);
        animator.setTarget(view);
        animator.start();
    }

    /** getCurrentPage under the name the best-five frame uses. */
    public static int getPageNumber(android.os.Bundle config) {
        return getCurrentPage(config);
    }

    /**
     * A product setting of the config file split on commas, looked up for the product of args
     * (CODE, MARKET_TYPE, TYPE) from the most to the least specific key: CODE_key,
     * MARKET_TYPE+TYPE_key, _TYPE_key, MARKET_TYPE_key, key. Null when no key has a value. E.g.
     * "RTDiagram_Range" gives the trading session {"0900", "1330"}.
     */
    public static String[] getProductSettings(android.app.Activity activity, android.os.Bundle args, String key) {
        String code = args == null ? null : args.getString("CODE");
        String marketType = args == null ? null : args.getString("MARKET_TYPE");
        String type = args == null ? null : args.getString("TYPE");
        java.util.List<String> keys = new java.util.ArrayList<String>();
        if (code != null && !code.isEmpty()) {
            keys.add(code + "_" + key);
        }
        if (marketType != null && type != null) {
            keys.add(marketType + type + "_" + key);
        }
        if (type != null && !type.isEmpty()) {
            keys.add("_" + type + "_" + key);
        }
        if (marketType != null && !marketType.isEmpty()) {
            keys.add(marketType + "_" + key);
        }
        keys.add(key);
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfigProperties(activity);
        for (String k : keys) {
            String value = config.getProperty(k, "");
            if (!value.isEmpty()) {
                return value.split(",");
            }
        }
        return null;
    }

    /** The time range of a diagram (e.g. "RTDiagram_Range"); same as getProductSettings. */
    public static String[] getDiagramRange(android.app.Activity activity, android.os.Bundle args, String key) {
        return getProductSettings(activity, args, key);
    }

    /**
     * The result text of a function answer: the DATA value of its first item line
     * ("#RESULT=000;COUNT=1" then "DATA=..."), or "" when the answer holds no item.
     */
    public static String extractResult(byte[] data) {
        String text = com.drateto.variable.utility.PropertyLoader.bytesToString(
                com.drateto.variable.utility.PropertyLoader.decode(data));
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            java.util.Map<String, String> pairs = com.drateto.telegram.parser.ParserTelegram.parsePairs(line);
            if (pairs.containsKey("DATA")) {
                return pairs.get("DATA");
            }
        }
        return "";
    }

    /** Same as extractResult. */
    public static String extractData(byte[] data) {
        return extractResult(data);
    }

    /** The answer's text (UTF-8, unpacked); same as PropertyLoader.bytesToString of decode. */
    public static String toPlainText(byte[] data) {
        return com.drateto.variable.utility.PropertyLoader.bytesToString(
                com.drateto.variable.utility.PropertyLoader.decode(data));
    }

    /** getDimensionSize under the name the price frame uses. */
    public static int getDimenInt(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /** Opens the sign-in ("LoginManager") through the host, for actions that need a trade session. */
    public static void login(android.app.Activity activity) {
        com.drateto.variable.object.IFunction host = activity instanceof com.drateto.variable.object.IFunction
                ? (com.drateto.variable.object.IFunction) activity
                : com.drateto.variable.object.GlobalConfig.functionProvider;
        if (host == null) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "LoginManager");
        bundle.putBundle("Config", new android.os.Bundle());
        host.doFunctionEvent(bundle);
    }

    /** Buttons take the compact style: the screen is narrower than 360dp. */
    public static boolean useCompactButton(android.app.Activity activity) {
        android.util.DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return m.widthPixels / m.density < 360f;
    }

    /** The pages use their small buttons on short screens (under 800 pixels high). */
    public static boolean useSmallButton(android.app.Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels < 800;
    }

    /** Same as initView. */
    public static void adjustLayout(Context context, android.view.View root) {
        initView(context, root);
    }

    /** Same as getDimensionSize (the detail's quote grid scales it to pixels itself). */
    public static int getDimension(Context context, int resId) {
        return getDimensionSize(context, resId);
    }

    /**
     * Makes a stock detail page's arguments the shared bundle's (the pages of the detail read
     * their item from it): the items ("ItemSet"), the position ("ItemPosition"), the config itself,
     * and the selected item under the item keys the pages read.
     */
    public static void prepareArguments(android.os.Bundle config) {
        if (config == null) {
            return;
        }
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = config.getParcelableArrayList("ItemSet");
        int position = config.getInt("ItemPosition", 0);
        com.drateto.variable.object.STKItem item = config.getParcelable("stkItem");
        if (items == null && item == null) {
            // a page shown inside a detail (the classic detail's pages) names no stock: it shows
            // the list the detail shared
            return;
        }
        if (item == null && items != null && position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        if (items == null && item != null) {
            items = new java.util.ArrayList<com.drateto.variable.object.STKItem>();
            items.add(item);
            position = 0;
        }
        SHARED_BUNDLE.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.bundleKeys.items, items);
        SHARED_BUNDLE.putInt(com.drateto.function.object.ArgumentKeys.bundleKeys.position, position);
        // the config, with each item's code mapped to its index in the list (the detail frame
        // finds a pushed item's place by its code)
        android.os.Bundle extras = new android.os.Bundle(config);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).code != null) {
                    extras.putInt(items.get(i).code, i);
                }
            }
        }
        SHARED_BUNDLE.putBundle(com.drateto.function.object.ArgumentKeys.bundleKeys.config, extras);
        SHARED_BUNDLE.putParcelable(com.drateto.function.object.ArgumentKeys.bundleKeys.item, item);
        SHARED_BUNDLE.putParcelable(com.drateto.function.object.ArgumentKeys.bundleKeys.STK_ITEM, item);
        SHARED_BUNDLE.putParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.stockItemKey, item);
        SHARED_BUNDLE.putParcelable(com.drateto.function.object.ArgumentKeys.Composite.STOCK_ITEM, item);
        // the list and position also under the names the real-time diagram page and the chart page read
        SHARED_BUNDLE.putParcelableArrayList(com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_LIST, items);
        SHARED_BUNDLE.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_POSITION, position);
        SHARED_BUNDLE.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.SELECTED_INDEX, position);
        if (item != null && !config.containsKey("stkItem")) {
            config.putParcelable("stkItem", item);
        }
    }

    /** Same as isFunctionEnabled. */
    public static boolean checkPermission(Context context, com.drateto.variable.object.STKItem item, String function) {
        return isFunctionEnabled(context, item, function);
    }

    /** Same as isFunctionEnabled. */
    public static boolean isEnabled(Context context, com.drateto.variable.object.STKItem item, String function) {
        return isFunctionEnabled(context, item, function);
    }

    /** Same as isFunctionEnabled. */
    public static boolean isFunctionSupported(Context context, com.drateto.variable.object.STKItem item, String function) {
        return isFunctionEnabled(context, item, function);
    }


    /** The shared bundle (getSharedBundle) under the name the chart pages use. */
    public static android.os.Bundle getStockBundle() {
        return SHARED_BUNDLE;
    }

    /**
     * A page opened from the TV screens ("FromTV") is shown as a full page of its own: "Full" on,
     * the composite sizes off.
     */
    public static void applyTVSettings(android.os.Bundle config) {
        if (config == null) {
            return;
        }
        config.putBoolean("Full", true);
        config.putBoolean("Medium", false);
        config.putBoolean("Simple", false);
        config.putBoolean("Composite", false);
    }

    /** The shared bundle (getSharedData) under the name the stock information pager uses. */
    public static android.os.Bundle createBundle() {
        return getSharedData();
    }


    /** The functions of the item's detail page (PropertyLoader.getFunctionNames of its market and type). */
    public static String[] getDetailFunctions(Context context, com.drateto.variable.object.STKItem item) {
        if (item == null) {
            return new String[0];
        }
        return com.drateto.variable.utility.PropertyLoader.getFunctionNames(context, item.market, item.type, item.code);
    }

    /**
     * The functions the configuration lists under key (comma separated), for the item's market
     * type first ("key_marketType"); empty when the key is missing.
     */
    public static String[] getFunctionsByKey(Context context, com.drateto.variable.object.STKItem item, String key) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String list = null;
        if (item != null && item.marketType != null) {
            list = config.getProperty(key + "_" + item.marketType);
        }
        if (list == null) {
            list = config.getProperty(key);
        }
        java.util.List<String> names = new java.util.ArrayList<String>();
        if (list != null) {
            for (String name : list.split(",")) {
                if (name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Runs a long-press menu entry on the row at position of group gid: "StockDetail" opens the
     * detail page over items, "AddCustomList" the add-to-group page for the item, "DeleteCustom"
     * takes the item out of group gid (kept in CustomListDb), any other entry opens the page of
     * that name with the item. extraNames / extraConfig, when given, go into the opened page's
     * config ("Names" and its keys); icon, when given, is disabled while the page opens.
     */
    public static void runMenuAction(android.app.Activity activity, String gid, String menuId, int position,
                                     android.os.Bundle config, String[] extraNames, android.os.Bundle extraConfig,
                                     java.util.ArrayList<com.drateto.variable.object.STKItem> items,
                                     com.drateto.variable.object.IFunction host,
                                     com.drateto.variable.object.STKItem item, android.widget.ImageView icon) {
        if (menuId == null || item == null) {
            return;
        }
        if ("DeleteCustom".equals(menuId)) {
            StringBuilder codes = new StringBuilder();
            for (String code : CustomListDb.getGroupCodes(activity, gid)) {
                if (!code.equals(item.code)) {
                    codes.append(code).append(',');
                }
            }
            CustomListDb.saveContent(activity, gid, codes.toString());
            CustomListDb.notifyChanged(activity);
            return;
        }
        android.os.Bundle pageConfig = new android.os.Bundle();
        if (extraConfig != null) {
            pageConfig.putAll(extraConfig);
        }
        if (extraNames != null) {
            pageConfig.putStringArray("Names", extraNames);
        }
        java.util.ArrayList<com.drateto.variable.object.STKItem> set = new java.util.ArrayList<com.drateto.variable.object.STKItem>();
        if ("StockDetail".equals(menuId) && items != null && position >= 0 && position < items.size()) {
            set.addAll(items);
            pageConfig.putInt("ItemPosition", position);
        } else {
            set.add(item);
            pageConfig.putInt("ItemPosition", 0);
        }
        pageConfig.putParcelableArrayList("ItemSet", set);
        // the item as the pages of one stock read it (AlertNotification's "stkItem")
        pageConfig.putParcelable("stkItem", item);
        pageConfig.putString("GroupId", gid);
        if (config != null) {
            pageConfig.putBoolean("Custom", config.getBoolean("Custom", false));
        }
        if (icon != null) {
            icon.setEnabled(false);
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", menuId);
        bundle.putBundle("Config", pageConfig);
        host.openFunction(bundle);
        if (icon != null) {
            icon.setEnabled(true);
        }
    }

    /** An answer body as text after unpacking (same as decodeData of PropertyLoader.decode). */
    public static String inflate(byte[] data) {
        return decodeData(com.drateto.variable.utility.PropertyLoader.decode(data));
    }

    /** Whether a code belongs to the extended (overseas) quote service: codes with a market suffix or a "/". */
    public static boolean isExtendedCode(String code) {
        return code != null && (code.contains("/") || code.endsWith(".US") || code.endsWith(".HK")
                || code.endsWith(".SH") || code.endsWith(".SZ"));
    }

    /** Draws a five-day trend on view: one point per tick, each day labelled where it starts. */
    public static void showTrendData(com.drateto.telegram.object.AA5Dtrend trend, com.drateto.widget.TrendDiagram view,
                                     com.drateto.variable.object.STKItem item) {
        if (view == null) {
            return;
        }
        if (item != null) {
            view.setItem(item);
        }
        java.util.ArrayList<com.drateto.widget.TrendItem> items = new java.util.ArrayList<com.drateto.widget.TrendItem>();
        if (trend != null && trend.tick != null) {
            for (int i = 0; i < trend.tick.length; i++) {
                com.drateto.telegram.object.AA5DtrendItem t = trend.tick[i];
                items.add(new com.drateto.widget.TrendItem(i, t.time, toNumber(t.close), toNumber(t.volume), t.dayFormat));
            }
        }
        view.setItems(items);
    }

    private static double toNumber(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0d : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** The detail functions of an item (getSupportedFunctions), under the name the web info page uses. */
    public static String[] getInfoModules(Context context, com.drateto.variable.object.STKItem item) {
        return getSupportedFunctions(context, item);
    }

    // ---------------------------------------------------------------- finance list (big quote)

    /** The key custom groups are saved under for the login (CustomGroupHelper.getGroupKey). */
    public static String buildSerialKey(String loginId) {
        return CustomGroupHelper.getGroupKey(loginId);
    }

    /** buildGroupContent under the finance list's name. */
    public static String buildGroupData(boolean withNames, String groupData, String groupNames) {
        return buildGroupContent(withNames, groupData, groupNames);
    }

    /** Keeps the group data the server accepted (syncCustomList) under the finance list's name. */
    public static void saveGroupSerial(Context context, String serialKey, String groupData) {
        syncCustomList(context, serialKey, groupData);
    }

    /**
     * The name of a price alert's type ("TYPE" of a pushed alert) as the message texts give it
     * ("ALERT_TYPE_<type>"); the type itself when they have none.
     */
    public static String getAlertTypeName(Context context, String type) {
        if (type == null) {
            return "";
        }
        String name = com.drateto.variable.utility.PropertyLoader.getMessageProperties(context)
                .getProperty("ALERT_TYPE_" + type);
        return name == null || name.length() == 0 ? type : name;
    }

    /**
     * An entry of a list item's long-press menu other than the list's own delete: "StockDetail"
     * opens the item's detail within the group's items, "AddCustomList" offers adding it to a
     * group, "Horn"/"Voice" switches the item's voice report in group gid (hornView shows it);
     * any other entry opens the page of that event with the item.
     */
    public static void handleMenuAction(android.app.Activity activity, String gid, String menuTag, int position,
                                        android.os.Bundle config, String[] codes, android.os.Bundle itemBundle,
                                        java.util.ArrayList<com.drateto.variable.object.STKItem> items,
                                        com.drateto.variable.object.IFunction host, com.drateto.variable.object.STKItem item,
                                        android.widget.ImageView hornView) {
        if (menuTag == null || item == null) {
            return;
        }
        if ("StockDetail".equals(menuTag)) {
            android.os.Bundle cfg = new android.os.Bundle();
            java.util.ArrayList<com.drateto.variable.object.STKItem> set = new java.util.ArrayList<com.drateto.variable.object.STKItem>();
            int at = 0;
            if (items != null && !items.isEmpty()) {
                set.addAll(items);
                for (int i = 0; i < set.size(); i++) {
                    if (set.get(i) != null && item.code != null && item.code.equals(set.get(i).code)) {
                        at = i;
                    }
                }
            } else {
                set.add(item);
            }
            cfg.putParcelableArrayList("ItemSet", set);
            cfg.putInt("ItemPosition", at);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail");
            bundle.putBundle("Config", cfg);
            host.doFunctionEvent(bundle);
        } else if ("AddCustomList".equals(menuTag)) {
            ActivityNavigator.showAddCustom(activity, host, config, item, true);
        } else if ("Horn".equalsIgnoreCase(menuTag) || "Voice".equalsIgnoreCase(menuTag)) {
            boolean on = !AccountUtils.isHornOn(activity, gid, item.code);
            AccountUtils.setHornOn(activity, gid, item.code, on);
            if (hornView != null) {
                hornView.setVisibility(on ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            }
        } else {
            android.os.Bundle cfg = new android.os.Bundle();
            cfg.putParcelable("stkItem", item);
            cfg.putString("Gid", gid);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", menuTag);
            bundle.putBundle("Config", cfg);
            host.doFunctionEvent(bundle);
        }
    }

    /** The push token as a telegram field value (formatToken) under the viewpager list's name. */
    public static String encode(String token) {
        return formatToken(token);
    }

    /**
     * The text of an item's quote state (its quoteState, e.g. halted) from texts
     * ("QUOTE_STATE_<state>"); "" for an item without a state.
     */
    public static String getStateDescription(com.drateto.variable.object.STKItem item, java.util.Properties texts) {
        if (item == null || item.quoteState == null || item.quoteState.length() == 0) {
            return "";
        }
        String text = texts == null ? null : texts.getProperty("QUOTE_STATE_" + item.quoteState);
        return text == null ? item.quoteState : text;
    }

    // ---------------------------------------------------------------- the login flow's steps

    /** True when the device has a connected network (no connectivity service counts as connected). */
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The login is done: the app's home, its main menu (same as enterMainMenu). */
    public static void openHome(android.app.Activity activity, com.drateto.variable.object.IFunction host) {
        enterMainMenu(activity, host);
    }

    /** The login goes on by the user's trade sign-in: the trade account page, as the only page. */
    public static void openLoginPage(android.app.Activity activity) {
        com.drateto.variable.object.IFunction host = activity instanceof com.drateto.variable.object.IFunction
                ? (com.drateto.variable.object.IFunction) activity
                : com.drateto.variable.object.GlobalConfig.functionProvider;
        if (host == null) {
            return;
        }
        android.os.Bundle config = new android.os.Bundle();
        config.putBoolean("Back", false);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AccountsDetail");
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    /** The time of day (HH:mm:ss, GMT+8) of the device clock plus offset ms (the server's clock). */
    public static String formatTime(long offset) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        return format.format(new java.util.Date(System.currentTimeMillis() + offset));
    }

    // ---------------------------------------------------------------- stock detail (style 3) and double frame

    /**
     * The function codes of area 1..4 of the stock detail (style 3): the region of the detail
     * layout as the layout edit page keeps it ("StockDetailLayoutEditRegion_n_DefaultFunctions"),
     * else the configuration's region default; null when the region has none.
     */
    public static String[] getAreaFunctionCodes(Context context, int area, com.drateto.variable.object.STKItem item) {
        com.drateto.finance.sqlite.util.PreferenceStore store = new com.drateto.finance.sqlite.util.PreferenceStore(context);
        String list = store.getString("StockDetailLayoutEditRegion_" + area + "_DefaultFunctions", null);
        if (list == null) {
            // the V3 detail's own areas until the layout is edited, else the layout's regions
            java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
            list = config.getProperty("STOCK_DETAIL_FRAME_V3_AREA_" + area + "_DEFAULT_FUNCTIONS",
                    config.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_" + area + "_DEFAULT_FUNCTIONS"));
        }
        if (list == null || list.trim().length() == 0) {
            return null;
        }
        java.util.List<String> codes = new java.util.ArrayList<String>();
        for (String code : list.split(",")) {
            if (code.trim().length() > 0) {
                codes.add(code.trim());
            }
        }
        return codes.isEmpty() ? null : codes.toArray(new String[0]);
    }

    /** The codes of the V3 stock detail's side menu for the item; null when it has none. */
    public static String[] getRightMenuItems(Context context, com.drateto.variable.object.STKItem item) {
        if (item == null) {
            return null;
        }
        // the V3 detail's side menu (STOCK_DETAIL_FRAME_V3_MENU, with its full-page functions), else the default one
        String[] codes = detailMenuList(context, "STOCK_DETAIL_FRAME_V3_MENU", "Code", item.subType, item.marketType);
        return codes != null ? codes : getDefaultCodes(context, item.subType, item.marketType, item.code);
    }

    /** The side menu configured for an item of this market and type (its codes); null when none is. */
    public static String[] findMenuConfig(Context context, String marketType, String subType, String code) {
        return getDefaultCodes(context, subType, marketType, code);
    }

    /**
     * The F10 (company data) groups of an item: config F10_CODES_<marketType>, else F10_CODES,
     * comma separated; an empty array when neither is set.
     */
    public static String[] getF10Codes(Context context, com.drateto.variable.object.STKItem item) {
        java.util.Properties config = com.drateto.variable.utility.PropertyLoader.loadConfig(context);
        String codes = item == null || item.marketType == null ? null : config.getProperty("F10_CODES_" + item.marketType);
        if (codes == null) {
            codes = config.getProperty("F10_CODES", "");
        }
        return codes.trim().length() == 0 ? new String[0] : codes.trim().split("\\s*,\\s*");
    }

    /** The icon of a function of the stock detail's side menu (getDrawableId). */
    public static int getFunctionIconResource(String functionCode) {
        return getDrawableId(functionCode);
    }

    /** getDefaultFunctions under the name the double stock detail frame uses. */
    public static String[] getFunctionCodes(Context context, com.drateto.variable.object.STKItem item, String key) {
        return getDefaultFunctions(context, item, key);
    }

    /** saveRecentStock under the name the double stock detail frame uses. */
    public static void saveStockHistory(Context context, com.drateto.variable.object.STKItem item) {
        saveRecentStock(context, item);
    }

    /**
     * Keeps the item list a stock detail screen was opened with (storeBundle), with the shown
     * position, the shown item and the code-to-position table also under the detail's names
     * (CURRENT_POSITION, CURRENT_ITEM, CODE_POSITIONS).
     */
    public static synchronized void prepareStockDetailData(android.os.Bundle config) {
        storeBundle(config);
        android.os.Bundle kept = itemBundle;
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = kept.getParcelableArrayList(
                com.drateto.function.object.ArgumentKeys.BundleKeys.ITEM_LIST);
        int position = kept.getInt("ItemPosition", 0);
        if (items == null || position < 0 || position >= items.size()) {
            position = 0;
        }
        kept.putInt(com.drateto.function.object.ArgumentKeys.BundleKeys.CURRENT_POSITION, position);
        kept.putBundle(com.drateto.function.object.ArgumentKeys.BundleKeys.CODE_POSITIONS, kept.getBundle("ItemTable"));
        if (items != null && !items.isEmpty()) {
            kept.putParcelable(com.drateto.function.object.ArgumentKeys.BundleKeys.CURRENT_ITEM, items.get(position));
        }
    }

    /** The bundle prepareStockDetailData kept (the stock detail's list, position and code table). */
    public static synchronized android.os.Bundle getStockDetailBundle() {
        return itemBundle;
    }

    /** Forgets the stock detail's list (the screen that kept it is gone). */
    public static synchronized void clearStockDetailData() {
        itemBundle = new android.os.Bundle();
    }

    /** Draws the view as it shows now into the app's file name + ".png"; false when it cannot be saved. */
    public static boolean saveScreenshot(android.view.View view, String name) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File(view.getContext().getFilesDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Offers the screenshot saveScreenshot made (name + ".png") to the apps that share images,
     * under a chooser titled title; the picture is handed over through the media store.
     */
    public static void shareScreenshot(android.app.Activity activity, String title, String name) {
        java.io.File file = new java.io.File(activity.getFilesDir(), name + ".png");
        String uri = null;
        try {
            uri = android.provider.MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    file.getAbsolutePath(), name, title);
        } catch (java.io.FileNotFoundException e) {
            uri = null;
        }
        if (uri == null) {
            com.drateto.variable.utility.ToastUtil.show(activity,
                    com.drateto.variable.utility.PropertyLoader.loadTextProperties(activity).getProperty("SCREENSHOT_FAIL", ""));
            return;
        }
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.parse(uri));
        activity.startActivity(android.content.Intent.createChooser(send, title));
    }
}
