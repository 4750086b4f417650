package com.drateto.variable.object.nativeafter;

/** One figure of a treasury-stock buyback (SpNewTreasStk): its label and value. */
public class NativeBuyTreasuryStockItem {
    public String key = "";
    public String content = "";
}
