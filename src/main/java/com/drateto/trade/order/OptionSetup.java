package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * What the option chooser opens with: the contract months (names), each month's strikes
 * (details) and strike range (priceLimits), the product, and the option last picked (date,
 * strike, call/put, side) so the chooser starts there.
 */
public class OptionSetup {
    public String[] names = new String[0];
    public LinkedHashMap<String, BigDecimal[]> priceLimits = new LinkedHashMap<String, BigDecimal[]>();
    public LinkedHashMap<String, String[]> details = new LinkedHashMap<String, String[]>();
    public String productCode = "";
    public String productName = "";
    public PopOption.StyleType style = PopOption.StyleType.Single;
    public String price = "";
    public String date = "";
    public String strikePrice = "";
    public boolean isCall = true;
    public boolean isBuy = true;

    /** The months the chooser lists when the page gives none. */
    public String[] monthNames() {
        return names;
    }

    /** The strikes of a month, as the chooser lists them. */
    public String[] strikesOf(String month) {
        String[] strikes = details.get(month);
        return strikes == null ? new String[0] : strikes;
    }

    /** Whether the chooser picks two legs (Multi; with Spread the page builds the second leg). */
    public boolean isTwoLegs() {
        return style == PopOption.StyleType.Multi;
    }

    /** The side the chooser starts with. */
    public boolean startsWithBuy() {
        return isBuy;
    }

    /** Keeps the pick, so the chooser starts there next time. */
    public void remember(OptionQuote quote) {
        date = quote.dateCode;
        strikePrice = quote.strikePrice;
        isCall = quote.isCall;
        isBuy = quote.isBuy;
    }
}
