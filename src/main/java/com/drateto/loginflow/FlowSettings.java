package com.drateto.loginflow;

import android.app.Activity;

import java.util.Properties;

/**
 * The values the login flow sends with its requests, copied from the app's global state by
 * LoginManager.configureFlow (and again by the advertising-id worker for imei).
 */
public class FlowSettings {
    public Activity activity;
    public String productId = "";
    public String deviceId = "";
    public String appName = "";
    public String osName = "";
    public String osVersion = "";
    public String osBuild = "";
    public boolean isTestServer;
    public String serverKey = "";
    public String imei = "";
    public String sessionKey = "";
    public String marketKey = "";
    public String tokenValue = "";
    public int screenDensity;
    public Properties properties = new Properties();
}
