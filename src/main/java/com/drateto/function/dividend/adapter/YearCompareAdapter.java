/*
 * Builds a month-by-year revenue table for a list. setData copies the years and sets the mode, and
 * setYearOffset chooses which window of at most YEARS years fills the columns. getYearLabels gives
 * the headers for that same window. getView looks up each year's entry for the row's month by its
 * date ending. Tapping a filled cell updates selectedYear, tells the listener, redraws the chart
 * and refreshes the list, so headers, cells and chart share the offset and selection state.
 */
package com.drateto.function.dividend.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.chart.YearIncomeChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * The monthly revenue of several years side by side: one row per month (January first), one column
 * per year from the year offset (at most YEARS), the revenue (mode 0) or the year to date (mode
 * 1); tapping a year's figure selects that year (its chart bars).
 */
public class YearCompareAdapter extends BaseAdapter {

    /** A year was chosen (its index in the data, newest 0). */
    public interface OnYearSelectListener {
        void onYearSelected(int index);
    }

    /** The most years shown. */
    public static final int YEARS = 4;

    private final Activity activity;
    private final YearIncomeChartView chart;
    private List<NativeMISMonthIncome> years = new ArrayList<NativeMISMonthIncome>();
    /**
     * Mode 0 shows income, and any other value shows total_income.
     */
    private int mode = 0;
    /**
     * The offset is never below 0, but it may pass the list's end, which leaves columns empty.
     */
    private int yearOffset = 0;
    /**
     * This is an index into the data, not a column, and -1 means no year is selected.
     */
    private int selectedYear = -1;
    private OnYearSelectListener listener;

    public YearCompareAdapter(Activity activity, YearIncomeChartView chart) {
        this.activity = activity;
        this.chart = chart;
    }

    public void setData(List<NativeMISMonthIncome> data, int mode) {
        // The list is copied, so later changes to the caller's list do not reach the rows.
        years = data == null ? new ArrayList<NativeMISMonthIncome>() : new ArrayList<NativeMISMonthIncome>(data);
        this.mode = mode;
    }

    public void setYearOffset(int offset) {
        yearOffset = Math.max(0, offset);
    }

    public void setSelectedYear(int index) {
        selectedYear = index;
    }

    public void setOnYearSelectListener(OnYearSelectListener listener) {
        this.listener = listener;
    }

    /** The years shown, from the offset ("" for a column without a year). */
    public String[] getYearLabels() {
        String[] labels = new String[YEARS];
        for (int i = 0; i < YEARS; i++) {
            int y = yearOffset + i;
            // For example, with offset 2 and three years the labels are the third year's label
            // followed by three "".
            labels[i] = y < years.size() ? years.get(y).year : "";
        }
        return labels;
    }

    @Override
    public int getCount() {
        // There are twelve rows whenever any year is present, even a year with fewer entries. An
        // empty list gives no rows.
        return years.isEmpty() ? 0 : 12;
    }

    @Override
    public Object getItem(int position) {
        // The item is the month number, 1 to 12.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private NativeMISMonthIncomeItem find(NativeMISMonthIncome year, int month) {
        // March gives "/03". The first entry whose date ends with it is used, and with no match
        // the cell stays empty.
        String suffix = String.format(java.util.Locale.US, "/%02d", month);
        for (NativeMISMonthIncomeItem item : year.items) {
            if (item.date.endsWith(suffix)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtil.dpToPx(activity, 32)));
            // There are YEARS + 1 cells: the month label, then one per year column.
            for (int i = 0; i <= YEARS; i++) {
                TextView cell = new TextView(activity);
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 13));
                row.addView(cell);
            }
        }
        int month = position + 1;
        TextView monthCell = (TextView) row.getChildAt(0);
        monthCell.setText(month + "月");
        monthCell.setTextColor(0xFFE1E1E1);
        for (int i = 0; i < YEARS; i++) {
            // y is the absolute index into the data, which is what selectedYear and the listener
            // use.
            final int y = yearOffset + i;
            TextView cell = (TextView) row.getChildAt(i + 1);
            NativeMISMonthIncomeItem item = y < years.size() ? find(years.get(y), month) : null;
            cell.setText(item == null ? "" : (mode == 0 ? item.income : item.total_income));
            cell.setTextColor(y == selectedYear ? 0xFF0C8BCF : 0xFFE1E1E1);
            // Columns without a year get a null listener, so a recycled row keeps no stale click
            // handler.
            cell.setOnClickListener(y < years.size() ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedYear = y;
                    if (listener != null) {
                        listener.onYearSelected(y);
                    }
                    // The chart is redrawn so its bars show the newly selected year.
                    chart.invalidate();
                    notifyDataSetChanged();
                }
            } : null);
        }
        return row;
    }
}
