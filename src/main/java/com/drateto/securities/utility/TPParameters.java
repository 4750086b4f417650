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

    /** isSmFlag under the name the stop-order page (v4) uses: orders carry the account style. */
    public boolean isExtraInfoEnabled() {
        return isSmFlag();
    }

    /** getType under the name the stop-order page (v4) uses: non-zero asks the trade password. */
    public int getDefaultMode() {
        return getType();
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

    /** Makes the shared parameters ready before a page reads them (getInstance). */
    public static TPParameters load() {
        return getInstance();
    }

    /** The shared parameters, ready for a page to read (same as getInstance). */
    public static TPParameters initialize() {
        return getInstance();
    }
    // ---- the trade server's order parameters as the stock order page reads them;
    // set from the server's answers (setOrderParameter) with the app's defaults

    private final java.util.Map<String, String> orderParameters = new java.util.concurrent.ConcurrentHashMap<String, String>();

    public void setOrderParameter(String key, String value) {
        if (value == null) {
            orderParameters.remove(key);
        } else {
            orderParameters.put(key, value);
        }
    }

    private int intParameter(String key, int def) {
        try {
            String v = orderParameters.get(key);
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** How the trade password is asked: 0 not at all, 1 from the kept password, 2 every order. */
    public int getTpwdMode() {
        return intParameter("TPWD_MODE", 0);
    }

    /** Whether orders need the trade password (0 no). */
    public int getTradePasswordRequired() {
        return intParameter("TPWD_REQUIRED", 0);
    }

    /** The markets whose confirm shows a cost estimate, or null for none. */
    public java.util.Hashtable<String, String> getCostMarkets() {
        String v = orderParameters.get("COST_MARKETS");
        if (v == null || v.isEmpty()) {
            return null;
        }
        java.util.Hashtable<String, String> markets = new java.util.Hashtable<String, String>();
        for (String market : v.split(",")) {
            markets.put(market.trim(), "Y");
        }
        return markets;
    }

    /**
     * 0: the order's quantity (TradeInfo setQuantity / getQuantity) is the entered lots times the unit; otherwise it is the
     * quantity as entered (lots, shares for odd lots), which the stock page's cost estimate and order
     * record multiply by the unit themselves.
     */
    public int getVolumeUnit() {
        return intParameter("QTY_IN_SHARES", 1);
    }

    /** The fields of the raw data an order signs, or null when orders are signed over the order record. */
    public String getRawDataKey() {
        String v = orderParameters.get("RAW_SIGN_FIELDS");
        return v == null || v.isEmpty() ? null : v;
    }

    /** Whether the signed text ends with a 0 byte (not 0: yes). */
    public int getSignPadding() {
        return intParameter("SIGN_NUL", 0);
    }

    /** Sets the sign state (0 plain). */
    public void storeSignState(int state) {
        orderParameters.put("SIGN_STATE", String.valueOf(state));
    }

    /** The loan query mode: 0 none, 1 on choosing a loan, 2 asked every time. */
    public int getLoanMode() {
        return intParameter("LOAN_MODE", 1);
    }

    /** The payment choice: 2 full payment only for cash accounts. */
    public int getPayMode() {
        return intParameter("PAY_MODE", 1);
    }

    /** The market types the broker takes stock orders in. */
    public java.util.List<String> getAllowedMarkets() {
        String v = orderParameters.get("STOCK_MARKETS");
        return java.util.Arrays.asList((v == null || v.isEmpty() ? "01,02,06" : v).split(","));
    }

    /** Whether orders carry the client's device data. */
    public boolean needsDeviceId() {
        return "Y".equals(orderParameters.get("SEND_CLIENT_INFO"));
    }

    /** The sign procedure: 1 the second one (the serial before the signature). */
    public int getSignType() {
        return intParameter("SIGN_MODE", 0);
    }

    // ---- the names the style-3 futures / option order pages use

    /** Sets the sign mode getSignMode reads (0: the plain procedure) and the sign state (storeSignState). */
    public void setCertMode(int mode) {
        signMode = mode;
        storeSignState(mode);
    }

    // ---- the names the futures order page of order style 2 uses

    /** supportsRangeMarket under another name. */
    public boolean allowRangeMarket() {
        return supportsRangeMarket();
    }

    /** getTpwdMode under another name: non-zero asks the trade password. */
    public int getConfirmMode() {
        return getTpwdMode();
    }

    /** getSignPadding under another name: non-zero ends the signed text with a NUL. */
    public int getIoType() {
        return getSignPadding();
    }

    /** setCertMode under another name. */
    public void setIoType(int mode) {
        setCertMode(mode);
    }

    /** getAccountMode under another name (1: no spread orders). */
    public int getSpreadMode() {
        return getAccountMode();
    }

    /** needsDeviceId under another name. */
    public boolean needsDeviceInfo() {
        return needsDeviceId();
    }

    /** The position kinds of the overseas order page's OTrade button (OTRADE_TYPES, comma separated), else OrderSetup's. */
    public String[] getOTradeTypes() {
        String v = orderParameters.get("OTRADE_TYPES");
        return v == null || v.trim().length() == 0 ? com.drateto.trade.setup.OrderSetup.TRADE_TYPE_NAMES.clone() : v.split(",");
    }

    /** 1: the kept trade password is used without asking (the "hide dialog" option). */
    public int getHideDialogMode() {
        return intParameter("HIDE_TPWD_DIALOG", 0);
    }

    /** 1: the account takes no spread orders. */
    public int getAccountMode() {
        return intParameter("ACCOUNT_MODE", 0);
    }

    /** Whether the broker takes range-market futures orders. */
    public boolean supportsRangeMarket() {
        return "Y".equals(orderParameters.get("RANGE_MARKET"));
    }

    /** A price handed over to the next order page (empty: none). */
    public String getPendingPrice() {
        String v = orderParameters.get("PENDING_PRICE");
        return v == null ? "" : v;
    }

    public void setPendingPrice(String price) {
        orderParameters.put("PENDING_PRICE", price == null ? "" : price);
    }

    // ---- the names the style-3 option order page uses

    /** getAccountMode under another name (1: no spread orders). */
    public int getAccountType() {
        return getAccountMode();
    }

    /** getHideDialogMode under another name. */
    public int getPasswordMode() {
        return getHideDialogMode();
    }

    /** getTpwdMode under another name: how the trade password is asked. */
    public int getTradePasswordType() {
        return getTpwdMode();
    }

    /** getRawDataKey under another name. */
    public String getSignFields() {
        return getRawDataKey();
    }

    /** k under another name. */
    public int getSignTerminator() {
        return getSignPadding();
    }

    /** setCertMode under another name. */
    public void setSignMode(int mode) {
        setCertMode(mode);
    }

    /** needsDeviceId under another name: orders carry the client's device data (its account style). */
    public boolean usesAccountStyle() {
        return needsDeviceId();
    }

    /** supportsRangeMarket under another name. */
    public boolean isRangeMarketEnabled() {
        return supportsRangeMarket();
    }

    /** getPendingPrice under another name. */
    public String getPresetPrice() {
        return getPendingPrice();
    }

    public void setPresetPrice(String price) {
        setPendingPrice(price);
    }

    // ---- speed orders: the open / close kinds the trade server offers (codes and their labels)

    private volatile String[] tradeTypeCodes = {" ", "0", "1", "2"};
    private final java.util.Map<String, String> tradeTypeNames = new java.util.LinkedHashMap<String, String>();

    {
        tradeTypeNames.put(" ", "自動");
        tradeTypeNames.put("0", "新倉");
        tradeTypeNames.put("1", "平倉");
        tradeTypeNames.put("2", "當沖");
    }

    public String[] getTradeTypeCodes() {
        return tradeTypeCodes.clone();
    }

    /**
     * The order type the trade server takes for an open/close kind code, for one-leg orders and
     * for two-leg orders: the login answer's ORDER_TYPE_<code> / MULTI_ORDER_TYPE_<code> when
     * given, else the kind code itself.
     */
    public java.util.Map<String, String> getSingleOrderTypes() {
        return orderTypes("ORDER_TYPE_");
    }

    public java.util.Map<String, String> getMultiOrderTypes() {
        return orderTypes("MULTI_ORDER_TYPE_");
    }

    private java.util.Map<String, String> orderTypes(String prefix) {
        java.util.Map<String, String> types = new java.util.LinkedHashMap<String, String>();
        for (String code : tradeTypeCodes) {
            String v = orderParameters.get(prefix + code.trim());
            types.put(code, v == null ? code : v);
        }
        return types;
    }

    // ---- the order settings under the names the option order page (order style 2) uses

    /** Whether orders carry the account's extra data (ACCOUNT_EXTRA "Y"). */
    public boolean needsAccountExtra() {
        return "Y".equalsIgnoreCase(orderParameters.get("ACCOUNT_EXTRA"));
    }

    /** 1: a temporary certificate signs orders and the kept trade password is used. */
    public int getTempCertMode() {
        return getLoginMode();
    }

    /** Non-zero: orders ask for the dynamic (one-time) password. */
    public int getDynamicPasswordMode() {
        return intParameter("DYNAMIC_PWD", 0);
    }

    /** How many legs a multi-leg order may have (MULT_LIMIT, 2 by default; 1 turns two-leg orders off). */
    public int getMultLimit() {
        return intParameter("MULT_LIMIT", 2);
    }

    /** The raw data fields signed with a random sign (getSignFormat), or null. */
    public String getRandomKey() {
        return getSignFormat();
    }

    /** getMultLimit under the name the style-4 option page uses (1: no two-leg orders). */
    public int getAccounts() {
        return getMultLimit();
    }

    public void setSignState(int mode) {
        setSignMode(mode);
    }

    public java.util.Map<String, String> getOtradeMap() {
        return getSingleOrderTypes();
    }

    public java.util.Map<String, String> getMultOtradeMap() {
        return getMultiOrderTypes();
    }

    /** Label per kind code. */
    public java.util.Map<String, String> getTradeTypeMap() {
        synchronized (tradeTypeNames) {
            return new java.util.LinkedHashMap<String, String>(tradeTypeNames);
        }
    }

    /** The kinds of the login answer ("code:label" joined by ","); the default kinds when empty. */
    public void setTradeTypes(String list) {
        if (list == null || list.trim().isEmpty()) {
            return;
        }
        java.util.List<String> codes = new java.util.ArrayList<String>();
        synchronized (tradeTypeNames) {
            tradeTypeNames.clear();
            for (String entry : list.split(",")) {
                int colon = entry.indexOf(':');
                if (colon >= 0) {
                    codes.add(entry.substring(0, colon));
                    tradeTypeNames.put(entry.substring(0, colon), entry.substring(colon + 1));
                }
            }
            tradeTypeCodes = codes.toArray(new String[0]);
        }
    }

    // ---- the order frame: the query pages its push reports switch to

    /** The query page of the stock order reports (委回), as the trade server names it. */
    public String getStockOrderReplyTitle() {
        return replyTitle("STOCK_ORDER_REPLY", "委回");
    }

    /** The query page of the stock deal reports (成回). */
    public String getStockDealReplyTitle() {
        return replyTitle("STOCK_DEAL_REPLY", "成回");
    }

    /** The query page of the futures order reports. */
    public String getFuturesOrderReplyTitle() {
        return replyTitle("FUTURES_ORDER_REPLY", "委回");
    }

    /** The query page of the futures deal reports. */
    public String getFuturesDealReplyTitle() {
        return replyTitle("FUTURES_DEAL_REPLY", "成回");
    }

    private String replyTitle(String key, String def) {
        String v = orderParameters.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /** The markets whose items get a warning before an order (COST_MARKETS style list WARN_MARKETS), or null. */
    public java.util.Hashtable<String, String> getWarningStocks() {
        String v = orderParameters.get("WARN_MARKETS");
        if (v == null || v.isEmpty()) {
            return null;
        }
        java.util.Hashtable<String, String> markets = new java.util.Hashtable<String, String>();
        for (String market : v.split(",")) {
            markets.put(market.trim(), "Y");
        }
        return markets;
    }

    public int getHiddenPasswordMode() {
        return getHideDialogMode();
    }

    public int getHideTradeDialog() {
        return getHideDialogMode();
    }

    public String getOrderFields() {
        return getRawDataKey();
    }

    public int getNullTerminator() {
        return getSignPadding();
    }

    /** 1: the margin quota is queried before a margin order. */
    public int getQuotaMode() {
        return intParameter("QUOTA_MODE", 0);
    }

    /** The trade mode: 3 when sell-first day trades are taken. */
    public int getTradeMode() {
        return intParameter("TRADE_MODE", 0);
    }

    /** The order mode and its sub mode (1 / 3: the first-sell check box shows). */
    public int getMode() {
        return intParameter("ORDER_MODE", 0);
    }

    public int getSubMode() {
        return intParameter("ORDER_SUB_MODE", 0);
    }

    /** How an order is confirmed: 0 never, 1 a dialog, 2 a dialog with the stock's alert. */
    public int getOrderConfirmType() {
        return intParameter("ORDER_CONFIRM", 1);
    }

    /** 1: the confirm setting of the user decides. */
    public int getConfirmSetting() {
        return intParameter("CONFIRM_SETTING", 0);
    }

    /** Orders name the accounts of the user's list. */
    public boolean isAccountListEnabled() {
        return "Y".equals(orderParameters.get("ACCOUNT_LIST"));
    }

    /** The cost trial: mode 0 none, 1 on ordering, 2 asked; type 2 in cash. */
    public int getTrialMode() {
        return intParameter("TRIAL_MODE", 0);
    }

    public int getTrialType() {
        return intParameter("TRIAL_TYPE", 0);
    }

    /** 2: the margin allocation is shown as a list. */
    public int getAllocationMode() {
        return intParameter("ALLOCATION_MODE", 0);
    }

    /** The account settings (SETTING_n = "Y") under the names the stock order page uses. */
    public boolean hasEntry(int index) {
        return orderParameters.containsKey("SETTING_" + index);
    }

    public boolean isSingle(int index) {
        return count() <= 1 || "1".equals(orderParameters.get("SETTING_" + index));
    }

    public int count() {
        int n = 0;
        while (orderParameters.containsKey("SETTING_" + n)) {
            n++;
        }
        return n;
    }
}
