/*
 * Shows the price list inherited from SpeedOrderModel as a scrolling ladder of three-cell rows: a
 * buy cell, the price text and a sell cell. onDataChanged rebinds every row from prices and
 * scrolls so the deal row is in view. Each bind sets new click listeners that call order with the
 * row's Price and a code chosen from the lots shown at bind time.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderModel;

/**
 * The stock speed order ladder: one row per price (market price first, then limit up down to limit
 * down). A tap on the buy cell buys at the row's price, on the sell cell sells; a tap on a cell
 * with resting orders (shown as their lots) cancels them. The deal price's row is highlighted.
 */
public class StockOrderWidget extends SpeedOrderModel {

    private final ListView list;
    private final LadderAdapter adapter = new LadderAdapter();

    public StockOrderWidget(Context context) {
        super(context);
        list = new ListView(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDataChanged() {
        adapter.notifyDataSetChanged();
        int row = getDealRow();
        // A negative deal row means there is none, and the list keeps its scroll position.
        if (row >= 0) {
            // Puts the deal row about five rows below the top: deal row 12 selects row 7, while
            // deal row 3 clamps to row 0.
            list.setSelection(Math.max(0, row - 5));
        }
    }

    private TextView cell(Context context, int weight) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setPadding(4, 12, 4, 12);
        // Zero width with a weight: the three cells share the row's width equally.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private class LadderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            // A recycled row already holds its three cells, so they are built only for a new row;
            // children 0, 1 and 2 are then buy, price and sell.
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(cell(parent.getContext(), 1));
                row.addView(cell(parent.getContext(), 1));
                row.addView(cell(parent.getContext(), 1));
            }
            final Price price = prices.get(position);
            TextView buy = (TextView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            TextView sell = (TextView) row.getChildAt(2);
            final int buyQty = price.getQuantity("B");
            final int sellQty = price.getQuantity("S");
            // A positive count of resting lots replaces the cell's plain label with the number.
            buy.setText(buyQty > 0 ? String.valueOf(buyQty) : "\u8cb7");
            sell.setText(sellQty > 0 ? String.valueOf(sellQty) : "\u8ce3");
            text.setText(price.text);
            // Recycled rows must have their color reset, or a row that once held the deal price
            // would stay dark gray.
            row.setBackgroundColor(position == getDealRow() ? Color.DKGRAY : Color.BLACK);
            // Listeners are set on every bind because a recycled cell would otherwise act on the
            // price it showed before; the quantities captured are the ones shown now.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 2 instead of 1 when the buy cell shows resting lots; the sell cell
                    // does the same with 4 and 3.
                    order(price, buyQty > 0 ? 2 : 1);
                }
            });
            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    order(price, sellQty > 0 ? 4 : 3);
                }
            });
            return row;
        }
    }
}
