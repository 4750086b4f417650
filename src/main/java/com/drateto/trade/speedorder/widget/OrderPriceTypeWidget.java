package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drateto.trade.speedorder.helper.SpeedOrderHelper;

/**
 * The overseas futures speed order's choices over the ladder: the order kind (limit, market,
 * stop-limit, stop-market) and the option box (day trade) that goes with the order.
 */
public class OrderPriceTypeWidget extends LinearLayout {

    /** A kind was picked; the adapter's item at position is its label. */
    public interface OnPriceTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    public static final String[] CATEGORIES = {"限價", "市價", "停損限價", "停損市價"};

    private final SpeedOrderHelper helper;
    private final Spinner spinner;
    private final CheckBox optionBox;
    private OnPriceTypeSelectListener listener;

    public OrderPriceTypeWidget(Context context, SpeedOrderHelper helper) {
        super(context);
        this.helper = helper;
        setOrientation(HORIZONTAL);
        spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, CATEGORIES));
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        optionBox = new CheckBox(context);
        optionBox.setText("當沖");
        optionBox.setTextColor(0xFFFFFFFF);
        addView(optionBox);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOrderPriceTypeSelectListener(OnPriceTypeSelectListener listener) {
        this.listener = listener;
    }

    /** Whether the option box is checked. */
    public boolean isOptionChecked() {
        return optionBox.isChecked();
    }

    public SpeedOrderHelper getHelper() {
        return helper;
    }
}
