package com.drateto.securities.object;

import com.drateto.trade.setup.TradeUtility;

/**
 * The option order telegram (W1011) of the option order pages, from the names they fill the order
 * with (the two-leg page: stock id, buy/sell, month, strike price, call/put of each leg; the option
 * page: product, side, month, strike, call/put): the user's futures account, each leg's contract
 * code (product, five strike digits, month letter, year digit) with its side, month, strike and
 * call/put, the price, quantity, time in force, open/close kind, order type and the strategy of a
 * two-leg order, then the device facts and the signature fields.
 */
public final class OrderTelegram {

    private OrderTelegram() {
    }

    public static String build(UserInfo user, TradeInfo info, String cacheKey, String imei, long timeMargin,
                               String serial) {
        UserDetailInfo account = user == null ? null : user.getFcUDI();
        String product = first(info.getStockId(), info.getProductCode());
        String month1 = info.getMonth1();
        String strike1 = first(info.getStrikePrice1(), info.getStrike1());
        String cp1 = first(info.getCallPut1(), info.getCp1());
        String month2 = info.getMonth2();
        String strike2 = first(info.getStrikePrice2(), info.getStrike2());
        String cp2 = first(info.getCallPut2(), info.getCp2());
        StringBuilder b = new StringBuilder("|>FUN=W1011");
        field(b, "ACCOUNT", account != null ? account.getAccountNo() : user == null ? "" : user.getAccountId());
        field(b, "CODE", contractCode(product, month1, strike1, cp1));
        field(b, "MONTH", month1);
        field(b, "STRIKE", strike1);
        field(b, "CP", cp1);
        field(b, "SIDE", first(info.getBuySell1(), info.getSide1()).trim());
        field(b, "PRICE", first(info.getPrice(), info.getPriceText()));
        field(b, "QTY", info.getQuantity());
        field(b, "TIF", first(info.getCondition(), info.getOrcnCode()));
        field(b, "OTRADE", first(info.getPositionType(), info.getOtradeCode()));
        field(b, "ORDERTYPE", info.getOrderType());
        if (!nz(month2).isEmpty()) {
            field(b, "CODE2", contractCode(product, month2, strike2, cp2));
            field(b, "MONTH2", month2);
            field(b, "STRIKE2", strike2);
            field(b, "CP2", cp2);
            field(b, "SIDE2", first(info.getBuySell2(), info.getSide2()).trim());
            field(b, "STRATEGY", first(info.getStrategyId(), info.getGroupNo()));
        }
        field(b, "MEMO", info.getOrderMemo());
        field(b, "SN", serial);
        field(b, "CACHE", cacheKey);
        field(b, "IMEI", imei);
        field(b, "TM", String.valueOf(timeMargin));
        field(b, "CERTSN", info.getCertSerial());
        field(b, "SIGN", info.getSignature());
        field(b, "RAWDATA", first(info.getRawSignData(), info.getRandomSign()));
        return b.append("|>").toString();
    }

    /**
     * The futures order telegram of the futures order page of order style 2: the same futures /
     * options order data as the style-3 futures page sends (TelegramBuilder2.buildOrderData).
     */
    public static String buildFutureOrder(UserInfo user, TradeInfo info, String cacheKey, String imei, long timeMargin,
                                          String serial) {
        // the style-2 page fills the side under bs (its contract, productCode, TradeInfo.getItemCode reads),
        // and the second leg's side, time in force, open/close kind and price kind under bs2, orcnFlag,
        // positionCode and priceCode
        info.setBsFlag(first(info.getBsFlag(), info.getBs()));
        info.setBsFlag2(first(info.getBsFlag2(), info.getBs2()));
        info.setTimeInForce(first(info.getTimeInForce(), info.getOrcnFlag()));
        info.setTradeType(first(info.getTradeType(), info.getPositionCode()));
        info.setPriceFlag(first(info.getPriceFlag(), info.getPriceCode()));
        return TelegramBuilder2.buildOrderData("W1011", user, info, cacheKey, imei, timeMargin, serial);
    }

    /**
     * The contract code of a leg: the product (its "O" replaced by the week of a weekly month), the
     * strike without its decimal point in five digits, the month letter of the call or put and the
     * year digit; the product alone when the leg has no month.
     */
    static String contractCode(String product, String month, String strike, String cp) {
        String m = nz(month);
        if (m.length() < 6) {
            return nz(product);
        }
        TradeUtility utility = TradeUtility.getInstance();
        StringBuilder code = new StringBuilder(utility.getProductPrefix(nz(product), m));
        String digits = nz(strike).replace(".", "");
        for (int i = digits.length(); i < 5; i++) {
            code.append('0');
        }
        code.append(digits);
        code.append(TradeUtility.getMonthCode(m.substring(4, 6), !"P".equalsIgnoreCase(nz(cp).trim())));
        code.append(utility.getYearCode(m.substring(0, 4)));
        return code.toString();
    }

    private static String first(String a, String b) {
        return nz(a).isEmpty() ? nz(b) : a;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void field(StringBuilder b, String key, String value) {
        b.append("|>").append(key).append('=').append(value == null ? "" : value);
    }

    // ---- the stock order page (StockOrderPage)

    /** The stock order the next build signs. */
    public static StockOrder currentOrder;

    /**
     * The texts the current stock order is signed with (OrderSignHolder.build): [0] the text to sign,
     * [1] that text encrypted as hex; the confirm text is read from the activity's window when it
     * shows one.
     */
    public static String[] build(android.content.Context context, String broker, String type, long timeMargin) {
        OrderSignHolder.current = currentOrder;
        android.view.View window = context instanceof android.app.Activity
                ? ((android.app.Activity) context).getWindow().getDecorView() : null;
        return OrderSignHolder.build(window, broker, type, timeMargin);
    }
}
