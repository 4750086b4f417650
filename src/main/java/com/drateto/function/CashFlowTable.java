/*
 * Builds the cash flow sheet on the shared finance table base. The base class calls the overrides
 * here for the row titles, the sheet header, the item titles and the request command for the
 * current stock. populateRows records each item's year-quarter label and styles the title cell
 * before the base fill runs. switchDataSet then points the adapter at either the quarterly or the
 * cumulative data.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.telegram.request.RequestBuilder;

public class CashFlowTable extends FinanceTableFragment {
    public CashFlowTable(Context context, String section) {
        super(context, section);
    }

    @Override
    protected void populateRows(FinancialItem[] fields) {
        // Allocated to the data set's length, reallocated when that length changes, else refilled in place.
        if (yearQuarters == null || yearQuarters.length != fields.length)
            yearQuarters = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            yearQuarters[i] = fields[i].yq;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleCell.getLayoutParams();
        // The title cell is left aligned and vertically centered, and is set to the shared title
        // width. It gets fixed dark background and text colors, and its label is auto-fitted to
        // that width at size 12 in white.
        titleCell.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        lp.width= titleCellWidth;
        titleCell.setBackgroundColor(0xFF182125);
        titleCell.setTextColor(0xFFA3AEB2);
        ViewUtil.setAutoFitTextColor(titleCell, "科目(絕對值)",
                titleCellWidth, ViewUtil.toPixelSize(context, 12), Color.WHITE);
        super.populateRows(fields);
        // This runs after the base fill, so the adapter holds these six column keys once
        // populateRows returns.
        tableAdapter.setColumnKeys(new String[]{"a","b","c","d","e","f"});
    }

    @Override
    protected String[] getRowtitle() {
        // A missing property yields a one-element array holding an empty title, not an empty
        // array.
        return sheetProperties.getProperty("CASHFLOWLIST_ROW","").split(",");
    }

    @Override
    protected String get_header() {
        return sheetProperties.getProperty("CASH_FLOW_SHEET");
    }

    @Override
    protected String getcommend() {
        if (GlobalConfig.isSimulatedMode())
            return RequestBuilder.getInstance().getSimulatedCommand("SpNewCashFlow",stockId);
        else
            return RequestBuilder.getInstance().getCommand("SpNewCashFlow",stockId);
    }

    @Override
    protected void initItemNames() {
        // The titles are assigned before super.initItemNames() runs, so the base sees them. When
        // the property is absent, the two-entry default applies.
        itemTitles = itemProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").
                split(",");
        super.initItemNames();
    }

    @Override
    protected void switchDataSet(int position) {
        // Position 0 shows the quarterly data and every other position shows the cumulative data.
        // The adapter is notified in both cases so the rows redraw.
        if(position==0) {
            tableAdapter.setData(quarterlyData);
        }
        else{
            tableAdapter.setData(cumulativeData);
        }
        tableAdapter.notifyDataSetChanged();
    }
}
