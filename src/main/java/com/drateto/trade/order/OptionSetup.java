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
}
