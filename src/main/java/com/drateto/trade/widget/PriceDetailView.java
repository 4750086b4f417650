package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;

/**
 * The order pages' price line of the item being ordered: deal price, change against the reference
 * price (red up, green down), high, low and volume. With a second item (the other leg of a spread)
 * its deal price follows the first item's. Pages call it under several names (setItem / update / b,
 * clear / a).
 */
public class PriceDetailView extends LinearLayout {

    private final TextView dealText;
    private final TextView changeText;
    private final TextView highLowText;
    private final TextView volumeText;

    public PriceDetailView(Context context) {
        this(context, null);
    }

    public PriceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dealText = cell(context);
        changeText = cell(context);
        highLowText = cell(context);
        volumeText = cell(context);
    }

    private TextView cell(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** Shows item (and the deal price of other, when given). */
    public void setItem(STKItem item, STKItem other) {
        if (item == null) {
            clear();
            return;
        }
        String deal = text(item.deal);
        if (other != null && !TextUtils.isEmpty(other.deal)) {
            deal = deal + " / " + other.deal;
        }
        dealText.setText(deal);
        String ref = !TextUtils.isEmpty(item.refPrice) ? item.refPrice : item.yClose;
        int color = Color.WHITE;
        String change = "--";
        try {
            BigDecimal diff = new BigDecimal(item.deal.trim()).subtract(new BigDecimal(ref.trim()));
            color = diff.signum() > 0 ? Color.RED : diff.signum() < 0 ? Color.GREEN : Color.WHITE;
            change = (diff.signum() > 0 ? "+" : "") + diff.stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            // no deal or no reference price yet
        }
        dealText.setTextColor(color);
        changeText.setTextColor(color);
        changeText.setText(change);
        highLowText.setText(text(item.high) + "/" + text(item.low));
        volumeText.setText(text(item.volume));
    }

    public void update(STKItem item, STKItem other) {
        setItem(item, other);
    }

    /** Empties the line (no item). */
    public void clear() {
        dealText.setText("");
        changeText.setText("");
        highLowText.setText("");
        volumeText.setText("");
    }

    private static String text(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }
}
