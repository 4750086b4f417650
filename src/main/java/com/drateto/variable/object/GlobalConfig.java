package com.drateto.variable.object;

import android.graphics.Color;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import com.drateto.variable.utility.PropertyLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide settings held in static fields with no synchronisation. toJson and loadFromJson
 * walk every declared field by name, so renaming a field changes its JSON key and drops values
 * saved under the old name.
 */
public class GlobalConfig {

    private static String deviceId;
    public static String channelId;
    public static String userId;
    public static String account;
    private static String sessionToken;
    public static String pushToken;
    private static int versionCode;
    public static String versionName;
    public static String LANGUAGE;
    public static int retryCount;
    /**
     * Which generation of order pages the order frame (NewOrderFrame) opens: 1 basic, 2 simple,
     * 3 the full stock page (StockOrderTrade) with the second futures / options pages, 4 the
     * separate odd-lot page.
     */
    public static int orderStyle = 3;
    public static boolean isMaintenance = false;
    public static boolean isUpdateRequired = false;

    // =================== 界面显示与配置 ===================

    private static int pageIndex;
    public static ThemeConfig themeConfig;
    public static boolean isFirstRun = true;
    /** A debug build: the branch map opens the native map page instead of the web map. */
    public static boolean isDebugMode = false;
    /** Odd-lot orders may be placed from the detail frame's order button (its label follows the odd-lot page). */
    public static boolean oddLotOrderEnabled = true;
    public static boolean isTablet = false;
    public static boolean isLandscape = false;
    public static boolean enableAnimation = true;
    public static int backgroundColor = Color.BLACK;
    public static int fontSize;
    public static int defaultPosition = -2;
    public static int columnCount = 4;
    public static int screenType = 1;
    public static boolean isCompact = false;
    public static boolean isFullScreen = false;
    public static boolean enableSound = true;
    public static Bundle savedState = null;
    public static boolean isPaused = false;
    public static boolean isReady = false;
    public static boolean isFromBackground = false;
    public static Bundle pendingArgs = null;
    public static IFunction functionProvider = null;
    public static String queryText;
    public static int errorCode = 0;

    public static String appName;
    public static String platform;
    public static String deviceType = "GPHONE";

    /**
     *
     * Stock Level
     *
     *
     * 1 : level 1
     * 2 : level 2
     *
     *
     */
    public static String shLevel = "0";
    /**
     * szLevel and hkLevel share shLevel's "0" default, which no level check below matches.
     */
    public static String szLevel = "0";
    public static String hkLevel = "0";
    private static String licenseKey;
    private static String marketCode;
    public static String[] symbolList;
    public static String serverAddress = "";
    public static boolean isOnline = false;
    public static boolean hasPendingUpdate = false;
    public static boolean isSimulated = false;
    public static boolean enableCache = true;
    public static boolean enableAutoUpdate = true;
    public static int[] selectedTabs;
    public static int retryTimes = 0;
    public static int buildNumber = 0;
    /** Charts without sub charts (small screens). */
    public static boolean compactChart = false;
    /** Diagrams tell the detail pager directly whether it may scroll (build 1), not through their frame. */
    public static boolean directPagerScroll = false;
    public static long startTime = 0;
    public static boolean enableLog = false;
    public static String resourceUrl = "";
    public static String searchKey;
    public static boolean isTestMode = false;
    public static String cookie;
    public static boolean isPrivacyAccepted = false;
    /** The id of the quote server the app uses; "" while none is named (the plain settings groups). */
    public static String serverId = "";
    public static int appMode;
    /**
     * This is the only HashMap field, so loadFromJson's HashMap branch always writes here.
     */
    public static HashMap<Character, String> keyMap = null;
    public static boolean isLogined = false;
    private static String lastUser;
    private static String lastPage;
    public static boolean isTestServer = false;
    public static boolean enableLocalCache;
    public static boolean enableCrashReport = true;
    public static boolean isConnected = false;

    /** The stock detail's bottom bar shows the order button. */
    public static boolean showOrderButton = true;

    /**
     * A special stock: an index or an overseas item, which the stock detail shows without the
     * order functions and trade flags of a listed stock.
     */
    public static boolean isSpecialStock(STKItem item) {
        return item != null && (STKItem.isIndex(item) || STKItem.isOverseas(item));
    }
    public static boolean hasError = false;
    public static String[] quoteCodes;
    public static String[] quoteNames;
    public static String[] symbolNames;
    public static boolean isLocalized;
    public static boolean isOffline = false;
    public static boolean isLogIn = false;
    public static boolean isWifi;
    public static boolean showSplash;
    /** The product number from the product_type resource; 100001 starts signed in. */
    public static int PRODUCT_TYPE;
    /** The develop_show_mode resource: which servers and test options the build shows. */
    public static String serverType = "";
    /** Screen layout of the UI: 1 phone, 2 pad. */
    public static int ifPadUI = 1;
    /** True while the trade login is entered from the app's own login view. */
    public static boolean ifFromLoginView = false;

    /**
     * Built as "G:" + account + market code, e.g. account "A1" and market "SH" give "G:A1SH". A
     * null market code contributes nothing.
     */
    public static String buildCacheKey() {
        String key = "G:";
        key = key + account + getMarketCode();
        return key;
    }

    public static int getAppMode() {
        return appMode;
    }

    /**
     * These string getters return "" instead of null, so callers can concatenate or compare
     * without null checks.
     */
    public static String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public static String getAccount() {
        return account == null ? "" : account;
    }

    public static String getUserId() {
        return userId == null ? "" : userId;
    }

    public static String getMarketCode() {
        return marketCode == null ? "" : marketCode;
    }

    public static String getSessionToken() {
        return sessionToken == null ? "" : sessionToken;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    public static void setDeviceId(String deviceId) {
        GlobalConfig.deviceId = deviceId;
    }

    public static void setUserId(String userId) {
        GlobalConfig.userId = userId;
    }

    public static void setSessionToken(String sessionToken) {
        GlobalConfig.sessionToken = sessionToken;
    }
    public static void setVersionCode(int versionCode) {
        GlobalConfig.versionCode = versionCode;
    }

    public static void setPageIndex(int index) {
        pageIndex = index;
    }

    /** Set by setAfterHour; null follows the clock. */
    private static Boolean afterHourOverride = null;

    /** Fixes the after-hours state (true / false), or with null lets the clock decide again. */
    public static void setAfterHour(Boolean afterHour) {
        afterHourOverride = afterHour;
    }

    /**
     * True during the after-hours session of the Taiwan market: weekdays from 13:30 (the close of
     * regular trading) to 14:30, Taipei time, unless setAfterHour fixed the state.
     */
    public static boolean isAfterHour() {
        if (afterHourOverride != null) {
            return afterHourOverride;
        }
        java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Taipei"));
        int day = now.get(java.util.Calendar.DAY_OF_WEEK);
        if (day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY) {
            return false;
        }
        int minutes = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        return minutes >= 13 * 60 + 30 && minutes < 14 * 60 + 30;
    }

    /** The comma-joined form that joinSymbolList gives: "A,B" sets {"A","B"}; null clears the list. */
    public static void setLegacySymbol(String s) {
        symbolList = s == null ? null : s.split(",");
    }

    /**
     * Comma-joined with no trailing separator: {"A","B"} gives "A,B". Null and empty arrays both
     * give "".
     */
    public static String joinSymbolList() {
        if (symbolList == null){
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < symbolList.length; i++) {
                sb.append(symbolList[i]);
                if (i != symbolList.length - 1) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }
    }

    public static String getLicenseKey() {
        return licenseKey == null ? "" : licenseKey;
    }

    /**
     * Serialises every declared static field, private ones included, keyed by field name. A field
     * that fails is printed and skipped, so the rest are still written.
     */
    public static JSONObject toJson() {
        JSONObject json = new JSONObject();
        Field[] fields = GlobalConfig.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            try {
                PropertyLoader.putJsonValue(f.get(null),
                        f.getType(), json, f.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Restores fields whose JSON key matches the field name. Handled types are String, int, float,
     * double, boolean, String[], int[], long[], HashMap and Bundle. Fields of other types, such as
     * startTime, themeConfig and functionProvider, are never loaded. A missing or mismatched key
     * leaves the field unchanged.
     */
    public static void loadFromJson(JSONObject json) {
        Field[] fields = GlobalConfig.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String name = f.getName();

            Class cl = f.getType();
            if (cl.isArray()) {
                JSONArray array = null;
                try {
                    array = json.getJSONArray(name);
                    f.setAccessible(true);

                    // An absent key throws and is caught below; an empty array keeps the current
                    // value.
                    if (array == null || array.length() == 0) {
                        continue;
                    }

                    f.setAccessible(true);

                    // Array types are matched by simple name; arrays of any other element type are
                    // ignored.
                    if (cl.getSimpleName().equals("String[]")) {
                        String[] data = new String[array.length()];

                        for (int j = 0; j < array.length(); j++) {
                            data[j] = array.getString(j);
                        }

                        f.set(null, data);
                    } else if (cl.getSimpleName().equals("int[]")) {
                        int[] data = new int[array.length()];

                        for (int j = 0; j < array.length(); j++) {
                            data[j] = array.getInt(j);
                        }

                        f.set(null, data);
                    } else if (cl.getSimpleName().equals("long[]")) {
                        long[] data = new long[array.length()];

                        for (int j = 0; j < array.length(); j++) {
                            data[j] = array.getLong(j);
                        }

                        f.set(null, data);
                    }
                } catch (Exception e) {
                    // 缺失或类型不符的字段忽略
                }
            } else {
                if (cl.equals(String.class)) {
                    try {
                        f.set(null, json.getString(name));
                    } catch (Exception e) {
                        // 缺失或类型不符的字段忽略
                    }
                } else if (cl.equals(int.class)) {
                    try {
                        f.setInt(null, json.getInt(name));
                    } catch (Exception e) {
                        // 缺失或类型不符的字段忽略
                    }
                } else if (cl.equals(float.class)) {
                    try {
                        // JSON numbers are read as double and narrowed to float.
                        f.setFloat(null, (float) json.getDouble(name));
                    } catch (Exception e) {
                        // 缺失或类型不符的字段忽略
                    }
                } else if (cl.equals(double.class)) {
                    try {
                        f.setDouble(null, json.getDouble(name));
                    } catch (Exception e) {
                        // 缺失或类型不符的字段忽略
                    }
                } else if (cl.equals(boolean.class)) {
                    try {
                        f.setBoolean(null, json.getBoolean(name));
                    } catch (Exception e) {
                        // 缺失或类型不符的字段忽略
                    }
                } else if (cl.equals(HashMap.class)) {
                    // Only the first character of each JSON key is used, so keys that share a
                    // first character overwrite each other. keyMap is replaced only after the
                    // object is found, so a missing key keeps the old map.
                    try {
                        JSONObject object = json.getJSONObject(name);
                        Iterator keys = object.keys();
                        keyMap = new HashMap<Character, String>();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = object.getString(key);
                            keyMap.put(key.charAt(0), value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (cl.equals(Bundle.class)) {
                    try {
                        JSONObject object = json.getJSONObject(name);
                        Bundle bundle = new Bundle();
                        Iterator keys = object.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            Object value = object.get(key);

                            // Only Integer, String, Boolean and string-array values are copied;
                            // longs, doubles, nulls and nested objects are skipped.
                            if (value instanceof Integer) {
                                bundle.putInt(key, (int) value);
                            } else if (value instanceof String) {
                                bundle.putString(key, (String) value);
                            } else if (value instanceof Boolean) {
                                bundle.putBoolean(key, (boolean) value);
                            } else if (value instanceof JSONArray) {
                                JSONArray array = (JSONArray) value;
                                String[] data = new String[array.length()];

                                for (int j = 0; j < array.length(); j++) {
                                    data[j] = array.getString(j);
                                }

                                bundle.putStringArray(key, data);
                                f.set(null, bundle);
                            }
                        }
                    } catch (Exception e) {
                        // 缺失或类型不符的字段忽略
                    }
                }
            }
        }
    }

    public static void setMarketCode(String marketCode) {
        GlobalConfig.marketCode = marketCode;
    }

    public static void setAppMode(int appMode) {
        GlobalConfig.appMode = appMode;
    }

    public static void setSymbolList(String[] symbolList) {
        GlobalConfig.symbolList = symbolList;
    }

    public static void setLastUser(String lastUser) {
        GlobalConfig.lastUser = lastUser;
    }

    public static void setLastPage(String lastPage) {
        GlobalConfig.lastPage = lastPage;
    }

    public static String getLastUser() {
        return lastUser == null ? "" : lastUser;
    }

    public static String getLastPage() {
        return lastPage == null ? "" : lastPage;
    }

    public static String[] getSymbolList() {
        return symbolList;
    }

    //==============
    // sz level
    //==============

    public static boolean isSzLevel2() {
        // Null-safe and matches exactly "2", whereas isLevel2Required compares ignoring case.
        if (szLevel != null && szLevel.equals("2")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSzLevel1() {
        if (szLevel != null && szLevel.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    //==============
    // sh level
    //==============

    public static boolean isLevel2Required(STKItem stockInfo) {
        // True when the stock's market is one whose configured level is "2", ignoring case; sh, hk
        // and sz are tested in that order.
        boolean level2Required = ((STKItem.isShMarket(stockInfo) && shLevel.equalsIgnoreCase("2")) ||
                (STKItem.isHkMarket(stockInfo) && hkLevel.equalsIgnoreCase("2")) ||
                (STKItem.isSzMarket(stockInfo) && szLevel.equalsIgnoreCase("2")));

        return level2Required;
    }

    public static boolean isShLevel2() {
        if (shLevel != null && shLevel.equals("2")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isShLevel1() {
        if (shLevel != null && shLevel.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The company-data pages ask in the query form ("SpNewCompany?stk=..") rather than the older
     * GFQS form ("FUN=GFQS;QS=.."); setNewQuery(false) selects the older form.
     */
    public static boolean newQuery = true;

    public static boolean useNewQuery() {
        return newQuery;
    }

    public static void setNewQuery(boolean on) {
        newQuery = on;
    }

    public static boolean isSimulatedMode() {
        if (isSimulated) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHkLevel2() {
        if (hkLevel != null && hkLevel.equals("2")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHkLevel1() {
        if (hkLevel != null && hkLevel.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isLevel2Required; keep both in step when changing the rule.
     */
    public static boolean requiresLevel2(STKItem stockInfo) {
        boolean level2Required = ((STKItem.isShMarket(stockInfo) && shLevel.equalsIgnoreCase("2")) ||
                (STKItem.isHkMarket(stockInfo) && hkLevel.equalsIgnoreCase("2")) ||
                (STKItem.isSzMarket(stockInfo) && szLevel.equalsIgnoreCase("2")));

        return level2Required;
    }

    /** The build's UI style (3: the v3 bars with long buttons); follows buildNumber unless set. */
    public static int styleType = 0;

    /** Same role as styleType, under the name the settings pages use. */
    public static int uiStyle = 0;
    /** How the news detail shows its content: 3 as HTML in a WebView, else as text. */
    public static int newsContentMode = 0;
    /** The subscription page shows the menu's name as its title. */
    public static boolean useMenuName = false;

    /** The page layout family: 2 and 3 are the newer list layouts. */
    public static int layoutType = 0;

    /** The quote show mode (0-3) chosen in the system settings, kept as "ShowMode". */
    public static int showMode = 0;

    /** "99" when the show-mode choice is not offered. */
    public static String showModeType = "";

    /** The show modes offered, in order; null or one entry means no choice. */
    public static int[] showModeList;

    /** The index set choices offered (0-3). */
    public static int[] indexes;

    /** The product's code (e.g. "FEA", "FET", "FE1"), sent with alert settings. */
    public static String productCode = "";

    /** The product's id, the prefix of per-user settings keys. */
    public static String productId = "";

    /** The broker the build is for (e.g. "FBS"). */
    public static String brokerId = "";

    /** The application's code sent with requests to the servers. */
    public static String appCode = "";
    /** The signed-in user's code (the TV group list keys its chosen group by app and user). */
    public static String userCode = "";

    /** The last connection state line of the phone status page. */
    public static String phoneStatusItem15 = "";

    /**
     * The order pages' layout: 2 the option page of order style 2 with its price bar and order
     * buttons (the default); any other value the base page.
     */
    public static int layoutMode = 2;

    /** getSerialSuffix under the name the option order page uses. */
    public static String getDeviceSuffix() {
        return getSerialSuffix();
    }

    /** getVersionName under the name the style-3 option page uses (the serial's suffix of an order). */
    public static String getSerialSuffix() {
        return getVersionName();
    }

    /** The version shown to the user: versionName, or "" before it is known. */
    public static String getVersionName() {
        return versionName == null ? "" : versionName;
    }

    /** getVersionName under the name the futures order page of order style 2 uses (after the broker in a certificate request's SN). */
    public static String getDeviceSerial() {
        return getVersionName();
    }

    /** Same as getVersionName. */
    public static String getVersion() {
        return getVersionName();
    }

    /**
     * The market (exchange) codes this run quotes: quoteCodes when the login gave them, otherwise
     * the comma-separated market code; empty when neither is known.
     */
    public static String[] getMarketCodes() {
        if (quoteCodes != null) {
            return quoteCodes;
        }
        String code = getMarketCode();
        return code.length() == 0 ? new String[0] : code.split(",");
    }

    // quote lists
    /** The voice price report of the custom lists is on. */
    public static boolean reportPriceOn = false;
    /** The voice price report was switched on since the list pages last read it. */
    public static boolean reportPriceChanged = false;
    /** Text-to-speech of the custom lists (horn icons) is offered. */
    public static boolean ttsEnabled = false;
    /** Custom group names are fixed by the broker (no renaming). */
    public static boolean groupNameLocked = false;
    /** The skin the list pages draw (3: the long-button action bar). */
    public static int skinType = 0;
    /** The signed-in account's id on the list servers. */
    public static String accountId = "";

    // finance list pages (FinanceListManagerFragment, classical.FinanceListManagerViewPager)
    /** The app's id on the list servers (custom group keys, preference names). */
    public static String appId = "";
    /** The voice report of a custom list's price alerts is on (the horn shows "on"). */
    public static boolean voiceOn = false;
    /** Price alerts of the custom lists are checked on pushes. */
    public static boolean alertOn = false;
    /** The lists draw the pre-market matching bar (K bar) of an item. */
    public static boolean showBeforeMatch = false;
    /** Stock names of a custom group are synced from the server (the cached names dropped). */
    public static boolean syncStockNames = false;
    /** Screen tracking of the list pages is on. */
    public static boolean trackerEnabled = false;
    /** Custom group names cannot be edited. */
    public static boolean lockGroupName = false;
    /** The horn icon (voice report) shows on the custom list rows. */
    public static boolean showHorn = false;
    /** The viewpager list checks the alarm settings of its items on pushes. */
    public static boolean alarmCheckEnabled = false;
    /** Analytics of the viewpager list is on. */
    public static boolean analyticsEnabled = false;
    /** Stock names of the custom groups are cached on the device. */
    public static boolean cacheStockNames = false;
    /** Name and sub name are drawn in one view. */
    public static boolean combinedNameView = false;
    /** Tapping an item's name opens its detail. */
    public static boolean nameClickEnabled = true;
    /** The alarm icon shows on the rows of items with an alarm set. */
    public static boolean showAlarmIcon = false;
    /** Alarm sounds are played. */
    public static boolean soundEnabled = false;
    /** The version of the list pages' look (3: the long-button action bar). */
    public static int uiVersion = 0;

    /** The item's quote is delayed (its market is not served live): CommonInfo.isDelayItem. */
    public static boolean isDelayQuote(STKItem item) {
        return CommonInfo.isDelayItem(item);
    }

    /** isDelayQuote under the viewpager list's name. */
    public static boolean isDelayed(STKItem item) {
        return isDelayQuote(item);
    }

    /** The phone model (Build.MODEL), as the message service takes it. */
    public static String getDeviceModel() {
        return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
    }

    /**
     * The company-data pages ask the quote channel directly (simulated mode) instead of server "S"'s
     * cached tables.
     */
    public static boolean isDirectQuery() {
        return isSimulatedMode();
    }

    /** The broker's suffix of the account pages' group keys: the build's broker id. */
    public static String getBrokerSuffix() {
        return brokerId == null ? "" : brokerId;
    }

    public static String getProductCode() {
        return productCode == null ? "" : productCode;
    }

    /** The product's name: the application's name. */
    public static String getProductName() {
        return appName == null ? "" : appName;
    }

    /** The company-data pages take their data published on the quote channel (simulated mode). */
    public static boolean isPublishMode() {
        return isSimulatedMode();
    }

    /** The company-data pages ask the quote channel's text telegrams (simulated mode). */
    public static boolean isTextTelegram() {
        return isSimulatedMode();
    }


    /** The title a page shows for an item: "name(code)", or the name (or code) alone for an index. */
    public static String getItemTitle(STKItem item) {
        if (item == null) {
            return "";
        }
        if (item.name == null) {
            return item.code == null ? "" : item.code;
        }
        if (item.code == null || "ZZ".equals(item.subType)) {
            return item.name;
        }
        return item.name + "(" + item.code + ")";
    }

    // ---- names the one-list account page (AccountsFragment2) reads

    /** The app's id (100001, 100003, ...), as retryCount holds it. */
    public static int APP_ID;
    /** When the app started (AppInit sets it with startTime). */
    public static long START_TIME = 0;
    /** The user's quote levels of Shanghai, Shenzhen and Hong Kong ("0" none), as shLevel / szLevel / hkLevel. */
    public static String SH_LEVEL = "0";
    public static String SZ_LEVEL = "0";
    public static String HK_LEVEL = "0";
    /** Overseas futures and overseas options have their own order events (EO_Order_Future / EO_Order_Option). */
    public static boolean SEPARATE_EO_ORDER = false;

    /** The app's code in the account pages' group keys (getBrokerSuffix). */
    public static String getAppCode() {
        return getBrokerSuffix();
    }

    /** The session's id of the login server (LoginHelper). */
    public static String getSessionId() {
        String id = com.drateto.loginflow.LoginHelper.getSessionId();
        return id == null ? "" : id;
    }

    /** The app's name the account requests carry (getProductName). */
    public static String getAppMarkingId() {
        return getProductName();
    }
}
