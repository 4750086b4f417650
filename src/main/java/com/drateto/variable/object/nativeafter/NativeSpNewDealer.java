package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A stock's top net-buying or net-selling brokers (SpNewDealer) over the last trading day, five
 * days, ten days and one month, with the trading day they run to.
 */
public class NativeSpNewDealer {
    public String date = "";
    public ArrayList<NativeSpNewDealerItem> oneDay = new ArrayList<NativeSpNewDealerItem>();
    public ArrayList<NativeSpNewDealerItem> fiveDays = new ArrayList<NativeSpNewDealerItem>();
    public ArrayList<NativeSpNewDealerItem> tenDays = new ArrayList<NativeSpNewDealerItem>();
    public ArrayList<NativeSpNewDealerItem> oneMonth = new ArrayList<NativeSpNewDealerItem>();

    /** The list of a range in days: 1, 5, 10, otherwise one month. */
    public ArrayList<NativeSpNewDealerItem> range(int days) {
        if (days == 1) {
            return oneDay;
        } else if (days == 5) {
            return fiveDays;
        } else if (days == 10) {
            return tenDays;
        }
        return oneMonth;
    }
}
