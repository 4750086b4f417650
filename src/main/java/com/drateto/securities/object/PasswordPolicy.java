package com.drateto.securities.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The user's order policy (order safety settings): numbered rules, each off or on with a value
 * (e.g. 15 the most lots of one order, 16 the largest amount, 17 the unit limit, 0 a fixed side,
 * 1 the price taken from the last deal), the default side and quantity, how an order is confirmed
 * ("1" at once, "2" with a dialog, "3" with the trade password) and how the best five are shown.
 * Kept in the preferences "order_policy".
 */
public class PasswordPolicy {

    public static final String PREFS = "order_policy";

    /** True when every order needs the trade password (set at login by the trade server). */
    public static boolean requirePassword = false;

    private final SharedPreferences prefs;

    /** Whether the policy is in force when its "enabled" setting was never saved. */
    private final boolean enabledByDefault;

    public PasswordPolicy(SharedPreferences prefs) {
        this(prefs, true);
    }

    private PasswordPolicy(SharedPreferences prefs, boolean enabledByDefault) {
        this.prefs = prefs;
        this.enabledByDefault = enabledByDefault;
    }

    /** The stored policy, or when none was ever saved a policy that is off (no rule in force). */
    public static PasswordPolicy loadOrOff(Context context) {
        PasswordPolicy stored = load(context);
        return stored != null ? stored
                : new PasswordPolicy(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE), false);
    }

    /** The policy stored on this device, or null when none was ever saved. */
    public static PasswordPolicy load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getAll().isEmpty()) {
            return null;
        }
        return new PasswordPolicy(prefs);
    }

    /** Saves a rule: an empty or null value turns it off. */
    public void setRule(int rule, String value) {
        if (TextUtils.isEmpty(value)) {
            prefs.edit().remove("rule_" + rule).apply();
        } else {
            prefs.edit().putString("rule_" + rule, value).apply();
        }
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private String value(String key, String def) {
        return prefs.getString(key, def);
    }

    private int intValue(String key, int def) {
        try {
            return Integer.parseInt(prefs.getString(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whether the policy is in force. */
    public boolean isEnabled() {
        return prefs.getBoolean("enabled", enabledByDefault);
    }

    /** Whether the policy is in force for a market (0 stock, 1 futures, 2 sub-brokerage). */
    public boolean isEnabled(int market) {
        return isEnabled() && !"N".equals(value("market_" + market, "Y"));
    }

    /** Whether rule is on. */
    public boolean hasRule(int rule) {
        return !TextUtils.isEmpty(value("rule_" + rule, ""));
    }

    /** The value of a rule, or "" when it is off. */
    public String getRuleValue(int rule) {
        return value("rule_" + rule, "");
    }

    /** The value of a rule, or def when it is off. */
    public String getRuleLimit(int rule, String def) {
        return hasRule(rule) ? getRuleValue(rule) : def;
    }

    /** getRuleLimit under the name the futures order page of order style 2 uses. */
    public String getValue(int rule, String def) {
        return getRuleLimit(rule, def);
    }

    /** getRuleValue under the name the futures order page of order style 2 uses. */
    public String getFlag(int rule) {
        return getRuleValue(rule);
    }

    /** The default side: 1 none, 2 buy, 3 sell. */
    public int getDefaultSide() {
        return intValue("side", 1);
    }

    public int getSide() {
        return getDefaultSide();
    }

    /** Whether a default side for the market is set. */
    public boolean hasSide(int market) {
        return isEnabled(market) && getDefaultSide() > 1;
    }

    /** The default quantity (lots) of an order. */
    public String getDefaultQuantity() {
        String quantity = value("quantity", "1");
        return TextUtils.isEmpty(quantity) ? "1" : quantity;
    }

    public String getQuantity() {
        return getDefaultQuantity();
    }

    public String getDefaultVolume() {
        return getDefaultQuantity();
    }

    /** Whether the side and type return to their defaults after each order. */
    public boolean isResetSide() {
        return "Y".equals(value("reset_side", "N"));
    }

    /** How an order is confirmed: "1" at once, "2" with a dialog, "3" with the trade password. */
    public String getConfirmMode() {
        return value("confirm", "2");
    }

    public boolean isConfirmEnabled() {
        return !"1".equals(getConfirmMode());
    }

    public boolean needsConfirm() {
        return isEnabled() && isConfirmEnabled();
    }

    public boolean isConfirmDialogEnabled() {
        return "2".equals(getConfirmMode());
    }

    /** isConfirmEnabled under the name the futures order page of order style 2 uses (the confirm step is kept). */
    public boolean skipConfirm() {
        return isConfirmEnabled();
    }

    /** isConfirmDialogEnabled under the name the futures order page of order style 2 uses (it is a dialog). */
    public boolean skipDialog() {
        return isConfirmDialogEnabled();
    }

    /** Whether the confirm dialog stays open after an order. */
    public boolean isKeepDialog() {
        return "Y".equals(value("keep_dialog", "N"));
    }

    /** Whether the quantity limit (rule 15) also holds for odd lots. */
    public boolean isLimitOddLots() {
        return "Y".equals(value("limit_odd", "N"));
    }

    /** How the best five show: "1" prices only, "2" with volumes, "3" with order buttons. */
    public String getBestFiveSetting() {
        return value("bestfive", "2");
    }

    public int getBestFiveMode() {
        return intValue("bestfive", 2);
    }

    /** The best five's switches: [0] buy side, [1] sell side, [2] a tap fills the price. */
    public boolean[] getBestFiveFlags() {
        String flags = value("bestfive_flags", "YYY");
        boolean[] result = new boolean[3];
        for (int i = 0; i < result.length; i++) {
            result[i] = i < flags.length() && flags.charAt(i) == 'Y';
        }
        return result;
    }

    /** The default order condition (0 ROD, 1 IOC, 2 FOK). */
    public int getDefaultOrcn() {
        return intValue("orcn", 0);
    }

    /** The default validity (0 the day, 1 good till date). */
    public int getDefaultValidity() {
        return intValue("validity", 0);
    }

    /** The default price kind (0 limit, 1 market, 2 range market). */
    public int getTimeInForce() {
        return intValue("tif", 0);
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /** The default quantity of an odd-lot (share) order; "" when none is set. */
    public String getShareQuantity() {
        return value("share_quantity", "");
    }

    public String getDefaultShareQuantity() {
        return getShareQuantity();
    }

    public String getLotQuantity() {
        return getDefaultQuantity();
    }

    public String getDefaultLotQuantity() {
        return getDefaultQuantity();
    }

    public boolean isFlagSet(int rule) {
        return hasRule(rule);
    }

    public boolean hasSetting(int rule) {
        return hasRule(rule);
    }

    public boolean hasFunction(int rule) {
        return hasRule(rule);
    }

    public boolean hasFlag(int rule) {
        return hasRule(rule);
    }

    public boolean hasValue(int rule) {
        return hasRule(rule);
    }

    public boolean isActive() {
        return isEnabled();
    }

    public String getRule(int rule, String def) {
        return getRuleLimit(rule, def);
    }

    /** The default payment: "1" cash, "2" margin, "3" short. */
    public String getPayType() {
        return value("pay_type", "1");
    }

    /** The trade password was checked on this device. */
    public boolean isVerified() {
        return "Y".equals(value("verified", "N"));
    }

    /** Margin (credit) orders follow the policy too. */
    public boolean isCreditTradeEnabled() {
        return "Y".equals(value("credit", "N"));
    }

    /** getRuleValue under the name the stock order page uses. */
    public String getValue(int rule) {
        return getRuleValue(rule);
    }
}
