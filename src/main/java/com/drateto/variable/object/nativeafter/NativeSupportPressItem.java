package com.drateto.variable.object.nativeafter;

/**
 * One price level of a stock's supports and resistances (SpNewStkRef): the price, what marks it
 * (e.g. "20日均線"), and whether it is the last deal price (the row the levels are ordered around).
 */
public class NativeSupportPressItem {
    public String value = "";
    public String describe = "";
    public boolean isDeal = false;
}
