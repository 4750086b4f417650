/*
 * Fills the shared finance table with a stock's solvency figures. getcommend picks the simulated
 * or the normal "SpNewFinRatio2" request by GlobalConfig mode, and the property lookups supply the
 * header, the row titles and the column titles. populateItems styles the first column and adds its
 * label cell, then lets FinanceTableFragment fill the rest before setting the adapter headers.
 */
package com.drateto.function;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.telegram.request.RequestBuilder;

public class SolvencyTable extends FinanceTableFragment {

    public SolvencyTable(Context act, String stockCode) {
        super(act, stockCode);

    }

    @Override
    protected void populateItems(FinancialItem[] items) {

        // rowTitles is sized by the batch and reallocated when the batch size changes. Each entry
        // takes the item's yq.
        if (rowTitles == null || rowTitles.length != items.length) {
            rowTitles = new String[items.length];
        }
        for (int i = 0; i < items.length; i++)
            rowTitles[i] = items[i].yq;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tableLayout.getLayoutParams();

        tableLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lp.width = columnWidth;

        tableLayout.setBackgroundColor(0xFF090A0B);

        // Adds the first-column label cell at the column width, with 12-point text scaled by
        // ViewUtil.
        ViewUtil.setTableCell(tableLayout, "科目", columnWidth, ViewUtil.getScaledTextSize(context, 12), 0xFFA3AEB2);
        super.populateItems(items);
        // Runs after super.populateItems, so these headers are the ones the adapter ends up with.
        tableAdapter.setHeaders(new String[] { "a", "b", "c" });
    }

    @Override
    protected String[] getRowtitle() {

        // With the key missing, splitting the empty default gives a one-element array holding "".
        return textProperties.getProperty("SOLVENCY_ROW", "").split(",");
    }

    @Override
    protected String get_header() {
        return textProperties.getProperty("SOLVENCY");
    }

    @Override
    protected String getcommend() {
        if (GlobalConfig.isSimulatedMode()) {
            return RequestBuilder.getInstance().buildSimulatedRequest("SpNewFinRatio2", stockCode);
        }
        else {
            return RequestBuilder.getInstance().buildRequest("SpNewFinRatio2", stockCode);
        }
    }

    @Override
    protected void loadColumnTitles() {
        // Set before super.loadColumnTitles so the base class works with these titles; the
        // two-title default applies when the key is missing.
        columnTitles = labelProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
        super.loadColumnTitles();
    }

    @Override
    protected void selectPeriod(int newPeriod) {
        // Period 0 binds the annual items and any other value binds the quarterly items; the rows
        // are bound before the base class handles the change.
        if (newPeriod == 0) {
            tableAdapter.bindRows(annualItems);
        }
        else {
            tableAdapter.bindRows(quarterlyItems);
        }
        super.selectPeriod(newPeriod);

    }

}
