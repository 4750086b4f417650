package com.drateto.securities.accounts;

import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;

/**
 * The values the account pages send with their requests: the broker and product groups, the
 * device, when the app started, the signed-in user and the key the information portal's links
 * are signed with.
 */
public class AccountVariable {

    /** Seed of the key that signs the information portal's links (the device's id by default). */
    public String keySeed;
    /** The broker's group key ("G:" + broker code + suffix). */
    public String brokerGroup = "";
    /** The product's group key ("G:" + product code). */
    public String productGroup = "";
    public String deviceId;
    public long startTime;
    /** The broker's id and code, the product's name and the signed-in user's id. */
    public String brokerId = "";
    public String brokerCode = "";
    public String productName = "";
    public String userId = "";
    /** Pages ask for the extended form of the account pages. */
    public boolean extended;
    /** The account group key ("G:" + account type + market code) and the session's key. */
    public String accountKey = "";
    public String sessionKey = "";
    /** The login mode (0 multi-broker, 1 single login). */
    public int loginMode;

    /** The broker's group key under the name the one-list account page uses ("G:" + broker + app code). */
    public String keyPrefix = "";
    /** The device's system name (DeviceInfo.osName). */
    public String appName = "";
    /** The account mode of ACCInfo (getAccountMode). */
    public int accountMode;
    /** The user's quote levels of Shanghai, Shenzhen and Hong Kong (GlobalConfig *_LEVEL). */
    public String shLevel = "0";
    public String szLevel = "0";
    public String hkLevel = "0";

    public void setShLevel(String level) {
        shLevel = level == null ? "0" : level;
    }

    public void setSzLevel(String level) {
        szLevel = level == null ? "0" : level;
    }

    public void setHkLevel(String level) {
        hkLevel = level == null ? "0" : level;
    }

    /**
     * The values of the one-list account page: the broker's id and code, the app's name, start
     * time, the system name, the session key and the account mode.
     */
    public AccountVariable(String brokerId, String brokerCode, String productName, long startTime, String appName,
                           String sessionKey, int accountMode, boolean extended) {
        this(brokerId, brokerCode, productName, startTime, DeviceInfo.deviceId, "", "", extended);
        this.appName = appName == null ? "" : appName;
        this.sessionKey = sessionKey == null ? "" : sessionKey;
        this.accountMode = accountMode;
    }

    public AccountVariable() {
        deviceId = DeviceInfo.deviceId;
        startTime = GlobalConfig.startTime;
        keySeed = deviceId == null ? "" : deviceId;
    }

    public AccountVariable(String brokerId, String brokerCode, String productName, long startTime, String deviceId,
                           String productGroup, String userId, boolean extended) {
        this();
        this.brokerId = brokerId == null ? "" : brokerId;
        this.brokerCode = brokerCode == null ? "" : brokerCode;
        this.productName = productName == null ? "" : productName;
        this.startTime = startTime;
        this.deviceId = deviceId == null ? "" : deviceId;
        this.productGroup = productGroup == null ? "" : productGroup;
        this.userId = userId == null ? "" : userId;
        this.extended = extended;
        this.keySeed = this.deviceId;
    }

    /** The values of the tabbed account page: the account type as the broker's id and code. */
    public AccountVariable(int accountType, int accountCode, String productName, long startTime, String deviceId,
                           String sessionKey, int loginMode, boolean extended) {
        this(String.valueOf(accountType), String.valueOf(accountCode), productName, startTime, deviceId, "", "", extended);
        this.sessionKey = sessionKey == null ? "" : sessionKey;
        this.loginMode = loginMode;
    }
}
