package com.drateto.variable.object.nativeafter;

/**
 * One broker of a stock's top brokers (SpNewDealer): the broker, the lots bought and sold, the net
 * (buysell), its share of the volume (rate) and the average buying and selling prices.
 */
public class NativeSpNewDealerItem {
    public String Brokerage = "";
    public String buy = "";
    public String sell = "";
    public String buysell = "";
    public String rate = "";
    public String buyAvg = "";
    public String sellAvg = "";
}
