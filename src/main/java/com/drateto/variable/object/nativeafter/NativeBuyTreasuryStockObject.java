package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One treasury-stock buyback of a company (SpNewTreasStk): the day the board decided it and its
 * figures (purpose, shares to buy, price range, period, shares bought, ...), in order.
 */
public class NativeBuyTreasuryStockObject {
    public String date = "";
    public ArrayList<NativeBuyTreasuryStockItem> item = new ArrayList<NativeBuyTreasuryStockItem>();
}
