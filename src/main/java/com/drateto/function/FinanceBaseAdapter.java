package com.drateto.function;

import android.widget.BaseExpandableListAdapter;

import com.drateto.variable.object.nativeafter.FinancialItem;

/**
 * The adapter of a finance table (FinanceTableFragment): it keeps the table's periods (items), its
 * row titles and the item keys shown; each table builds its rows from them. The setters under
 * several names are the names the tables use.
 */
public abstract class FinanceBaseAdapter extends BaseExpandableListAdapter {

    protected FinancialItem[] items = new FinancialItem[0];
    protected String[] titles = new String[0];
    protected String[] columnKeys = new String[0];

    public FinanceBaseAdapter() {
    }

    /** The periods shown (a table's current data set). */
    public void setItems(FinancialItem[] items) {
        this.items = items == null ? new FinancialItem[0] : items;
    }

    /** Same as setItems, then the rows are redrawn. */
    public void setData(FinancialItem[] items) {
        setItems(items);
        notifyDataSetChanged();
    }

    /** Same as setData. */
    public void bindRows(FinancialItem[] items) {
        setData(items);
    }

    public FinancialItem[] getItems() {
        return items;
    }

    /** The titles of the rows, in row order. */
    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
    }

    public String[] getTitles() {
        return titles;
    }

    /** The item keys ("a".."r") shown, in order; the rows are redrawn. */
    public void setColumnKeys(String[] keys) {
        this.columnKeys = keys == null ? new String[0] : keys;
        notifyDataSetChanged();
    }

    /** Same as setColumnKeys. */
    public void setHeaders(String[] keys) {
        setColumnKeys(keys);
    }

    /** Same as setColumnKeys. */
    public void setLabels(String[] keys) {
        setColumnKeys(keys);
    }

    public String[] getColumnKeys() {
        return columnKeys;
    }
}
