package com.drateto.function.dividend.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under a finance page's chart: one row per period the chart draws (newest first, as
 * many as the season choice shows: 4, 8, 12, ...), the period and its first figures; the selected
 * row is highlighted, and tapping a row tells the page (which selects the chart's bar).
 */
public class ChartAdapter extends BaseAdapter {

    /** A row was tapped. */
    public interface ItemClickListener {
        void onItemClick(int index);
    }

    /** The figures shown per row. */
    private static final int COLUMNS = 3;

    private final Activity activity;
    private final View chart;
    private List<NativeProfitLossItem> items = new ArrayList<NativeProfitLossItem>();
    private boolean percent = false;
    private boolean flagged = false;
    private int seasonIndex = 1;
    private int selected = -1;
    private ItemClickListener listener;

    /** chart is the chart the rows belong to (it is redrawn when a row is tapped). */
    public ChartAdapter(Activity activity, View chart) {
        this.activity = activity;
        this.chart = chart;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Same as setItemClickListener. */
    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    /** The periods, their figures amounts. */
    public void setData(List<NativeProfitLossItem> data) {
        items = data == null ? new ArrayList<NativeProfitLossItem>() : new ArrayList<NativeProfitLossItem>(data);
        percent = false;
    }

    /** The periods, their figures percentages when percent is set (shown with "%"). */
    public void setPercentData(List<NativeProfitLossItem> data, boolean percent) {
        setData(data);
        this.percent = percent;
    }

    /** Same as setData. */
    public void setItems(List<NativeProfitLossItem> data) {
        setData(data);
    }

    /** setData; flag marks the figures as percentages. */
    public void setItemsWithFlag(List<NativeProfitLossItem> data, boolean flag) {
        setPercentData(data, flag);
        flagged = flag;
    }

    /** The season choice: 0 four periods, 1 eight, ... (index + 1) * 4. */
    public void setSeasonIndex(int index) {
        seasonIndex = Math.max(0, index);
    }

    /** Same as setSeasonIndex. */
    public void setTimeIndex(int index) {
        setSeasonIndex(index);
    }

    public void setSelectedItem(int index) {
        selected = index;
    }

    /** Same as setSelectedItem. */
    public void setSelectedIndex(int index) {
        setSelectedItem(index);
    }

    /** Same as setSelectedItem. */
    public void setSelectedPosition(int index) {
        setSelectedItem(index);
    }

    /** Same as setSelectedItem. */
    public void setSelectedRow(int index) {
        setSelectedItem(index);
    }

    /** Same as setSelectedItem. */
    public void setSelectedLine(int index) {
        setSelectedItem(index);
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public int getCount() {
        return Math.min(items.size(), (seasonIndex + 1) * 4);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private TextView cell(float weight) {
        TextView view = new TextView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtil.dpToPx(activity, 32)));
            for (int i = 0; i <= COLUMNS; i++) {
                row.addView(cell(1f));
            }
        }
        NativeProfitLossItem item = items.get(position);
        ((TextView) row.getChildAt(0)).setText(item.quarter);
        for (int i = 0; i < COLUMNS; i++) {
            TextView view = (TextView) row.getChildAt(i + 1);
            if (i < item.data.length) {
                String unit = item.dataUnitStr != null && i < item.dataUnitStr.length && item.dataUnitStr[i] != null
                        ? item.dataUnitStr[i] : "";
                view.setText(item.data[i] + unit + (percent && !item.data[i].endsWith("%") ? "%" : ""));
            } else {
                view.setText("");
            }
        }
        for (int i = 0; i <= COLUMNS; i++) {
            ((TextView) row.getChildAt(i)).setTextColor(position == selected ? 0xFF0C8BCF : 0xFFE1E1E1);
        }
        row.setBackgroundColor(position == selected ? 0xFF2C3235 : 0xFF111416);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                if (listener != null) {
                    listener.onItemClick(position);
                }
                chart.invalidate();
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
