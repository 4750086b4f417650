package com.drateto.trade.setup;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;

/**
 * Helpers of the trade pages.
 */
public class TradeUtility {

    /** The app's settings store, loaded, for the trade pages. */
    public static PreferenceStore getSqliteHelper(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        return store;
    }

    private static TradeUtility instance;

    public static synchronized TradeUtility getInstance() {
        if (instance == null) {
            instance = new TradeUtility();
        }
        return instance;
    }

    /**
     * The result of a op b on two decimal prices ("+", "-", "*" or "/"), as plain text without
     * trailing zeros: calculateDiff("-", "101.5", "100") gives "1.5". An empty or unreadable value
     * counts as 0; a division by zero gives "0".
     */
    public String calculateDiff(String op, String a, String b) {
        java.math.BigDecimal x = toDecimal(a);
        java.math.BigDecimal y = toDecimal(b);
        java.math.BigDecimal r;
        switch (op) {
            case "+":
                r = x.add(y);
                break;
            case "*":
                r = x.multiply(y);
                break;
            case "/":
                if (y.signum() == 0) {
                    return "0";
                }
                r = x.divide(y, 8, java.math.RoundingMode.HALF_UP);
                break;
            default:
                r = x.subtract(y);
                break;
        }
        r = r.stripTrailingZeros();
        return r.signum() == 0 ? "0" : r.toPlainString();
    }

    private static java.math.BigDecimal toDecimal(String value) {
        if (value == null) {
            return java.math.BigDecimal.ZERO;
        }
        String v = value.trim().replace(",", "");
        if (v.startsWith("+")) {
            v = v.substring(1);
        }
        try {
            return v.isEmpty() ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(v);
        } catch (NumberFormatException e) {
            return java.math.BigDecimal.ZERO;
        }
    }

    // ---- futures/options order pages

    /** Which way a price step goes. */
    public enum PriceChangeType {
        increase, decrease
    }

    /** Background colours of a buy row and a sell row: light red and light green, under the callers' black text. */
    public static int getBuyColor() {
        return 0xFFFFDADA;
    }

    public static int getSellColor() {
        return 0xFFDAF2DC;
    }

    /**
     * The month letter of a TAIFEX contract code: calls (and futures) January..December are A..L,
     * puts M..X; month is "01".."12".
     */
    public static String getMonthCode(String month, boolean isCall) {
        int m;
        try {
            m = Integer.parseInt(month.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (m < 1 || m > 12) {
            return "";
        }
        return String.valueOf((char) ((isCall ? 'A' : 'M') + m - 1));
    }

    /** The year digit of a contract code: the last digit of year ("2026" gives "6"). */
    public String getYearCode(String year) {
        String y = year == null ? "" : year.trim();
        return y.isEmpty() ? "" : y.substring(y.length() - 1);
    }

    /**
     * The contract month ("yyyyMM") of a month code: a letter A..L (or M..X for puts) and the year
     * digit, e.g. "L6" gives "202612"; the year is the next one ending with that digit from now on.
     * A code that is not a month code is returned as it is.
     */
    public String formatMonth(String code) {
        if (code == null || code.length() < 2) {
            return code == null ? "" : code;
        }
        char letter = Character.toUpperCase(code.charAt(code.length() - 2));
        char digit = code.charAt(code.length() - 1);
        if (letter < 'A' || letter > 'X' || !Character.isDigit(digit)) {
            return code;
        }
        int month = (letter - 'A') % 12 + 1;
        int now = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        int year = now - now % 10 + (digit - '0');
        if (year < now - 1) {
            year += 10;
        }
        return String.format(java.util.Locale.US, "%04d%02d", year, month);
    }

    /** Orders are held while the trade server is closed for settlement (set from its notices). */
    private volatile boolean tradeHeld;

    public void setTradeHeld(boolean held) {
        tradeHeld = held;
    }

    /** True while orders must wait (the confirm is dropped). */
    public boolean isTradeReady() {
        return tradeHeld;
    }

    /** isTradeReady under the name the stop-order page (v4) uses: while true a confirmation is dropped. */
    public boolean isSkipConfirm() {
        return isTradeReady();
    }

    /**
     * One tick up or down from price (an item's price ladder: options by price level, futures by
     * their product's tick); a blank or unreadable price starts from the item's reference price.
     */
    public static String changePrice(String price, com.drateto.variable.object.STKItem item, PriceChangeType type) {
        java.math.BigDecimal p = toDecimalOrNull(price);
        if (p == null && item != null) {
            p = toDecimalOrNull(item.refPrice != null ? item.refPrice : item.deal);
        }
        if (p == null) {
            return price;
        }
        java.math.BigDecimal tick = tickOf(item, p, type == PriceChangeType.increase);
        java.math.BigDecimal r = type == PriceChangeType.increase ? p.add(tick) : p.subtract(tick);
        if (r.signum() < 0) {
            r = java.math.BigDecimal.ZERO;
        }
        return r.stripTrailingZeros().toPlainString();
    }

    /** The tick at price p of item (TickInfo's): options by price level, futures by the contract's product. */
    public static java.math.BigDecimal tickOf(com.drateto.variable.object.STKItem item, java.math.BigDecimal p, boolean up) {
        boolean option = item != null && ("04".equals(item.marketType) || "OPT".equals(item.market));
        return new java.math.BigDecimal(com.drateto.securities.object.TickInfo.of(option ? "04" : "03",
                item == null ? null : item.code, p.toPlainString(), up).tick);
    }

    private static java.math.BigDecimal toDecimalOrNull(String value) {
        if (value == null) {
            return null;
        }
        try {
            String v = value.trim().replace(",", "");
            return v.isEmpty() ? null : new java.math.BigDecimal(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    // ---- what the stock order page (StockOrderTrade) calls

    /** Whether the trade password is kept for the session (no asking again once given). */
    private boolean keepTradePassword;

    public void setKeepTradePassword(boolean keep) {
        keepTradePassword = keep;
    }

    public boolean isCaPasswordEnabled() {
        return keepTradePassword;
    }

    /**
     * The price an order starts with under the order policy's price rule (rule 1): "1" the deal,
     * "2" the best bid, "3" the best ask, "4" the reference price; a missing price falls back to
     * the deal, then the reference price.
     */
    public String getPriceByPolicy(String deal, String bid, String ask, String ref, com.drateto.securities.object.PasswordPolicy policy) {
        String rule = policy == null ? "1" : policy.getRuleLimit(1, "1");
        String price;
        switch (rule) {
            case "2":
                price = bid;
                break;
            case "3":
                price = ask;
                break;
            case "4":
                price = ref;
                break;
            default:
                price = deal;
                break;
        }
        if (price == null || price.isEmpty() || "0".equals(price)) {
            price = deal != null && !deal.isEmpty() && !"0".equals(deal) ? deal : ref;
        }
        return price == null ? "" : price;
    }

    // ---- the names the style-3 futures / option order pages use

    /** getBuyColor / getSellColor under the names the style-3 option page uses. */
    public static int getBuyBackgroundColor() {
        return getBuyColor();
    }

    public static int getSellBackgroundColor() {
        return getSellColor();
    }

    /** isCaPasswordEnabled under the name the style-3 option page uses. */
    public boolean isCaPasswordSaved() {
        return isCaPasswordEnabled();
    }

    /** calculateDiff under another name. */
    public String calculate(String op, String a, String b) {
        return calculateDiff(op, a, b);
    }

    /** calculate under the name the futures order page of order style 2 uses. */
    public String calc(String op, String a, String b) {
        return calculate(op, a, b);
    }

    /** g under another name: the price an order starts with under the order policy's price rule. */
    public String getDefaultPrice(String deal, String bid, String ask, String ref,
                                  com.drateto.securities.object.PasswordPolicy policy) {
        return getPriceByPolicy(deal, bid, ask, ref, policy);
    }

    /** formatMonth under another name. */
    public String toMonthName(String code) {
        return formatMonth(code);
    }

    /** toMonthName under the name the futures order page of order style 2 uses. */
    public String toMonthText(String code) {
        return toMonthName(code);
    }

    /** isCaPasswordEnabled under the name the futures order page of order style 2 uses. */
    public boolean hasSavedPassword() {
        return isCaPasswordEnabled();
    }

    /** isTradeReady under another name: while true a confirmation is dropped. */
    public boolean isSubmitting() {
        return isTradeReady();
    }

    /** isSubmitting under the name the futures order page of order style 2 uses: while true a confirmation is dropped. */
    public boolean isOrderBlocked() {
        return isSubmitting();
    }

    /** isTradeReady under the name the style-3 option page uses. */
    public boolean isPreviewMode() {
        return isTradeReady();
    }

    /** The device id sent with a user's orders (the app's device id). */
    public static String getDeviceId(android.app.Activity activity, com.drateto.securities.object.UserInfo user) {
        return com.drateto.variable.object.GlobalConfig.getDeviceId();
    }

    /** The market type of a code: "03" a futures contract, "04" an option, "OSF" overseas, else "01". */
    public String findMarket(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        String c = code.startsWith("*") ? code.substring(1) : code;
        if (c.contains("/")) {
            return "OSF";
        }
        if (c.matches("[A-Z]{3}\\d*[A-X]\\d")) {
            return c.matches("[A-Z]{3}\\d+[A-X]\\d") ? "04" : "03";
        }
        return "01";
    }

    // ---- the names the option order pages (OptionOrderPage, OptionOrderPage2, OptionOrderPage3) use

    /**
     * The product part of an option code for a contract month: the product itself, or for a weekly
     * month ("yyyyMMW" and the week, eight long) the product with its "O" replaced by the week.
     */
    public String getProductPrefix(String product, String month) {
        String p = product == null ? "" : product;
        if (month != null && month.length() == 8 && month.indexOf('W') > 0) {
            return p.replace("O", month.substring(7, 8));
        }
        return p;
    }

    public String getItemPrefix(String product, String month) {
        return getProductPrefix(product, month);
    }

    /**
     * The side a call or put code letter stands for and its month: letters A..L (calls) give
     * {"B", "01".."12"}, M..X (puts) {"S", "01".."12"}; null for any other letter. code is the
     * option code the letter was taken from (product, five strike digits, month letter, year digit).
     */
    public String[] parseCallPut(String letter, String code) {
        if (letter == null || letter.length() != 1) {
            return null;
        }
        char c = Character.toUpperCase(letter.charAt(0));
        if (c < 'A' || c > 'X') {
            return null;
        }
        int month = (c - 'A') % 12 + 1;
        String year = code != null && code.length() > 9 ? code.substring(9, 10) : "";
        return new String[]{c < 'M' ? "B" : "S", String.format(java.util.Locale.US, "%02d", month), year};
    }

    public String[] parseOptionCode(String letter, String code) {
        return parseCallPut(letter, code);
    }

    /** Whether the dynamic password is used without asking once given (like the kept trade password). */
    public boolean isAutoDynamicPassword() {
        return isCaPasswordEnabled();
    }

    /** isTradeReady under the name the option page uses: while true a confirmation only resets. */
    public boolean isOrderLocked() {
        return isTradeReady();
    }

    /** getDefaultPrice under the name the option page uses. */
    public String getOrderPrice(String deal, String bid, String ask, String ref,
                                com.drateto.securities.object.PasswordPolicy policy) {
        return getDefaultPrice(deal, bid, ask, ref, policy);
    }

    /** getDefaultPrice under the name the style-4 option page uses. */
    public String getDisplayPrice(String deal, String bid, String ask, String ref,
                                  com.drateto.securities.object.PasswordPolicy policy) {
        return getDefaultPrice(deal, bid, ask, ref, policy);
    }

    /**
     * The contract month (yyyyMM) of an overseas contract code ("CME/ES2603" and the option
     * "CMO/ES2603P6000" give "202603"); "" when it has none.
     */
    public static String getContractMonth(String code) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/[A-Z]+(\\d{4})(?:[CP]\\d+)?$").matcher(code == null ? "" : code);
        return m.find() ? "20" + m.group(1) : "";
    }

    /** The signed-in user's account of a market type (0 securities), or null when nobody is signed in. */
    public com.drateto.securities.object.UserDetailInfo getAccount(int type) {
        com.drateto.securities.object.UserInfo user = com.drateto.securities.object.UserGroup.getInstance().getCurrentUser();
        return user == null ? null : user.getAccount(type);
    }
}
