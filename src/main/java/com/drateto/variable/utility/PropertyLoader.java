package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.function.ResourceIds;
import com.drateto.securities.utility.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the app's key=value resources: the configuration (raw/config) and the display texts
 * (raw/message), both UTF-8. Each is read once and then shared.
 */
public final class PropertyLoader {

    private static Properties config;
    private static Properties messages;

    private PropertyLoader() {
    }

    /** The configuration properties (raw/config). */
    public static synchronized Properties loadConfig(Context context) {
        if (config == null) {
            config = readRaw(context, ResourceIds.config);
        }
        return config;
    }

    /** The display texts (raw/message). */
    public static synchronized Properties loadMessages(Context context) {
        if (messages == null) {
            messages = readRaw(context, ResourceIds.message);
        }
        return messages;
    }

    /** Reads one raw resource as UTF-8 properties. */
    static Properties readRaw(Context context, int rawId) {
        Properties properties = new Properties();
        // a page may ask before its activity is set: the app's context reads the same resource
        Context c = context != null ? context : ColorUtil.context();
        try (InputStream in = c.getResources().openRawResource(rawId);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource 0x" + Integer.toHexString(rawId), e);
        }
        return properties;
    }

    /**
     * Puts one setting into a JSON object under its name, arrays and maps as JSON arrays and
     * objects (see JsonUtility.putValue); null values are left out.
     */
    public static void putJsonValue(Object value, Class<?> type, JSONObject json, String name) throws JSONException {
        JsonUtility.putValue(value, type, json, name);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties loadTextProperties(Context context) {
        return loadMessages(context);
    }

    /** The configuration (raw/config); same as loadConfig. */
    public static Properties loadConfigProperties(Context context) {
        return loadConfig(context);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties getTextProperties(Context context) {
        return loadMessages(context);
    }

    /** The configuration (raw/config); same as loadConfig. */
    public static Properties getConfigProperties(Context context) {
        return loadConfig(context);
    }

    /**
     * The body of a telegram as the parsers read it: a gzip-compressed body is unpacked, any
     * other body is returned as it came.
     */
    public static byte[] decode(byte[] content) {
        if (content == null || content.length < 2
                || (content[0] & 0xff) != 0x1f || (content[1] & 0xff) != 0x8b) {
            return content;
        }
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(content))) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot unpack telegram body", e);
        }
    }

    /** A size in pixels as the sp a TextView's setTextSize takes (px / the font scale's density). */
    public static float toTextSize(android.app.Activity activity, int px) {
        return px / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    /** toTextSize under the name the futures order page of order style 2 uses. */
    public static float toFontSize(android.app.Activity activity, int px) {
        return toTextSize(activity, px);
    }

    /** decode under the name the style-3 futures order page uses. */
    public static byte[] toBundle(byte[] content) {
        return decode(content);
    }

    /**
     * A file saved earlier in the app's private storage, else the copy the app ships under that name in
     * res/raw (see loadFile: the report pages' templates, "CSS.lst" is raw/css; the branch list "branch"), or null
     * when there is none.
     */
    public static byte[] readFile(Context context, String fileName) {
        java.io.File file = new java.io.File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return shippedFile(context, fileName);
        }
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves data as a file in the app's private storage; false when it could not be written. */
    public static boolean writeFile(Context context, String fileName, byte[] data) {
        try (java.io.FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads UTF-8 key=value text into properties; null gives empty properties. */
    public static Properties toProperties(byte[] data) {
        Properties properties = new Properties();
        if (data == null) {
            return properties;
        }
        try (Reader reader = new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read properties text", e);
        }
        return properties;
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties load(Context context) {
        return loadMessages(context);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties loadProperties(Context context) {
        return loadMessages(context);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties getMessages(Context context) {
        return loadMessages(context);
    }



    /** The configuration (raw/config); same as loadConfig. */
    public static Properties getConfig(Context context) {
        return loadConfig(context);
    }

    /** A configuration switch read once the configuration is loaded: "Y"/"true" is on. */
    private static synchronized boolean configFlag(String key) {
        if (config == null) {
            return false;
        }
        String value = config.getProperty(key, "").trim();
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
    }

    /** The build runs on demo data ("DEMO_MODE"): nothing is sent to the push settings. */
    public static boolean isDemoMode() {
        return configFlag("DEMO_MODE");
    }

    /** The push settings page is turned off in this build ("PUSH_SETTING_DISABLED"). */
    public static boolean isPushSettingDisabled() {
        return configFlag("PUSH_SETTING_DISABLED");
    }

    /** The push items are fixed and cannot be switched by the user ("PUSH_SETTING_FIXED"). */
    public static boolean isPushSettingFixed() {
        return configFlag("PUSH_SETTING_FIXED");
    }



    /** Whether the app's pages take their custom look from the configuration (CUSTOM_LAYOUT=Y). */
    public static boolean isCustomLayout(Context context) {
        return "Y".equalsIgnoreCase(loadConfig(context).getProperty("CUSTOM_LAYOUT", "N").trim());
    }

    /**
     * Gives a page's root view its custom look: the background colour configured as
     * <page>_BACKGROUND (e.g. "#FF202020"); nothing when none is configured.
     */
    public static void applyCustomLayout(String page, android.view.View root) {
        String color = loadConfig(root.getContext()).getProperty(page + "_BACKGROUND");
        if (color != null && color.trim().length() > 0) {
            try {
                root.setBackgroundColor(android.graphics.Color.parseColor(color.trim()));
            } catch (IllegalArgumentException e) {
                // not a colour: the page keeps its own background
            }
        }
    }

    /** bytesToString under the name the news page uses. */
    public static String toText(byte[] data) {
        return bytesToString(data);
    }

    /** Same as bytesToString. */
    public static String toUtf8String(byte[] data) {
        return bytesToString(data);
    }


    /** The display texts (raw/message); same as loadMessages. */
    public static Properties loadText(Context context) {
        return loadMessages(context);
    }

    /** Hides the soft keyboard of a field (the stock order page's item field). */
    public static void hideSoftInput(android.app.Activity activity, android.view.View view) {
        com.drateto.function.util.FunctionUtil.hideSoftInput(activity, view);
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSoftInput(android.app.Activity activity) {
        if (activity == null) {
            return;
        }
        android.view.View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The investment calculator's closed-record (realized) columns: the account's saved order
     * (GlobalConfig.account + "_RealizeColumnSetting", indices into
     * INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT separated by ',' and ';'), or the default
     * INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN.
     */
    public static String[] getRealizeColumns(Context context) {
        return investColumns(context, "_RealizeColumnSetting",
                "INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT", "INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN");
    }

    /** The open-position (unrealized) columns, saved as for getRealizeColumns. */
    public static String[] getUnrealizeColumnSetting(Context context) {
        return investColumns(context, "_UnrealizeColumnSetting",
                "INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN");
    }

    /** The column keys of the open-position list; same as getUnrealizeColumnSetting. */
    public static String[] getOpenColumns(Context context) {
        return getUnrealizeColumnSetting(context);
    }

    public static String[] getOpenColumnKeys(Context context) {
        return getUnrealizeColumnSetting(context);
    }

    /** The column keys of the closed-record list; same as getRealizeColumns. */
    public static String[] getClosedColumns(Context context) {
        return getRealizeColumns(context);
    }

    public static String[] getClosedColumnKeys(Context context) {
        return getRealizeColumns(context);
    }

    private static String[] investColumns(Context context, String suffix, String sortKey, String defaultKey) {
        Properties texts = loadMessages(context);
        String[] sort = texts.getProperty(sortKey, "").split(",");
        String[] defaults = texts.getProperty(defaultKey, texts.getProperty(sortKey, "")).split(",");
        String saved = com.drateto.finance.sqlite.util.PreferenceStore.getString(context,
                com.drateto.variable.object.GlobalConfig.account + suffix);
        if (saved == null || saved.trim().length() == 0) {
            return defaults;
        }
        String[] parts = saved.split("[,;]");
        String[] columns = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            try {
                int index = Integer.parseInt(part);
                if (index < 0 || index >= sort.length) {
                    return defaults;
                }
                columns[i] = sort[index];
            } catch (NumberFormatException e) {
                columns[i] = part;
            }
        }
        return columns;
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties getMessageProperties(Context context) {
        return loadMessages(context);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties loadMessageProperties(Context context) {
        return loadMessages(context);
    }

    /** A server's answer as text (UTF-8); null gives "". */
    public static String bytesToString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** Same as bytesToString. */
    /** getItemCategory under the TV group list's name (an item's type from its name and market). */
    public static String resolveType(String name, String market, com.drateto.variable.object.STKItem item) {
        return getItemCategory(name, market, item);
    }

    /** An answer's body unpacked (decode under the screen detail's name). */
    public static byte[] toBytes(byte[] data) {
        return decode(data);
    }

    /** An answer's body unpacked (decode under the name the quote page uses). */
    public static byte[] readContent(byte[] data) {
        return decode(data);
    }

    public static String readString(byte[] data) {
        return bytesToString(data);
    }

    /**
     * Whether pages offer speech input for codes: the configuration ("SpeechInput", on unless
     * "N") allows it and the device has a speech recognizer. The login state (the charge) that
     * pages pass does not limit it: speech input is no paid service.
     */
    public static boolean isSpeechInputEnabled(Context context, int loginState) {
        if (context == null) {
            return false;
        }
        if ("N".equalsIgnoreCase(loadConfig(context).getProperty("SpeechInput", "Y"))) {
            return false;
        }
        return android.speech.SpeechRecognizer.isRecognitionAvailable(context);
    }

    /** Same as isSpeechInputEnabled. */
    public static boolean isEnabled(Context context, int loginState) {
        return isSpeechInputEnabled(context, loginState);
    }

    /** Same as isSpeechInputEnabled. */
    public static boolean isSpeechEnabled(Context context, int loginState) {
        return isSpeechInputEnabled(context, loginState);
    }

    /** Same as bytesToString. */
    public static String decodeString(byte[] data) {
        return bytesToString(data);
    }

    /** The function settings of the trade pages (raw/config); same as loadConfig. */
    public static Properties loadFunctionProperties(Context context) {
        return loadConfig(context);
    }

    /** The system settings of the trade pages (raw/config); same as loadConfig. */
    public static Properties loadSystemProperties(Context context) {
        return loadConfig(context);
    }

    /** The display texts of the trade pages (raw/message); same as loadMessages. */
    public static Properties loadTradeProperties(Context context) {
        return loadMessages(context);
    }

    /** The display texts in the app's language (raw/message); same as loadMessages. */
    public static Properties loadLanguageProperties(Context context) {
        return loadMessages(context);
    }

    /** The app's configuration (raw/config); same as loadConfig. */
    public static Properties loadAppConfig(Context context) {
        return loadConfig(context);
    }

    /**
     * A text file the pages show (agreements, precautions, ...): the copy the server sent, kept in
     * the app's private storage, or else the one shipped as the raw resource of the same base name
     * ("precautions.txt" is raw/precautions); null when there is neither.
     */
    public static byte[] loadFile(Context context, String fileName) {
        return readFile(context, fileName);
    }

    private static byte[] shippedFile(Context context, String fileName) {
        String base = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        int id = context.getResources().getIdentifier(base.toLowerCase(java.util.Locale.US), "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties create(Context context) {
        return loadMessages(context);
    }

    /** The display texts (raw/message); same as loadMessages. */
    public static Properties getProperties(Context context) {
        return loadMessages(context);
    }

    /** The build tags views for automatic UI tests ("AUTO_TEST" Y in the configuration). */
    public static boolean isAutoTestEnabled(Context context) {
        String value = loadConfig(context).getProperty("AUTO_TEST", "N").trim();
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
    }

    /**
     * Gives every view under root that has a text tag and no content description the description
     * "page_tag", so tests find it.
     */
    public static void setTestTags(String page, android.view.View root) {
        if (root == null) {
            return;
        }
        Object tag = root.getTag();
        if (tag instanceof String && root.getContentDescription() == null) {
            root.setContentDescription(page + "_" + tag);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTestTags(page, group.getChildAt(i));
            }
        }
    }

    /**
     * The category a custom-list item is filed under: its market as the list keeps it, else the
     * item's own market, else "TW" (a name alone does not tell it).
     */
    public static String getItemCategory(String name, String market, com.drateto.variable.object.STKItem item) {
        if (market != null && market.length() > 0) {
            return market;
        }
        if (item != null && item.market != null && item.market.length() > 0) {
            return item.market;
        }
        return "TW";
    }

    /** Same as bytesToString. */
    public static String decodeData(byte[] data) {
        return bytesToString(data);
    }

    /** Same as bytesToString. */
    public static String decodeBytes(byte[] data) {
        return bytesToString(data);
    }

    /**
     * The text a list shows for a stored item: its name, followed by the show type in brackets
     * when one is stored (e.g. "台積電(零股)"); the code when there is no name.
     */
    public static String formatDisplayText(String name, String showType, com.drateto.variable.object.STKItem item) {
        String base = name == null || name.length() == 0 ? (item == null ? "" : item.code) : name;
        if (showType == null || showType.length() == 0 || "0".equals(showType)) {
            return base;
        }
        return base + "(" + showType + ")";
    }

    /** A server's text answer as the pages read it: a leading byte-order mark dropped; null gives "". */
    public static String decodeText(String text) {
        if (text == null) {
            return "";
        }
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** Same as isSpeechInputEnabled. */
    public static boolean isSupported(Context context, int loginState) {
        return isSpeechInputEnabled(context, loginState);
    }

    /** Same as isSpeechInputEnabled. */
    public static boolean hasFeature(Context context, int loginState) {
        return isSpeechInputEnabled(context, loginState);
    }

    /** The build hides views of some pages ("CUSTOM_LAYOUT" Y; see applyCustomLayout). */
    public static boolean hasCustomLayout(Context context) {
        String value = loadConfig(context).getProperty("CUSTOM_LAYOUT", "N").trim();
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
    }


    /** Views get tags naming their page (VIEW_TAG=Y in the configuration, for UI tests). */
    public static boolean isViewTagEnabled(Context context) {
        return "Y".equalsIgnoreCase(loadConfig(context).getProperty("VIEW_TAG", "N").trim());
    }

    /** isViewTagEnabled under the name the double stock detail frame uses (views tagged for UI automation). */
    public static boolean isAutomationEnabled(Context context) {
        return isViewTagEnabled(context);
    }

    /** Same as isViewTagEnabled. */
    public static boolean isDebugMode(Context context) {
        return isViewTagEnabled(context);
    }

    /** Sets the content description of root to page, so tests find the page's view. */
    public static void tagViews(String page, android.view.View root) {
        if (root != null) {
            root.setContentDescription(page);
        }
    }

    /** Same as tagViews. */
    public static void markView(String page, android.view.View root) {
        tagViews(page, root);
    }

    /**
     * The function rights of an item: RIGHTS_<exchange>_<type> of the configuration, else
     * RIGHTS_<type>, else RIGHTS_DEFAULT (comma lists of right codes); null when none is set.
     */
    public static String[] getRights(Context context, String exchange, String type, String code) {
        Properties config = loadConfig(context);
        String value = config.getProperty("RIGHTS_" + exchange + "_" + type);
        if (value == null) {
            value = config.getProperty("RIGHTS_" + type);
        }
        if (value == null) {
            value = config.getProperty("RIGHTS_DEFAULT");
        }
        return value == null || value.trim().length() == 0 ? null : value.trim().split("\\s*,\\s*");
    }

    /** Whether a function (a right code) is open for the item (see getRights). */
    public static boolean isFunctionSupported(Context context, String exchange, String type, String right) {
        String[] rights = getRights(context, exchange, type, null);
        if (rights == null) {
            return true;
        }
        for (String r : rights) {
            if (r.equals(right)) {
                return true;
            }
        }
        return false;
    }

    /** The display texts (raw/message) under the name the deal pages use. */
    public static Properties getLanguageProperties(Context context) {
        return loadMessages(context);
    }

    /** A telegram answer's content unpacked (decode) under the name the stock detail (style 3) uses. */
    public static byte[] decodeContent(byte[] content) {
        return decode(content);
    }

    /** A notice's content as the message page shows it; same as decodeText. */
    public static String decodeContent(String text) {
        return decodeText(text);
    }

    /** Same as decode. */
    public static byte[] decodePayload(byte[] content) {
        return decode(content);
    }

    /**
     * Items whose quote has no trade ticks of their own (SPECIAL_PRODUCT_TYPES of the
     * configuration: "marketType" or "marketType_subType" entries, default warrants "06"); their
     * best-five panel takes the room of the ticks.
     */
    public static boolean isSpecialProduct(Context context, String marketType, String subType) {
        String list = loadConfig(context).getProperty("SPECIAL_PRODUCT_TYPES", "06");
        for (String t : list.split(",")) {
            String e = t.trim();
            if (e.length() > 0 && (e.equals(marketType) || e.equals(marketType + "_" + subType))) {
                return true;
            }
        }
        return false;
    }

    /** The tablet layout is on (PAD_MODE=Y in the configuration). */
    public static boolean isPadMode(Context context) {
        return "Y".equalsIgnoreCase(loadConfig(context).getProperty("PAD_MODE", "N").trim());
    }

    /**
     * Applies the configured look of a page to its view: <page>_BACKGROUND (a colour such as
     * #FF000000) as the background.
     */
    public static void applyStyle(String page, android.view.View root) {
        if (root == null) {
            return;
        }
        String color = loadConfig(root.getContext()).getProperty(page + "_BACKGROUND");
        if (color != null && color.trim().length() > 0) {
            root.setBackgroundColor(android.graphics.Color.parseColor(color.trim()));
        }
    }

    /** tagViews under the name the odd-lot pages use. */
    public static void tagView(String page, android.view.View root) {
        tagViews(page, root);
    }

    /** getRights under the name the tick pages use (the function numbers open for the item). */
    public static String[] getSupportedFieldNumbers(Context context, String type, String market, String code) {
        return getRights(context, market, type, code);
    }

    /** isViewTagEnabled under the name the tick pages use. */
    public static boolean isTestMode(Context context) {
        return isViewTagEnabled(context);
    }

    /** tagViews under the name the tick pages use. */
    public static void tagViewsForTest(String page, android.view.View root) {
        tagViews(page, root);
    }

    /** The message text under a key, or null when the messages hold none (or are not loaded). */
    public static synchronized String lookupValue(String key) {
        return messages == null || key == null ? null : messages.getProperty(key);
    }

    /** Loads the display texts an alert's buttons read, before an alert is shown; returns them. */
    public static Properties prepareAlert(Context context) {
        return loadMessages(context);
    }


    /** The config's DEBUG_MODE is Y: pages mark their views for inspection. */
    public static boolean isDebugEnabled(Context context) {
        return "Y".equalsIgnoreCase(loadConfigProperties(context).getProperty("DEBUG_MODE", "N"));
    }

    /** Tags the page's root view with its name, so a debug view dump names each page's views. */
    public static void registerDebugView(String name, android.view.View view) {
        if (view != null) {
            view.setTag(name);
            view.setContentDescription(name);
        }
    }

    /** The item's prices are shown converted by its price format (a format of decimals is set). */
    public static boolean usesPriceConversion(Context context, com.drateto.variable.object.STKItem item) {
        return item != null && item.priceFormat != null && item.priceFormat.trim().length() > 0;
    }

    /** Same as isFunctionSupported: the product / market has the right (e.g. "100054"). */
    public static boolean isSupported(Context context, String exchange, String type, String right) {
        return isFunctionSupported(context, exchange, type, right);
    }

    /**
     * The item is quoted in fractions (its prices have a denominator, e.g. "32" for 1/32), so the
     * chart pages show its prices as fractions.
     */
    public static boolean isFractionStock(Context context, com.drateto.variable.object.STKItem item) {
        return item != null && item.denominator != null && item.denominator.trim().length() > 0;
    }

    /** Whether a quote's denominator makes its prices fractions (set and not "1"). */
    public static boolean isFraction(String denominator) {
        return denominator != null && denominator.trim().length() > 0 && !denominator.trim().equals("1");
    }

    /** Tags the page's views with its name (tagViews). */
    public static void applyViewTags(String page, android.view.View root) {
        tagViews(page, root);
    }

    /** The function rights of the item's product / market (getRights); null when none is set. */
    public static String[] getFunctionCodes(Context context, String exchange, String type, String code) {
        return getRights(context, exchange, type, code);
    }

    /** Same as isFunctionSupported. */
    public static boolean hasFunction(Context context, String exchange, String type, String right) {
        return isFunctionSupported(context, exchange, type, right);
    }

    /**
     * A quote value as a plain number text: thousands separators and a leading "+" dropped, an
     * empty or dash value ("", "-", "--") as "0".
     */
    public static String toNumberString(String value) {
        if (value == null) {
            return "0";
        }
        String v = value.trim().replace(",", "");
        if (v.startsWith("+")) {
            v = v.substring(1);
        }
        if (v.isEmpty() || v.matches("-+")) {
            return "0";
        }
        return v;
    }

    /** The item's prices are sent scaled and are divided by its priceScale before use. */
    public static boolean needsPriceScale(Context context, com.drateto.variable.object.STKItem item) {
        if (item == null || item.priceScale == null) {
            return false;
        }
        String s = item.priceScale.trim();
        return !s.isEmpty() && !s.equals("1") && !s.equals("0");
    }

    /** The display texts (raw/message) of the app (the context ColorUtil resolves with). */
    public static Properties getMessages() {
        return loadMessages(ColorUtil.context());
    }

    /** The code is one of codes (exact match; false for a null code or list). */
    public static boolean containsCode(String code, String[] codes) {
        if (code == null || codes == null) {
            return false;
        }
        for (String c : codes) {
            if (code.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /** An answer's body as text (unpacked, UTF-8); same as bytesToString of decode. */
    public static String load(byte[] data) {
        return bytesToString(decode(data));
    }

    /** The classic detail's function menu (names and codes) for an item: "CLASSIC_DETAIL_MENU_{market}_Name" else "CLASSIC_DETAIL_MENU_Name". */
    public static String[] getMenuNames(Context context, String category, String market, String code) {
        return classicMenu(context, market, "Name");
    }

    public static String[] getMenuCodes(Context context, String category, String market, String code) {
        return classicMenu(context, market, "Code");
    }

    private static String[] classicMenu(Context context, String market, String part) {
        Properties config = loadConfig(context);
        String list = market == null ? null : config.getProperty("CLASSIC_DETAIL_MENU_" + market + "_" + part);
        if (list == null) {
            list = config.getProperty("CLASSIC_DETAIL_MENU_" + part, "");
        }
        return list.length() == 0 ? new String[0] : list.split(",", -1);
    }

    /** The screen is wide (600 dp or more across): the classic detail shows its two-pane look. */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** isViewTagEnabled under the classic detail's name. */
    public static boolean isSpecialLayout(Context context) {
        return isViewTagEnabled(context);
    }

    /** The new stock detail layout is in use ("NEW_STOCK_DETAIL" Y in the configuration). */
    public static boolean isNewStockDetail(Context context) {
        return "Y".equalsIgnoreCase(loadConfig(context).getProperty("NEW_STOCK_DETAIL", "N"));
    }

    /** markView under the name the stock detail frame uses. */
    public static void showDebugInfo(String page, android.view.View root) {
        markView(page, root);
    }

    /** tagViews under the name the detail quote uses. */
    public static void debugView(String page, android.view.View root) {
        tagViews(page, root);
    }

    /** The body of a telegram unpacked (decode under the name the message pages use). */
    public static byte[] unpackBytes(byte[] content) {
        return decode(content);
    }

    /** An unpacked body as text (UTF-8). */
    public static String readPayload(byte[] data) {
        return bytesToString(data);
    }

    /**
     * The functions of a stock's detail page for its market and type: the configuration's
     * "DETAIL_FUNCTIONS_{market}_{type}", else "DETAIL_FUNCTIONS_{market}", else the default
     * lists of the detail page's regions ("STOCK_DETAIL_LAYOUT_EDIT_REGION_n_DEFAULT_FUNCTIONS"),
     * in order. Never null.
     */
    public static String[] getFunctionNames(Context context, String market, String type, String code) {
        Properties config = loadConfig(context);
        String list = config.getProperty("DETAIL_FUNCTIONS_" + market + "_" + type);
        if (list == null) {
            list = config.getProperty("DETAIL_FUNCTIONS_" + market);
        }
        java.util.List<String> names = new java.util.ArrayList<String>();
        if (list != null) {
            addNames(names, list);
        } else {
            for (int region = 1; region <= 9; region++) {
                String regionList = config.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_" + region + "_DEFAULT_FUNCTIONS");
                if (regionList != null) {
                    addNames(names, regionList);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The stock detail's function dialog for an item's market and type: "DETAIL_MENU_{market}_{type}_Code"
     * (or "_Name"), else "DETAIL_MENU_{market}_...", else "DETAIL_MENU_..."; empty when none.
     */
    public static String[] getDetailCodes(Context context, String market, String type, String code) {
        return detailMenu(context, market, type, "Code");
    }

    public static String[] getDetailLabels(Context context, String market, String type, String code) {
        return detailMenu(context, market, type, "Name");
    }

    private static String[] detailMenu(Context context, String market, String type, String part) {
        Properties config = loadConfig(context);
        String list = config.getProperty("DETAIL_MENU_" + market + "_" + type + "_" + part);
        if (list == null) {
            list = config.getProperty("DETAIL_MENU_" + market + "_" + part);
        }
        if (list == null) {
            list = config.getProperty("DETAIL_MENU_" + part, "");
        }
        return list.length() == 0 ? new String[0] : list.split(",", -1);
    }

    private static void addNames(java.util.List<String> names, String list) {
        for (String name : list.split(",")) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
    }

    // ---- futures/options order pages

    /** The label texts of the trade pages (raw/message); same as loadMessages. */
    public static Properties loadLabels(Context context) {
        return loadMessages(context);
    }

    /** The product settings of the trade pages (03_Code / 03_Name, ...; raw/config); same as loadConfig. */
    public static Properties loadPreference(Context context) {
        return loadConfig(context);
    }

    /** Bytes as UTF-8 text ("" for null); same as toUtf8String. */
    public static String toUtf8(byte[] data) {
        return toUtf8String(data);
    }

    /** The offset of the trade server's clock to this device's (ms), set when the trade server answers. */
    private static long timeMargin = 0L;

    public static long getTimeMargin() {
        return timeMargin;
    }

    public static void setTimeMargin(long margin) {
        timeMargin = margin;
    }

    private static Properties accountImages;

    /** The icons of the account functions (raw/account_images): function id to drawable name. */
    public static synchronized Properties loadImageProperties(Context context) {
        if (accountImages == null) {
            accountImages = readRaw(context, com.dralavia.R.raw.account_images);
        }
        return accountImages;
    }

    /** Same as decode (the names the diagram pages use). */
    public static byte[] unwrap(byte[] content) {
        return decode(content);
    }

    public static byte[] unzip(byte[] content) {
        return decode(content);
    }

    /** tagViews under the name the odd-lot diagram uses (debug builds tag the views for tests). */
    public static void applyDebugTag(String page, android.view.View root) {
        tagViews(page, root);
    }

    /** The broker's own texts of the trade pages (raw/message); same as loadMessages. */
    public static Properties loadCustomProperties(Context context) {
        return loadMessages(context);
    }

    /** The menu settings (MENU_Code, raw/config); same as loadConfig. */
    public static Properties loadMenuProperties(Context context) {
        return loadConfig(context);
    }
    // ---- what the stock order page calls

    /** hideSoftInput under the name the order frame uses. */
    public static void hideKeyboard(android.app.Activity activity) {
        hideSoftInput(activity);
    }

    /** getTimeMargin under the names the stock order page passes it to the telegram builders by. */
    public static long getVersion() {
        return getTimeMargin();
    }

    public static long getClientInfo() {
        return getTimeMargin();
    }

    // ---- futures speed order

    /** The configuration (raw/config) of the running app; same as loadConfig. */
    public static Properties getDefaultConfig() {
        return loadConfig(ColorUtil.context());
    }

    /** The configuration of activity (getProperty reads it); same as loadConfig. */
    public static Properties getInstance(Context context) {
        return loadConfig(context);
    }

    /** Whether value has text (not null, not blank). */
    public static boolean hasValue(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** The item's quotes are scaled (needsPriceScale): its extras follow each pushed deal. */
    public static boolean needsExtraUpdate(Context context, com.drateto.variable.object.STKItem item) {
        return needsPriceScale(context, item);
    }

    /**
     * The second name line of a list row: the stored sub name when it says more than the name,
     * else the item's code when the name is not the code; null when there is nothing to add.
     */
    public static String buildSubName(String name, String subName, com.drateto.variable.object.STKItem item) {
        if (subName != null && subName.trim().length() > 0 && !subName.equals(name)) {
            return subName.trim();
        }
        if (item != null && item.code != null && name != null && !name.equals(item.code)) {
            return item.code;
        }
        return null;
    }

    /** getSettings under the viewpager list's name (its header, button and delay texts). */
    public static Properties getUiProperties(Context context) {
        return getSettings(context);
    }

    /**
     * The viewpager list's texts and settings: the messages (getMessageProperties), falling back
     * to the config (getConfigProperties) for a key they lack (e.g. its page size "ListCount").
     */
    public static Properties getSettings(Context context) {
        Properties settings = new Properties(getConfigProperties(context));
        settings.putAll(getMessageProperties(context));
        return settings;
    }

    // ---------------------------------------------------------------- the login flow's files

    /** A file the login saved in the app's private storage (same as readFile), or null. */
    public static byte[] readFileBytes(Context context, String fileName) {
        return readFile(context, fileName);
    }

    /** A downloaded text file's bytes as text (UTF-8, without a byte order mark). */
    public static String decodeText(byte[] content) {
        return decodeText(content == null ? "" : new String(content, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Forgets the properties read so far, so that the next load reads the files again. */
    public static synchronized void clearCache() {
        config = null;
        messages = null;
    }

    /** True while the configuration and texts are held (read since the last clearCache). */
    public static synchronized boolean isCached(Context context) {
        return config != null && messages != null;
    }

    /** loadTradeProperties under the name the one-list account page uses. */
    public static Properties getTradeProperties(Context context) {
        return loadTradeProperties(context);
    }

    /** loadMenuProperties under the name the one-list account page uses. */
    public static Properties getMenuProperties(Context context) {
        return loadMenuProperties(context);
    }
}
