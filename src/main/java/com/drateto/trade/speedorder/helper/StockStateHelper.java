/*
 * Reads the four views of the state row, then writes an STKItem into them. A null layout is
 * ignored and a null item blanks every view. Deal and change take one colour: red when the deal is
 * above the reference price, green below, white when equal or not computable.
 */
package com.drateto.trade.speedorder.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import core.common.trade.R;

import java.math.BigDecimal;

/**
 * Fills the item state row of the speed order pages (stock_state_layout): name and code, the deal
 * price coloured against the reference price, the change and the volume.
 */
public final class StockStateHelper {

    private StockStateHelper() {
    }

    public static void bind(View layout, STKItem item) {
        if (layout == null) {
            return;
        }
        // The layout must hold all four ids; a missing view would be null and the setText calls
        // below would throw.
        TextView name = (TextView) layout.findViewById(R.id.speedorder_state_name);
        TextView deal = (TextView) layout.findViewById(R.id.speedorder_state_deal);
        TextView change = (TextView) layout.findViewById(R.id.speedorder_state_change);
        TextView volume = (TextView) layout.findViewById(R.id.speedorder_state_volume);
        if (item == null) {
            name.setText("");
            deal.setText("");
            change.setText("");
            volume.setText("");
            return;
        }
        name.setText((item.name == null ? "" : item.name) + " " + (item.code == null ? "" : item.code));
        String dealText = TextUtils.isEmpty(item.deal) ? "--" : item.deal;
        deal.setText(dealText);
        // An empty reference price falls back to the previous close.
        String ref = !TextUtils.isEmpty(item.refPrice) ? item.refPrice : item.yClose;
        int color = Color.WHITE;
        String changeText = "--";
        try {
            // Deal "52.3" against reference "51.8" gives 0.5, red and "+0.5"; a negative
            // difference keeps its own minus sign. A null value or non-number lands in the catch.
            BigDecimal diff = new BigDecimal(item.deal.trim()).subtract(new BigDecimal(ref.trim()));
            color = diff.signum() > 0 ? Color.RED : diff.signum() < 0 ? Color.GREEN : Color.WHITE;
            changeText = (diff.signum() > 0 ? "+" : "") + diff.stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            // no deal or no reference price: the change stays "--"
        }
        // Set on every bind, so a row that fails to parse goes back to white.
        deal.setTextColor(color);
        change.setTextColor(color);
        change.setText(changeText);
        volume.setText(TextUtils.isEmpty(item.volume) ? "--" : item.volume);
    }

    public static void bindStockState(View layout, STKItem item) {
        bind(layout, item);
    }
}
