package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * The directors' and major holders' shareholding of a stock (SpNewPHold): each holder, and the
 * totals held (lots), their share of the capital, pledged (lots) and the pledged ratio.
 */
public class NativeSpNewPHold {
    public String TotalGet = "";
    public String TotalRate = "";
    public String TotalSet = "";
    public String RateSet = "";
    public ArrayList<NativeSpNewPHoldItem> items = new ArrayList<NativeSpNewPHoldItem>();
}
