package com.drateto.loginflow;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The listener types and helpers of the login flow (FlowManager). */
public final class LoginFlow {

    private LoginFlow() {
    }

    /** Follows the states of the flow (shown as the login page's status text and progress). */
    public interface LoginStateListener {
        void onStatusChanged(LoginEvent event);
    }

    /** Receives one setting file: name, status (0 current, 1 new, 2 unknown), version and data. */
    public interface LoginFileCallback {
        void onFileReceived(String name, byte status, byte[] version, byte[] data);
    }

    /** The answer of one HTTP request of the flow. */
    public interface ResultListener {
        void onSuccess(String code, String body);

        void onFailure(String code, String message);
    }

    /** The flow's log level (android.util.Log levels; below VERBOSE logs nothing). */
    public static final class LogConfig {
        private static volatile int level = Log.INFO;

        private LogConfig() {
        }

        public static void setLogLevel(int value) {
            level = value;
        }

        public static int getLogLevel() {
            return level;
        }

        static void log(String message) {
            if (level >= Log.VERBOSE && level <= Log.INFO) {
                Log.println(Math.max(level, Log.VERBOSE), "LoginFlow", message);
            }
        }
    }

    /** The URL-encoded (UTF-8) form of a text for a query parameter. */
    public static String encodeUrl(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
