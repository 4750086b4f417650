package com.drateto.widget.object;

/**
 * One row of a quote table drawn by hand (the cross-exchange table): the item, its rate and the
 * rate the other way round, its colours, and which parts the user selected. selectedColumn is -1
 * while no column is chosen; touchX the x (in the data area) of a tapped cell, -1 for none.
 */
public class FinanceRow {
    public String code;
    public String name;
    public String rate;
    public String inverseRate;

    // quote rows of the TV lists
    public String deal;
    public String dealPrice;
    public String upDownPrice;
    public String range;
    public String upDownRange;
    /** "+" up, "-" down, " " unchanged (STKItem's flag). */
    public String upDownFlag;
    public String upDownSign;
    public int nameColor;
    public int dealColor;
    public int upDownColor;
    public int rangeColor;
    public int highlightColor;
    public int borderColor;

    public int textColor;
    public int backgroundColor;
    public int selectedBackgroundColor;
    public int focusBackgroundColor;

    public boolean changed;
    public boolean rowSelected;
    public boolean columnSelected;
    public boolean cellSelected;
    public int selectedColumn = -1;
    public float touchX = -1;
    /** When the row's quote last changed (System.currentTimeMillis), 0 for never. */
    public long updateTime;
}
