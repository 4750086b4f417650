package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * The option chooser's setup under the names the two-leg option page (OptionOrderPage2) fills: the
 * months (options), each month's strike range (priceTable) and strikes (optionTable), the item,
 * one or two legs (styleType), the month to start with, and the legs last picked.
 */
public class OptionSelection extends OptionSetup {
    public String[] options = new String[0];
    public LinkedHashMap<String, BigDecimal[]> priceTable = new LinkedHashMap<String, BigDecimal[]>();
    public LinkedHashMap<String, String[]> optionTable = new LinkedHashMap<String, String[]>();
    public String itemCode = "";
    public String itemName = "";
    public PopOption.StyleType styleType = PopOption.StyleType.Single;
    public String defaultMonth = "";
    public String firstMonth = "";
    public String firstStrike = "";
    public boolean firstCall = true;
    public boolean firstBuy = true;
    public String secondMonth = "";
    public String secondStrike = "";
    public boolean secondCall = true;
    public boolean secondBuy = true;

    @Override
    public String[] monthNames() {
        return options != null && options.length > 0 ? options : super.monthNames();
    }

    @Override
    public String[] strikesOf(String month) {
        String[] strikes = optionTable == null ? null : optionTable.get(month);
        return strikes != null ? strikes : super.strikesOf(month);
    }

    @Override
    public boolean isTwoLegs() {
        return styleType == PopOption.StyleType.Multi || super.isTwoLegs();
    }

    @Override
    public boolean startsWithBuy() {
        return firstBuy;
    }

    @Override
    public void remember(OptionQuote quote) {
        super.remember(quote);
        firstMonth = quote.dateCode;
        firstStrike = quote.strikePrice;
        firstCall = quote.isCall;
        firstBuy = quote.isBuy;
        secondMonth = quote.dateCode2;
        secondStrike = quote.strikePrice2;
        secondCall = quote.isCall2;
        secondBuy = quote.isBuy2;
    }
}
