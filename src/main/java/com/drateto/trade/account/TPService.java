package com.drateto.trade.account;

import com.drateto.network.TelegramResponse;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

import java.util.Hashtable;
import java.util.Map;

/**
 * The trade service as the app sees it: the settings the trade server sent (by key, each value a
 * String[]), and the user and account that requests are made for.
 */
public class TPService {

    private final Hashtable<String, Object> values = new Hashtable<>();
    private UserInfo user;
    private UserDetailInfo account;

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    /** The value stored under key, or null. */
    public Object getObject(String key) {
        return values.get(key);
    }

    /** getObject under the name the option order page uses. */
    public Object get(String key) {
        return getObject(key);
    }

    /**
     * Takes the answer to a request: each text field of the answer is stored as a String[] of its
     * comma-separated parts, and "RC_" + request its result code. A "SUPPORTED_ITEMS" field also
     * updates TPParameters.
     */
    public void putResult(String request, TelegramResponse response) {
        for (Map.Entry<String, ?> e : response.params.entrySet()) {
            if (e.getValue() instanceof String) {
                values.put(e.getKey(), ((String) e.getValue()).split(","));
            }
        }
        values.put("RC_" + request, new String[]{String.valueOf(response.resultCode)});
        if (values.get("SUPPORTED_ITEMS") instanceof String[]) {
            TPParameters.getInstance().setSupportedItems((String[]) values.get("SUPPORTED_ITEMS"));
        }
    }

    /** hasKey under the name the account pages use. */
    public boolean containsKey(String key) {
        return hasKey(key);
    }

    /** getObject under the name the account pages use. */
    public Object getValue(String key) {
        return getObject(key);
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setAccount(UserDetailInfo account) {
        this.account = account;
    }

    public UserDetailInfo getAccount() {
        return account;
    }

    /** Forgets the user and account (a new login starts). */
    public void clearUser() {
        user = null;
        account = null;
    }

    // ---- futures/options order pages: the same lookups under their names

    public boolean hasParameter(String key) {
        return hasKey(key);
    }

    public Object getParameter(String key) {
        return getObject(key);
    }

    public boolean hasParam(String key) {
        return hasKey(key);
    }

    public Object getParam(String key) {
        return getObject(key);
    }
}
