/*
 * Builds a horizontal bar of two labelled spinners, one for the open / close kind and one for the
 * order condition, and passes each pick on to a listener the page sets. The kinds are read from
 * TPParameters once, in the constructor. Each code from getTradeTypeCodes becomes a TradeType
 * whose index is its position in the list, so a spinner position leads straight back to its
 * TradeType. The condition spinner lists FOOrderExecutor.Condition in declaration order.
 * selectTradeType and selectOrderType let code move either spinner, and they ignore positions
 * outside its list.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralavia.R;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The futures speed order's choices over the ladder: the open / close kind (the trade server's
 * kinds, TPParameters) and the order condition (ROD, IOC, FOK).
 */
public class FuturesOrderPanel extends LinearLayout {

    /** A kind was picked. */
    public interface OnTradeTypeSelectListener {
        /**
         * type is tradeTypes.get(position), so its index always equals position.
         */
        void onTradeTypeSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.TradeType type);
    }

    /** A condition was picked (0 ROD, 1 IOC, 2 FOK). */
    public interface OnOrderTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    private final SpeedOrderHelper helper;
    private final Spinner tradeTypeSpinner;
    private final Spinner orderTypeSpinner;
    /**
     * Filled only in the constructor, in the spinner's order, so spinner positions index it
     * directly.
     */
    private final List<FOOrderExecutor.TradeType> tradeTypes = new ArrayList<FOOrderExecutor.TradeType>();
    private OnTradeTypeSelectListener tradeTypeListener;
    private OnOrderTypeSelectListener orderTypeListener;

    public FuturesOrderPanel(Context context, SpeedOrderHelper helper) {
        super(context);
        this.helper = helper;
        setOrientation(HORIZONTAL);
        TPParameters parameters = TPParameters.getInstance();
        Map<String, String> names = parameters.getTradeTypeMap();
        String[] codes = parameters.getTradeTypeCodes();
        for (int i = 0; i < codes.length; i++) {
            // A code with no entry in the map gets a null name, which the TradeType constructor
            // turns into an empty label.
            tradeTypes.add(new FOOrderExecutor.TradeType(codes[i], names.get(codes[i]), i));
        }
        addView(label(context, "倉別"));
        tradeTypeSpinner = new Spinner(context);
        // ArrayAdapter shows each item's toString, which for a TradeType is its label rather than
        // its code.
        tradeTypeSpinner.setAdapter(choices(context, tradeTypes));
        // Zero width with weight 1: the two spinners split the width left over after the labels
        // equally.
        addView(tradeTypeSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(label(context, "條件"));
        orderTypeSpinner = new Spinner(context);
        List<String> conditions = new ArrayList<String>();
        for (FOOrderExecutor.Condition c : FOOrderExecutor.Condition.values()) {
            // The spinner shows the enum constant's name, and the listener gets only the position,
            // which follows Condition.values() order.
            conditions.add(c.name());
        }
        orderTypeSpinner.setAdapter(choices(context, conditions));
        addView(orderTypeSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tradeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against tradeTypes before the lookup, so an out-of-range
                // report is dropped instead of throwing.
                if (tradeTypeListener != null && position >= 0 && position < tradeTypes.size()) {
                    tradeTypeListener.onTradeTypeSelected(parent, view, position, id, tradeTypes.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (orderTypeListener != null) {
                    orderTypeListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** A spinner's choices: the chosen one white on the dark panel, the drop-down list as before. */
    private static <T> ArrayAdapter<T> choices(Context context, List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, R.layout.watch_spinner_textview, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        return adapter;
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(8, 0, 8, 0);
        return view;
    }

    public void setOnTradeTypeSelectListener(OnTradeTypeSelectListener listener) {
        tradeTypeListener = listener;
    }

    public void setOnOrderTypeSelectListener(OnOrderTypeSelectListener listener) {
        orderTypeListener = listener;
    }

    /**
     * Positions outside the kinds list are ignored, and the current pick stays.
     */
    public void selectTradeType(int position) {
        if (position >= 0 && position < tradeTypes.size()) {
            tradeTypeSpinner.setSelection(position);
        }
    }

    public void selectOrderType(int position) {
        // Bounded by the spinner's own count, which is the number of Condition values.
        if (position >= 0 && position < orderTypeSpinner.getCount()) {
            orderTypeSpinner.setSelection(position);
        }
    }

    /** The helper the page formats its numbers with. */
    public SpeedOrderHelper getHelper() {
        // Only stored and handed out here; the panel formats nothing with it.
        return helper;
    }
}
