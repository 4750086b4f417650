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
