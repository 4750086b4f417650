package com.drateto.loginflow;

import android.content.Context;

import com.drateto.variable.utility.PropertyLoader;

/**
 * The login flow's settings for the pages outside it. getLoginConfig() gives the login
 * configuration read from the app's configuration (raw/config).
 */
public final class FlowManager {

    private static FlowManager instance;

    private LoginConfig loginConfig;

    /** The login configuration: the address of the login page ("LOGIN_HTML_URL"; empty for none). */
    public static final class LoginConfig {
        private String loginHtmlUrl = "";

        public String getLoginHtmlUrl() {
            return loginHtmlUrl;
        }

        public void setLoginHtmlUrl(String url) {
            loginHtmlUrl = url == null ? "" : url;
        }
    }

    private FlowManager() {
    }

    public static synchronized FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    /** Reads the login configuration from the app's configuration. */
    public synchronized void load(Context context) {
        LoginConfig config = new LoginConfig();
        config.setLoginHtmlUrl(PropertyLoader.loadConfig(context).getProperty("LOGIN_HTML_URL", ""));
        loginConfig = config;
    }

    /**
     * The login flow the app is in (0 none; 3 is the securities notice page, which a web page
     * leaves by setting 1).
     */
    private int state;

    public synchronized boolean isState(int value) {
        return state == value;
    }

    public synchronized void setState(int value) {
        state = value;
    }

    public synchronized LoginConfig getLoginConfig() {
        if (loginConfig == null) {
            Context context = appContext();
            if (context != null) {
                load(context);
            } else {
                loginConfig = new LoginConfig();
            }
        }
        return loginConfig;
    }

    /**
     * The address of the app's web service ("SERVER_ADDRESS" of the app's configuration) that
     * agreement and login pages put before their paths; requests to it go to the HTTP service
     * (ServerSettings.rewriteUrl).
     */
    public synchronized String getServerAddress() {
        Context context = appContext();
        String address = context == null ? "" : PropertyLoader.loadConfig(context).getProperty("SERVER_ADDRESS", "");
        return address.length() == 0 ? DEFAULT_SERVER_ADDRESS : address;
    }

    private static final String DEFAULT_SERVER_ADDRESS = "https://pda.broker-host.example";

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
