package com.drateto.telegram.object;

/**
 * One point of the five-day trend: its time (yyyyMMddHHmm) as the data names it and as shown
 * (timeFormat "HH:mm", dayFormat "MM/dd"), its close, high, low and volume, and its change in
 * percent from the previous day's close.
 */
public class AA5DtrendItem {
    public String time;
    public String timeFormat;
    public String dayFormat;
    public String close;
    public String high;
    public String low;
    public String volume;
    public String range;
}
