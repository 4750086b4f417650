package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the ex-rights / ex-dividend (DRC) calculator, one "label: value" row each, in
 * the order the calculator gives them: buy amount, shares after the stock dividend, cost after
 * the dividends, sell amount, cash dividend received, profit or loss. The rows show before the
 * first calculation (with empty values), so the page can size its list once when it builds it.
 */
public class ResultListAdapter extends BaseAdapter {

    public static final String[] LABELS = {"買入金額", "配股後庫存", "配股後成本", "賣出金額", "配發現金", "損益"};

    private final Context context;
    private final List<CharSequence> data = new ArrayList<CharSequence>();

    public ResultListAdapter(Context context, List<CharSequence> data) {
        this.context = context;
        setData(data);
    }

    /** Replaces the shown results (null clears them). */
    public void setData(List<CharSequence> results) {
        data.clear();
        if (results != null) {
            data.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Math.max(LABELS.length, data.size());
    }

    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The label of a result row. */
    public String getLabel(int position) {
        return position < LABELS.length ? LABELS[position] : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView label;
        TextView value;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
            row = (LinearLayout) convertView;
            label = (TextView) row.getChildAt(0);
            value = (TextView) row.getChildAt(1);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
            int pad = (int) (10 * density);
            row.setPadding(pad, 0, pad, 0);
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            value = new TextView(context);
            value.setTextColor(Color.WHITE);
            value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            value.setGravity(Gravity.RIGHT);
            row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        label.setText(getLabel(position) + "\uff1a");
        value.setText((CharSequence) getItem(position));
        return row;
    }
}
