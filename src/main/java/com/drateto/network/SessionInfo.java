package com.drateto.network;

import com.drateto.variable.object.GlobalConfig;

import java.util.UUID;

/**
 * The signed-in user's session as the quote services know it: the user id (GlobalConfig.userId,
 * under the names uid, customer id and account id), the trading account, a session key made once
 * per process (session id, access key), and the market symbol and group code the smart pages
 * remember. Loaded once a user id is known.
 */
public final class SessionInfo {

    private static final SessionInfo INSTANCE = new SessionInfo();

    private final String sessionKey = UUID.randomUUID().toString().replace("-", "");
    private String symbol;
    private String group;

    private SessionInfo() {
    }

    public static SessionInfo getInstance() {
        return INSTANCE;
    }

    /** True once a user has signed in (GlobalConfig.userId is set). */
    public boolean isLoaded() {
        return GlobalConfig.userId != null && GlobalConfig.userId.length() > 0;
    }

    /** The user id, or "guest" before sign-in. */
    public String getUserId() {
        return isLoaded() ? GlobalConfig.userId : "guest";
    }

    public String getUid() {
        return getUserId();
    }

    public String getCustomerId() {
        return getUserId();
    }

    public String getAccountId() {
        return getUserId();
    }

    /** The trading account, or the user id when no account is chosen. */
    public String getAccount() {
        return GlobalConfig.account != null && GlobalConfig.account.length() > 0 ? GlobalConfig.account : getUserId();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionId() {
        return sessionKey;
    }

    public String getAccessKey() {
        return sessionKey;
    }

    /** The market symbol the pages work on ("TW" when none was set). */
    public String getSymbol() {
        return symbol != null ? symbol : "TW";
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /** The group code chosen in this session, or null for none. */
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
