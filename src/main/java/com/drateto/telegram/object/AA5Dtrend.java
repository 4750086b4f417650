package com.drateto.telegram.object;

/**
 * The five-day trend of an item (the TREND answer): its points oldest first (tick), the code and
 * the days it covers.
 */
public class AA5Dtrend {
    public String code;
    public String[] days = new String[0];
    public AA5DtrendItem[] tick = new AA5DtrendItem[0];
}
