package com.drateto.trade.order;

/**
 * An option picked in the option chooser (PopOption): its date code ("yyyyMM", weekly contracts
 * "yyyyMMW" plus the week), strike price, option code (the strike as the code writes it), call or
 * put, and the side.
 */
public class OptionQuote {
    public String dateCode = "";
    public String strikePrice = "";
    public String optionCode = "";
    public boolean isCall = true;
    public boolean isBuy = true;

    /** The second leg of a two-leg pick (empty for a single option). */
    public String dateCode2 = "";
    public String strikePrice2 = "";
    public String optionCode2 = "";
    public boolean isCall2 = true;
    public boolean isBuy2 = true;

    /**
     * The same legs under the names the option order pages read: month/month1/firstMonth the first
     * date code, strike1/firstStrike its strike, strikeCode1/firstStrikeCode its option code, and so
     * on; orderNo/strategyId the kind of a two-leg pick. Filled by fillNames.
     */
    public String month = "";
    public String month1 = "";
    public String firstMonth = "";
    public String strike1 = "";
    public String firstStrike = "";
    public String strikeCode1 = "";
    public String firstStrikeCode = "";
    public boolean isCall1 = true;
    public boolean firstCall = true;
    public boolean isBuy1 = true;
    public boolean firstBuy = true;
    public String month2 = "";
    public String secondMonth = "";
    public String strike2 = "";
    public String secondStrike = "";
    public String strikeCode2 = "";
    public String secondStrikeCode = "";
    public boolean secondCall = true;
    public boolean secondBuy = true;
    public String orderNo = "";
    public String strategyId = "";

    public OptionQuote() {
    }

    public OptionQuote(String dateCode, String strikePrice, boolean isCall, boolean isBuy) {
        this.dateCode = dateCode;
        this.strikePrice = strikePrice;
        this.optionCode = toOptionCode(strikePrice);
        this.isCall = isCall;
        this.isBuy = isBuy;
        fillNames();
    }

    /** Makes the pick a two-leg one with this second leg. */
    public void setSecondLeg(String dateCode, String strikePrice, boolean isCall, boolean isBuy) {
        this.dateCode2 = dateCode == null ? "" : dateCode;
        this.strikePrice2 = strikePrice == null ? "" : strikePrice;
        this.optionCode2 = toOptionCode(strikePrice);
        this.isCall2 = isCall;
        this.isBuy2 = isBuy;
        fillNames();
    }

    public boolean hasSecondLeg() {
        return dateCode2.length() > 0;
    }

    /** Copies the legs into the other names the pages read (after any change of the legs). */
    public void fillNames() {
        month = month1 = firstMonth = dateCode;
        strike1 = firstStrike = strikePrice;
        strikeCode1 = firstStrikeCode = optionCode;
        isCall1 = firstCall = isCall;
        isBuy1 = firstBuy = isBuy;
        month2 = secondMonth = dateCode2;
        strike2 = secondStrike = strikePrice2;
        strikeCode2 = secondStrikeCode = optionCode2;
        secondCall = isCall2;
        secondBuy = isBuy2;
        orderNo = strategyId = hasSecondLeg() ? strategyOf() : "";
    }

    /**
     * The kind of a two-leg pick: PS a price spread (same month and call/put, other strike), TS a
     * time spread (same strike and call/put, other month), ST a straddle (same month and strike,
     * a call and a put), SG a strangle (same month, a call and a put at other strikes), CB any
     * other combination.
     */
    private String strategyOf() {
        boolean sameMonth = dateCode.equals(dateCode2);
        boolean sameStrike = optionCode.equals(optionCode2);
        if (isCall == isCall2) {
            if (sameMonth && !sameStrike) {
                return "PS";
            }
            if (!sameMonth && sameStrike) {
                return "TS";
            }
        } else if (sameMonth) {
            return sameStrike ? "ST" : "SG";
        }
        return "CB";
    }

    /** The strike as a code writes it: digits without a decimal point, five wide ("9800" gives "09800"). */
    public static String toOptionCode(String strike) {
        String digits = strike == null ? "" : strike.trim();
        int dot = digits.indexOf('.');
        if (dot >= 0) {
            digits = digits.substring(0, dot);
        }
        StringBuilder b = new StringBuilder(digits);
        while (b.length() < 5) {
            b.insert(0, '0');
        }
        return b.toString();
    }

    // ---- TradeUtility's price helpers under the names the stock order page (StockOrderPage) calls

    /** The price an order starts with under the order policy's price rule (TradeUtility.g). */
    public static String getDefaultPrice(String deal, String bid, String ask, String ref,
                                         com.drateto.securities.object.PasswordPolicy policy) {
        return com.drateto.trade.setup.TradeUtility.getInstance().getPriceByPolicy(deal, bid, ask, ref, policy);
    }

    /** a op b on the price texts (TradeUtility.calculate). */
    public static String calculate(String op, String a, String b) {
        return com.drateto.trade.setup.TradeUtility.getInstance().calculate(op, a, b);
    }

    /** Whether the trade password is kept for the session (TradeUtility.isCaPasswordEnabled). */
    public static boolean isRememberPassword() {
        return com.drateto.trade.setup.TradeUtility.getInstance().isCaPasswordEnabled();
    }
}
