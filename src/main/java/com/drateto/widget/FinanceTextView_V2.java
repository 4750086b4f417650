package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.FinancialItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a finance table where the row is one period (FinancialItem): the item's values under
 * the column keys, one cell each (see FinanceTextView_V3).
 */
public class FinanceTextView_V2 extends FinanceTextView_V3 {

    private FinancialItem item;
    private String[] columnKeys = new String[0];

    public FinanceTextView_V2(Context context) {
        super(context);
    }

    public FinanceTextView_V2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(FinancialItem item) {
        this.item = item;
        refresh();
    }

    /** The item's keys shown, left to right ("a".."r"). */
    public void setColumnKey(String[] keys) {
        this.columnKeys = keys == null ? new String[0] : keys;
        refresh();
    }

    public FinancialItem getData() {
        return item;
    }

    private void refresh() {
        List<String> column = new ArrayList<String>();
        if (item != null) {
            for (String key : columnKeys) {
                column.add(item.get(key));
            }
        }
        setColumn(column);
    }
}
