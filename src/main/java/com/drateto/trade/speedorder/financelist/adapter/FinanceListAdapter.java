package com.drateto.trade.speedorder.financelist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list of the speed order pages (the watch list they pick an item from): one row per
 * product with its name and code.
 */
public class FinanceListAdapter extends BaseAdapter {

    /** A product of the list: its name, the item code quoted, the product code and its market. */
    public static class FinanceItem {
        public String name = "";
        public String stockCode = "";
        public String productCode = "";
        public String market = "";
        public String marketType = "";
    }

    private final Context context;
    private final List<FinanceItem> items = new ArrayList<FinanceItem>();

    public FinanceListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FinanceItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FinanceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        FinanceItem item = items.get(position);
        view.setText(item.name + " " + item.stockCode);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
