package com.drateto.securities.object;

/**
 * Builders of the trade telegrams beside TelegramBuilder.
 */
public class TelegramBuilder2 {

    /**
     * The organisation the requests are sent for: the broker code the app was started with
     * (ACCInfo.getBrokerCode), "" while it is unset.
     */
    public static String getOrgCode() {
        return ACCInfo.getInstance().getBrokerCode();
    }

    // ---- futures/options order pages

    /**
     * The plain futures/options order (W1011, the style-3 futures order page), with the app's
     * version code in the cache field.
     */
    public static String buildOrderPacket(UserInfo user, TradeInfo info, int versionCode, String imei,
                                          long timeMargin, String serial) {
        return buildOrderData("W1011", user, info, String.valueOf(versionCode), imei, timeMargin, serial);
    }

    /**
     * The conditional futures/options order telegram (W1012) of user's current futures account: the contract
     * (product, month, strike, call / put),
     * side, price (or its kind), volume, time in force, open/close kind and the trigger / stop
     * prices of a conditional order, the second leg when there is one, then the device facts and
     * the signature fields of info.
     */
    public static String buildOrderData(UserInfo user, TradeInfo info, String cacheKey, String imei,
                                        long timeMargin, String serial) {
        return buildOrderData("W1012", user, info, cacheKey, imei, timeMargin, serial);
    }

    /** The futures/options order telegram fun: W1011 a plain order, W1012 a conditional one. */
    static String buildOrderData(String fun, UserInfo user, TradeInfo info, String cacheKey, String imei,
                                 long timeMargin, String serial) {
        UserDetailInfo account = user == null ? null : user.getFcUDI();
        StringBuilder b = new StringBuilder("|>FUN=" + fun);
        field(b, "ACCOUNT", account != null ? account.getAccountNo() : user == null ? "" : user.getAccountId());
        // an option (the stop-order page's, its strike in dealPrice) is named by its contract, as OrderTelegram names the option page's
        field(b, "CODE", info.getCpType().isEmpty() ? info.getItemCode()
                : OrderTelegram.contractCode(info.getItemCode(), info.getMonth(), info.getDealPrice(), info.getCpType()));
        field(b, "MONTH", info.getMonth());
        field(b, "STRIKE", info.getDealPrice());
        field(b, "CP", info.getCpType());
        field(b, "SIDE", info.getBsFlag().trim());
        // the pages' price flag is "M" (market), "N" (range market) or the limit price itself
        String priceFlag = info.getPriceFlag();
        boolean priceKind = "M".equals(priceFlag) || "N".equals(priceFlag);
        field(b, "PRICE", priceKind || priceFlag.isEmpty() ? info.getPriceText() : priceFlag);
        field(b, "PRICETYPE", priceKind ? priceFlag : "L");
        field(b, "QTY", info.getVolume());
        field(b, "TIF", info.getTimeInForce());
        field(b, "OTRADE", info.getTradeType());
        field(b, "ORDERKIND", info.getOrderKind());
        field(b, "TRIGGER", info.getTriggerPrice());
        field(b, "MOVE", info.getMoveStopValue());
        field(b, "MOVEBASE", info.getMoveBase());
        field(b, "STOP1", info.getStopLoss());
        field(b, "STOP2", info.getTakeProfit());
        // a spread of the futures pages has one volume and names its second leg by its month
        if (!info.getVolume2().isEmpty() || !info.getMonth2().isEmpty()) {
            field(b, "SIDE2", info.getBsFlag2().trim());
            field(b, "MONTH2", info.getMonth2());
            field(b, "PRICE2", info.getPriceText2());
            field(b, "QTY2", info.getVolume2());
            field(b, "TIF2", info.getTimeInForce2());
            field(b, "OTRADE2", info.getTradeType2());
        }
        field(b, "MEMO", info.getOrderMemo());
        field(b, "SN", serial);
        field(b, "CACHE", cacheKey);
        field(b, "IMEI", imei);
        field(b, "TM", String.valueOf(timeMargin));
        field(b, "CERTSN", info.getCertA());
        field(b, "SIGN", info.getSignature());
        field(b, "RAWDATA", info.getSignedData());
        return b.append("|>").toString();
    }

    /**
     * A trade query body ready for the TP server: the fields of body, then the signed-in user's id,
     * broker and account where body lacks them, and whether the answer is wanted in rows (LIST).
     */
    public static String buildRequest(String userId, String brokerId, String account, String list, String body) {
        StringBuilder b = new StringBuilder(body == null ? "" : body);
        if (b.length() >= 2 && b.substring(b.length() - 2).equals("|>")) {
            b.setLength(b.length() - 2);
        }
        if (b.indexOf("|>PERSONALID=") < 0) {
            field(b, "PERSONALID", userId);
        }
        if (b.indexOf("|>BID=") < 0) {
            field(b, "BID", brokerId);
        }
        if (b.indexOf("|>AC=") < 0) {
            field(b, "AC", account);
        }
        field(b, "LIST", list);
        return b.append("|>").toString();
    }

    /** The order's shares: the stock page's lots (its quantity) times its unit (getUnitShares); odd lots (trade type 1) as entered. */
    private static String shares(TradeInfo info) {
        if (info.getUnitShares().isEmpty() || "1".equals(info.getTradeType())) {
            return info.getQuantity();
        }
        return String.valueOf(Long.parseLong(info.getQuantity()) * Long.parseLong(info.getUnitShares()));
    }

    private static void field(StringBuilder b, String key, String value) {
        b.append("|>").append(key).append('=').append(value == null ? "" : value.replace("|>", ""));
    }
    // ---- the stock order page's telegrams (StockOrderTrade)

    private static void device(StringBuilder b, String cacheKey, String imei, long timeMargin, String broker) {
        field(b, "CKEY", cacheKey);
        field(b, "IMEI", imei);
        field(b, "TMARGIN", String.valueOf(timeMargin));
        field(b, "BROKER", broker);
    }

    /**
     * The loan / margin query of a stock (W3007): the user and account, the item, the query type
     * ("0" loan types, "1" loan amount, "2" stock status) and the vip flag ("3" first sell).
     */
    public static String buildLoanQuery(String userId, String password, String branchId, String account, String code,
                            String ip, String type, String vip, String cacheKey, String prodId, String imei,
                            long timeMargin, String broker) {
        StringBuilder b = new StringBuilder("|>FUN=W3007");
        field(b, "PERSONALID", userId);
        field(b, "PWD", password);
        field(b, "BID", branchId);
        field(b, "ACCOUNT", account);
        field(b, "CODE", code);
        field(b, "CLIENTIP", ip);
        field(b, "TYPE", type);
        field(b, "VIP", vip);
        field(b, "PRODID", prodId);
        device(b, cacheKey, imei, timeMargin, broker);
        return b.append("|>").toString();
    }

    /** The stock warning query of the order being confirmed (W4001). */
    public static String buildTradeQuery(UserInfo user, TradeInfo info, String cacheKey, String imei, long timeMargin,
                            String broker) {
        UserDetailInfo account = user == null ? null : user.getScUDI();
        StringBuilder b = new StringBuilder("|>FUN=W4001");
        field(b, "ACCOUNT", account == null ? "" : account.getAccount());
        field(b, "CODE", info.getItemCode());
        field(b, "SIDE", info.getBsFlag());
        field(b, "PRICE", info.getPriceValue());
        field(b, "QTY", shares(info));
        device(b, cacheKey, imei, timeMargin, broker);
        return b.append("|>").toString();
    }

    /**
     * The stock order (W1001) of the user's securities account: item, side, price (value or the
     * "#" kind), lots and shares, the credit type (C cash, D loan, G short), the trade type (0
     * board lot, 1 odd lot, 2 fixed price), first sell and day trade, the signature fields.
     */
    public static String buildOrder(UserInfo user, TradeInfo info, String cacheKey, String imei, long timeMargin,
                            String brokerTag) {
        UserDetailInfo account = user == null ? null : user.getScUDI();
        StringBuilder b = new StringBuilder("|>FUN=W1001");
        field(b, "BID", account == null ? "" : account.getBranchId());
        field(b, "ACCOUNT", account == null ? "" : account.getAccount());
        // the style-2 stock page (StockOrderPage) fills the item as stockId and the price as price
        boolean style2 = info.getItemCode().isEmpty();
        field(b, "CODE", style2 ? info.getStockId() : info.getItemCode());
        field(b, "SIDE", info.getBsFlag());
        field(b, "PRICE", style2 ? info.getPrice() : info.getPriceValue());
        field(b, "QTY", info.getVolume());
        field(b, "SHARES", shares(info));
        field(b, "CREDIT", info.getTradeKind());
        field(b, "TRADETYPE", info.getTradeType());
        field(b, "FIRSTSELL", info.getSellFirstFlag());
        field(b, "DAYTRADE", info.getDayTrade());
        field(b, "CHECKONLY", info.getCheckOnly());
        field(b, "TPWD", info.getTradePassword());
        field(b, "CERTSN", info.getCertSerial());
        field(b, "SIGN", info.getSignature());
        field(b, "RAWDATA", info.getRandomSign());
        device(b, cacheKey, imei, timeMargin, brokerTag);
        return b.append("|>").toString();
    }

    /** The item's trade warning query (WARN) after a lookup. */
    public static String buildStockWarningQuery(UserInfo user, String code, String cacheKey, String imei, long timeMargin,
                            String broker) {
        StringBuilder b = new StringBuilder("|>FUN=WARN");
        field(b, "PERSONALID", user == null ? "" : user.getAccountId());
        field(b, "CODE", code);
        device(b, cacheKey, imei, timeMargin, broker);
        return b.append("|>").toString();
    }

    /** buildRequest under the name the futures speed order uses (user id, branch, account, list flag, body). */
    public static String wrapTelegram(String userId, String brokerId, String account, String list, String body) {
        return buildRequest(userId, brokerId, account, list, body);
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /**
     * The loan / margin query of a stock (W3007) with the order's quantity and discount code: the
     * user, the account, the item, the client's ip and device, and the secure type ("1" when the
     * order policy is in force).
     */
    public static String buildMarginQuery(String userId, String userName, String branchId, String account,
                                          String code, String idNumber, String quantity, String discountCode,
                                          String appCode, String ip, String imei, long timeMargin,
                                          String broker, String secureType) {
        StringBuilder b = new StringBuilder("|>FUN=W3007");
        field(b, "USERID", userId);
        field(b, "NAME", userName);
        field(b, "PERSONALID", idNumber);
        field(b, "BID", branchId);
        field(b, "ACCOUNT", account);
        field(b, "CODE", code);
        field(b, "QTY", quantity);
        field(b, "DISCOUNT", discountCode);
        field(b, "CLIENTIP", ip);
        field(b, "TYPE", "1");
        field(b, "SECURE", secureType);
        field(b, "PRODID", appCode);
        device(b, appCode, imei, timeMargin, broker);
        return b.append("|>").toString();
    }

    /**
     * The sub-brokerage (foreign stock) order W1601 of an account: branch, account, item and its
     * market, side, price, quantity and kind (C cash).
     */
    public static String buildSubBrokerageOrder(String branchId, String account, String code, String market,
                                                String side, String price, String quantity, String kind) {
        return "|>FUN=W1601|>BID=" + branchId + "|>ACCOUNT=" + account + "|>CODE=" + code + "|>MARKET=" + market
                + "|>SIDE=" + side + "|>PRICE=" + price + "|>QTY=" + quantity + "|>CREDIT=" + kind + "|>";
    }

}
