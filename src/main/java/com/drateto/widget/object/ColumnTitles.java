package com.drateto.widget.object;

/**
 * The data columns of the warrant list, in the order of OptionRow.values[1..]: the warrant's type,
 * its quote, its underlying's quote, its terms and its figures.
 */
public final class ColumnTitles {

    public static final String[] titles = {
            "類型", "成交", "漲跌", "買價", "賣價", "成交量", "標的", "標的價", "標的漲跌",
            "履約價", "行使比例", "價內外", "剩餘天數", "有效槓桿", "隱含波動", "發行商", "到期日"
    };

    private ColumnTitles() {
    }
}
