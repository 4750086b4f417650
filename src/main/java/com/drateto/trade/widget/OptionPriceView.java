package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;

/**
 * The prices of a two-leg option order: each leg (month, strike, call/put, side) with its best bid
 * and ask, and the combination's price to enter (the legs bought at their ask, sold at their bid)
 * and to leave (the other way round). Tapping a price hands its TextView to the order price
 * listener, which puts the price into the order.
 */
public class OptionPriceView extends LinearLayout {

    private final TextView leg1Text;
    private final TextView leg2Text;
    private final TextView spreadBidText;
    private final TextView spreadAskText;
    private View.OnClickListener orderPriceListener;

    public OptionPriceView(Context context) {
        this(context, null);
    }

    public OptionPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        leg1Text = line(context);
        leg2Text = line(context);
        LinearLayout spread = new LinearLayout(context);
        spread.setOrientation(HORIZONTAL);
        spreadBidText = price(context);
        spreadAskText = price(context);
        spread.addView(spreadBidText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        spread.addView(spreadAskText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(leg1Text);
        addView(leg2Text);
        addView(spread);
        clear();
    }

    private static TextView line(Context context) {
        TextView t = new TextView(context);
        t.setTextColor(Color.BLACK);
        return t;
    }

    private TextView price(Context context) {
        TextView t = line(context);
        t.setGravity(Gravity.CENTER);
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderPriceListener != null) {
                    orderPriceListener.onClick(v);
                }
            }
        });
        return t;
    }

    /** Who receives a tapped price (null: taps do nothing). */
    public void setOrderPriceListener(View.OnClickListener listener) {
        orderPriceListener = listener;
    }

    /** Shows no legs: every price "--". */
    public void clear() {
        leg1Text.setText("--");
        leg2Text.setText("--");
        spreadBidText.setText("--");
        spreadAskText.setText("--");
    }

    /**
     * Shows the legs item1 and item2 with what data says of them: MONTH / MONTH2, STPRICE /
     * STPRICE2, CP / CP2 ("C" or "P") and BS / BS2 (true: bought).
     */
    public void setItems(STKItem item1, STKItem item2, Bundle data) {
        if (item1 == null || item2 == null || data == null) {
            clear();
            return;
        }
        boolean buy1 = data.getBoolean("BS", true);
        boolean buy2 = data.getBoolean("BS2", true);
        leg1Text.setText(legText(data.getString("MONTH"), data.getString("STPRICE"), data.getString("CP"), buy1, item1));
        leg2Text.setText(legText(data.getString("MONTH2"), data.getString("STPRICE2"), data.getString("CP2"), buy2, item2));
        BigDecimal bid1 = number(item1.buy);
        BigDecimal ask1 = number(item1.sell);
        BigDecimal bid2 = number(item2.buy);
        BigDecimal ask2 = number(item2.sell);
        BigDecimal enter = combine(buy1 ? ask1 : bid1, buy1, buy2 ? ask2 : bid2, buy2);
        BigDecimal leave = combine(buy1 ? bid1 : ask1, buy1, buy2 ? bid2 : ask2, buy2);
        spreadAskText.setText(enter == null ? "--" : enter.toPlainString());
        spreadBidText.setText(leave == null ? "--" : leave.toPlainString());
    }

    private static String legText(String month, String strike, String cp, boolean buy, STKItem item) {
        return (buy ? "買 " : "賣 ") + (month == null ? "" : month) + " " + (strike == null ? "" : strike) + " "
                + ("P".equals(cp) ? "PUT" : "CALL") + "  " + dash(item.buy) + " / " + dash(item.sell);
    }

    private static String dash(String price) {
        return price == null || price.isEmpty() ? "--" : price;
    }

    /** A bought leg adds its price, a sold one takes it off; null when a price is missing. */
    private static BigDecimal combine(BigDecimal p1, boolean buy1, BigDecimal p2, boolean buy2) {
        if (p1 == null || p2 == null) {
            return null;
        }
        BigDecimal total = buy1 ? p1 : p1.negate();
        return buy2 ? total.add(p2) : total.subtract(p2);
    }

    private static BigDecimal number(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
