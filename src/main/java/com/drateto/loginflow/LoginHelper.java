package com.drateto.loginflow;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's sign-in to its own servers and the device's mobile authorization: the login id, the
 * user id and the session tokens the quote server gave, and the mobile number and authorize code
 * this device was authorized with. The values are kept on the device (init reads them back).
 */
public final class LoginHelper {

    private static final String PREFS = "login_helper";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE = "mobile_number";
    private static final String KEY_CODE = "authorize_code";

    /** The account the app signed in with (the login server's id). */
    public static String loginId = "";
    /** The user id the login server answered with. */
    public static String userId = "";
    /** The token of the signed-in login (personal messages, groups). */
    public static String loginToken = "";
    /** The session token of the quote server's connection. */
    public static String token = "";

    private static String mobileNumber = "";
    private static String code = "";

    private LoginHelper() {
    }

    /** Reads the kept values back. */
    public static synchronized void init(Context context) {
        SharedPreferences p = prefs(context);
        loginId = p.getString(KEY_LOGIN_ID, "");
        userId = p.getString(KEY_USER_ID, "");
        loginToken = p.getString(KEY_LOGIN_TOKEN, "");
        token = p.getString(KEY_TOKEN, "");
        mobileNumber = p.getString(KEY_MOBILE, "");
        code = p.getString(KEY_CODE, "");
    }

    /** Keeps a finished sign-in: login id, user id and the two tokens. */
    public static synchronized void saveLogin(Context context, String login, String user, String loginTok, String sessionTok) {
        loginId = nonNull(login);
        userId = nonNull(user);
        loginToken = nonNull(loginTok);
        token = nonNull(sessionTok);
        prefs(context).edit().putString(KEY_LOGIN_ID, loginId).putString(KEY_USER_ID, userId)
                .putString(KEY_LOGIN_TOKEN, loginToken).putString(KEY_TOKEN, token).apply();
    }

    /** Ends the sign-in: ids and tokens are forgotten; the mobile authorization stays. */
    public static synchronized void logout(Context context) {
        loginId = "";
        userId = "";
        loginToken = "";
        token = "";
        prefs(context).edit().remove(KEY_LOGIN_ID).remove(KEY_USER_ID).remove(KEY_LOGIN_TOKEN)
                .remove(KEY_TOKEN).apply();
    }

    /** Keeps the mobile number and authorize code the server accepted for this device. */
    public static synchronized void saveMobileAuthorize(Context context, String number, String authorizeCode) {
        mobileNumber = nonNull(number);
        code = nonNull(authorizeCode);
        prefs(context).edit().putString(KEY_MOBILE, mobileNumber).putString(KEY_CODE, code).apply();
    }

    /** Removes the device's mobile authorization (number and code). */
    public static synchronized void clearMobileAuthorize(Context context) {
        mobileNumber = "";
        code = "";
        prefs(context).edit().remove(KEY_MOBILE).remove(KEY_CODE).apply();
    }

    /** clearMobileAuthorize under the name some pages use. */
    public static void clearAuthorization(Context context) {
        clearMobileAuthorize(context);
    }

    /** The authorized mobile number, "" when the device is not authorized. */
    public static synchronized String getMobileNumber() {
        return mobileNumber;
    }

    public static String getPhoneNumber() {
        return getMobileNumber();
    }

    /** The authorize code of the device, "" when it is not authorized. */
    public static synchronized String getCode() {
        return code;
    }

    public static synchronized String getLoginId() {
        return loginId;
    }

    public static synchronized String getLoginAccount() {
        return loginId;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    /** The quote server's session token. */
    public static synchronized String getSessionId() {
        return token;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
