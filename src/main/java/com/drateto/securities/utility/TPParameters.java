package com.drateto.securities.utility;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parameters the trade server sends at login; so far the trade items it supports
 * ("SUPPORTED_ITEMS" of the login answer). One shared instance.
 */
public class TPParameters {

    private static final TPParameters instance = new TPParameters();

    private final Set<String> supportedItems = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static TPParameters getInstance() {
        return instance;
    }

    /** A copy of the supported items, in the order the server listed them. */
    public Set<String> getSupportedItems() {
        synchronized (supportedItems) {
            return new LinkedHashSet<>(supportedItems);
        }
    }

    public void setSupportedItems(String[] items) {
        synchronized (supportedItems) {
            supportedItems.clear();
            Collections.addAll(supportedItems, items);
        }
    }

    // ---- futures/options order pages: the order settings of the login answer

    private int loginMode;
    private int type;
    private int procedure;
    private int signMode;
    private String signFormat;
    private boolean smFlag;

    /** 1: the saved trade password (TWPD) is used without asking. */
    public int getLoginMode() {
        return loginMode;
    }

    /** Non-zero: every order asks for the transaction password. */
    public int getType() {
        return type;
    }

    /** 1: the signature carries the certificate serial (second procedure). */
    public int getProcedure() {
        return procedure;
    }

    /** Non-zero: the signed text ends with a NUL. */
    public int getSignMode() {
        return signMode;
    }

    /** The fields of the raw order data that get signed; null: orders are not signed. */
    public String getSignFormat() {
        return signFormat;
    }

    /** Orders carry the account's CA style. */
    public boolean isSmFlag() {
        return smFlag;
    }

    /** Reads the order settings from the login answer's fields (LOGINMODE, TYPE, PROCEDURE, SIGNMODE, SIGNFORMAT, SMFLAG). */
    public void setOrderSettings(java.util.Map<String, String> fields) {
        loginMode = toInt(fields.get("LOGINMODE"));
        type = toInt(fields.get("TYPE"));
        procedure = toInt(fields.get("PROCEDURE"));
        signMode = toInt(fields.get("SIGNMODE"));
        String format = fields.get("SIGNFORMAT");
        signFormat = format == null || format.isEmpty() ? null : format;
        smFlag = "Y".equalsIgnoreCase(fields.get("SMFLAG"));
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
