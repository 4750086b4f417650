package com.drateto.variable.object;

/**
 * Names of the app's settings in its PreferenceStore.
 */
public final class SettingKeys {

    /** Boolean: screenshots of the app are allowed (FLAG_SECURE off). Missing means not allowed. */
    public static final String SCREENSHOT_ALLOWED = "SCREENSHOT_ALLOWED";

    private SettingKeys() {
    }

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
}
