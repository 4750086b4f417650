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

    public OptionQuote() {
    }

    public OptionQuote(String dateCode, String strikePrice, boolean isCall, boolean isBuy) {
        this.dateCode = dateCode;
        this.strikePrice = strikePrice;
        this.optionCode = toOptionCode(strikePrice);
        this.isCall = isCall;
        this.isBuy = isBuy;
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
}
