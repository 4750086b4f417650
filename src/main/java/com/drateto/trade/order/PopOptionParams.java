package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * The option chooser's setup under the names the option order page (OptionOrderPage) fills: the
 * months (optionList), each month's strike range (priceMap) and strikes (detailMap), one or two
 * legs (styleType), the reference price, and the legs last picked (month1 ... isBuy2).
 */
public class PopOptionParams extends OptionSetup {
    public String[] optionList = new String[0];
    public LinkedHashMap<String, BigDecimal[]> priceMap = new LinkedHashMap<String, BigDecimal[]>();
    public LinkedHashMap<String, String[]> detailMap = new LinkedHashMap<String, String[]>();
    public PopOption.StyleType styleType = PopOption.StyleType.Single;
    public String refPrice = "";
    public String month1 = "";
    public String strike1 = "";
    public boolean isCall1 = true;
    public boolean isBuy1 = true;
    public String month2 = "";
    public String strike2 = "";
    public boolean isCall2 = true;
    public boolean isBuy2 = true;

    @Override
    public String[] monthNames() {
        return optionList != null && optionList.length > 0 ? optionList : super.monthNames();
    }

    @Override
    public String[] strikesOf(String month) {
        String[] strikes = detailMap == null ? null : detailMap.get(month);
        return strikes != null ? strikes : super.strikesOf(month);
    }

    @Override
    public boolean isTwoLegs() {
        return styleType == PopOption.StyleType.Multi || super.isTwoLegs();
    }

    @Override
    public boolean startsWithBuy() {
        return isBuy1;
    }

    @Override
    public void remember(OptionQuote quote) {
        super.remember(quote);
        month1 = quote.dateCode;
        strike1 = quote.strikePrice;
        isCall1 = quote.isCall;
        isBuy1 = quote.isBuy;
        month2 = quote.dateCode2;
        strike2 = quote.strikePrice2;
        isCall2 = quote.isCall2;
        isBuy2 = quote.isBuy2;
    }
}
