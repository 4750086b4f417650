package com.drateto.variable.object;

/**
 * Names of the app's settings in its PreferenceStore.
 */
public final class SettingKeys {

    /** Boolean: screenshots of the app are allowed (FLAG_SECURE off), as the settings' 螢幕截圖 row saves it. Missing means not allowed. */
    public static final String SCREENSHOT_ALLOWED = "screenshotOn";

    /** Int: the buy/sell ability page's tab (0 averages, 1 totals, 2 counts). */
    public static final String tabIndex = "BuySellAbilityTabIndex";
    /** Int: the buy/sell ability page's range picked in its spinner. */
    public static final String spinnerIndex = "BuySellAbilitySpinnerIndex";

    private SettingKeys() {
    }

    /** Int: the tab the news pager showed last, per kind of news (news, characteristics, messages). */
    public static final String NEWS_TAB_INDEX = "NEWS_TAB_INDEX";
    public static final String CHARACTERISTIC_TAB_INDEX = "CHARACTERISTIC_TAB_INDEX";
    public static final String MESSAGE_TAB_INDEX = "MESSAGE_TAB_INDEX";
    /** Int: the scroll offset of the custom list's group tab strip. */
    public static final String CUSTOM_TAB_SCROLL = "CUSTOM_TAB_SCROLL";

    /** String: the auto logout time choice of the trade session (a spinner position). */
    public static final String AUTO_LOGOUT_TIME = "AUTO_LOGOUT_TIME";

    /** The privacy policy row of the system settings. */
    public static final String PRIVACY_POLICY = "PrivacyPolicy";

    /** Boolean: the community share feature is on. */
    public static final String COMMUNITY_SHARE = "COMMUNITY_SHARE";

    /** Boolean: the screenshot switch of the system settings. */
    public static final String SCREENSHOT = "ScreenshotSetting";

    /** Boolean: trade sign-in asks for the fingerprint. */
    public static final String REQUIRE_FP_TRADE_LOGIN = "REQUIRE_FP_TRADE_LOGIN";

    /** String "0"/"1": certification notice messages on (0) or off (1). */
    public static final String CERTIFICATION_NOTICE_MODE = "CertificationNoticeMode";

    /** Boolean: the app is signed in to its login server with the authorized mobile number. */
    public static final String loginKey = "LOGIN_KEY";

    /** Int: the last page (tab) of the smart strategy menu (SmartChooseStockFragment2). */
    public static final String SMART_CHOOSE_STOCK_TAB = "SMART_CHOOSE_STOCK_TAB";
    /** Int: the last sub tab of pages 0, 1, 2 and of page 3 and later of that menu. */
    public static final String SMART_CHOOSE_STOCK_SUB_TAB_0 = "SMART_CHOOSE_STOCK_SUB_TAB_0";
    public static final String SMART_CHOOSE_STOCK_SUB_TAB_1 = "SMART_CHOOSE_STOCK_SUB_TAB_1";
    public static final String SMART_CHOOSE_STOCK_SUB_TAB_2 = "SMART_CHOOSE_STOCK_SUB_TAB_2";
    public static final String SMART_CHOOSE_STOCK_SUB_TAB_3 = "SMART_CHOOSE_STOCK_SUB_TAB_3";

    /** The personal message category the list showed last ("code,..."), in the app's configuration. */
    public static final String MAIL_CENTER_STATE = "MAIL_CENTER_STATE";

    /** The personal message category the list opens on first ("code,..."), in the app's configuration. */
    public static final String MAIL_CENTER_KEY = "MAIL_CENTER_KEY";

    /** Int: the tab of the futures / options category pages (FutureOptionFrame, OptionListFrame). */
    public static final String SAVED_TAB_KEY = "FUTURE_OPTION_TAB_INDEX";
    public static final String INITIAL_TAB_KEY = SAVED_TAB_KEY;
    public static final String OPTION_TAB_INDEX = "OPTION_TAB_INDEX";

    // The detail pages' settings
    public static final String BACK_TO_LIST = "BACK_TO_LIST";
    public static final String FEATURE_HINT = "FEATURE_HINT";
    public static final String NATIVE_AFTER_GESTURE = "NATIVE_AFTER_GESTURE";
    public static final String NEW_TAB_FUNCTION = "NEW_TAB_FUNCTION";
    public static final String ODD_LOT_BADGE_CODE = "ODD_LOT_BADGE_CODE";
    public static final String ODD_LOT_NEW_BADGE = "ODD_LOT_NEW_BADGE";
    public static final String ODD_LOT_TAB = "ODD_LOT_TAB";
    /** The odd-lot diagram draws the board-lot deal line too. */
    public static final String ODD_DEAL_CHECKED = "ODD_DEAL_CHECKED";
    /** The odd-lot diagram shows the spread to the board lot. */
    public static final String SPREAD_CHECKED = "SPREAD_CHECKED";
    public static final String ODD_LOT_TITLE_TYPE = "ODD_LOT_TITLE_TYPE";
    public static final String SHOW_NEW_TAB = "SHOW_NEW_TAB";
    public static final String STOCK_IN_OUT_PUSH = "STOCK_IN_OUT_PUSH";

    // after-market (securities) pages: the chosen section and period tab of each section
    public static final String TAB_INDEX = "SECURITIES_INDEX_TAB";
    public static final String A_TAB_INDEX = "SECURITIES_INDEX_A_TAB";
    public static final String C_TAB_INDEX = "SECURITIES_INDEX_C_TAB";
    public static final String D_TAB_INDEX = "SECURITIES_INDEX_D_TAB";
    public static final String SECURITIES_TAB = "SECURITIES_STOCK_TAB";
    public static final String SECURITIES_A_TAB = "SECURITIES_STOCK_A_TAB";
    public static final String SECURITIES_B_TAB = "SECURITIES_STOCK_B_TAB";
    public static final String SECURITIES_C_TAB = "SECURITIES_STOCK_C_TAB";
    public static final String SECURITIES_D_TAB = "SECURITIES_STOCK_D_TAB";

    /** Boolean: the rules still have to be confirmed before authorization (login flow). Missing means required. */
    public static final String RULE_CONFIRM_REQUIRED = "RULE_CONFIRM_REQUIRED";

    /** Boolean: the show mode (GlobalConfig.buildNumber) was chosen once at the first login. */
    public static final String SHOW_MODE_INITIALIZED = "SHOW_MODE_INITIALIZED";
    // legal persons page: the chosen period tab of each side
    public static final String LEFT_TAB_INDEX = "LEGAL_PERSON_LEFT_TAB";
    public static final String RIGHT_TAB_INDEX = "LEGAL_PERSON_RIGHT_TAB";
}
