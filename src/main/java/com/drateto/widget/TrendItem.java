package com.drateto.widget;

import com.drateto.widget.object.DiagramItem;

/** A point of the five-day trend diagram: its time (as the trend data names it) and close. */
public class TrendItem extends DiagramItem {
    public double close;
    public double volume;
    public String day;

    public TrendItem(int index, String time, double close, double volume, String day) {
        super(index, time);
        this.close = close;
        this.volume = volume;
        this.day = day;
    }
}
