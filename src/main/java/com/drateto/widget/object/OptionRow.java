package com.drateto.widget.object;

/**
 * One row of the warrant list: the warrant's fields, the texts and colours of its display columns
 * (values[0] the product name, values[i + 1] data column i) and the row's touch state.
 */
public class OptionRow {
    public String code;
    public String name;
    public String displayName;
    public String callPutType;
    public String price;
    public String change;
    public String column4Value;
    public String column5Value;
    public String column6Value;
    public String underlyingName;
    public String underlyingCode;
    public String underlyingPrice;
    public String underlyingChange;
    public String column10Value;
    public String column11Value;
    public String moneyness;
    public String column13Value;
    public String column14Value;
    public String column15Value;
    public String column16Value;
    public String column17Value;

    public String[] values = new String[ColumnTitles.titles.length + 1];
    public int[] colors = new int[ColumnTitles.titles.length + 1];

    /** The product name was tapped. */
    public boolean nameClicked;
    /** The row is marked after a sort. */
    public boolean highlighted;
    /** The row was tapped; touchX is where, in data-area pixels. */
    public boolean rowClicked;
    public float touchX;
}
