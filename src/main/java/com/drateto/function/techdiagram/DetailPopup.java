/*
 * Builds an indicator's detail panel and turns its taps into page commands. createContent lays out
 * one label-and-number row per entry of params, using the indicator layer's own parameter names,
 * and then a row of buttons. The confirm and default buttons go through saveParams and the sub
 * chart buttons go through send. Each of these paths closes the panel before it calls
 * listener.onChartCommand(command, action). ChartPopup builds the panel only once, so its rows and
 * inputs stay in place for the life of this object.
 */
package com.drateto.function.techdiagram;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.layer.ChartLayer;
import com.drateto.finance.chart.layer.IndicatorData;

/**
 * The detail of a chart's indicator: its parameters to edit (saved per frequency with the
 * config), and for a sub chart the buttons that enlarge, hide or restore it. The page gets command
 * with 0 after parameters were saved, 1 to enlarge, 2 to hide and 3 to restore the sub chart.
 */
public class DetailPopup extends ChartPopup {

    private final ChartView.OnChartEventListener listener;
    private final int command;
    /**
     * 0 leaves out the sub chart buttons; any other value decides which of them appear.
     */
    private final int subState;
    private final ChartConfig.Entry entry;
    private final ChartConfig config;
    private final String key;
    private final String suffix;
    /**
     * The current parameter values, one input row each; null or empty gives a panel with no rows
     * and no confirm or default buttons.
     */
    private final int[] params;
    /**
     * Starts empty rather than null so the button step of createContent can test its length when
     * there are no params; createContent replaces it with one input per param.
     */
    private EditText[] inputs = new EditText[0];

    public DetailPopup(Activity activity, ChartView.OnChartEventListener listener, int command, int subState,
                       ChartConfig.Entry entry, ChartConfig config, String key, String suffix, int[] params) {
        super(activity);
        this.listener = listener;
        this.command = command;
        this.subState = subState;
        this.entry = entry;
        this.config = config;
        this.key = key;
        this.suffix = suffix;
        this.params = params;
    }

    /** Saves the entered parameters (a field left empty or not positive keeps its default). */
    public void saveParams(int[] values) {
        // With no key nothing is stored, but the panel still closes and the page still gets action
        // 0.
        if (key != null && key.length() > 0) {
            config.saveIndicatorParams(key, suffix, values);
        }
        // The panel closes before the listener runs, so the page handles the command with the
        // panel already removed.
        dismiss();
        if (listener != null) {
            listener.onChartCommand(command, 0);
        }
    }

    /**
     * Shared by the sub chart buttons: it closes the panel, then passes action 1, 2 or 3 with
     * command.
     */
    private void send(int action) {
        dismiss();
        if (listener != null) {
            listener.onChartCommand(command, action);
        }
    }

    private String[] paramNames() {
        // Builds a layer of the entry's type only to read its parameter names; an unknown type or
        // a layer without indicator data gives no names, and the rows fall back to P labels.
        ChartLayer layer = LayerFactory.create(entry.layerType);
        IndicatorData d = layer == null ? null : layer.getIndicatorData();
        return d == null ? new String[0] : d.getParamNames();
    }

    @Override
    protected View createContent() {
        LinearLayout root = panel(entry.name);
        if (params != null && params.length > 0) {
            String[] names = paramNames();
            inputs = new EditText[params.length];
            for (int i = 0; i < params.length; i++) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Rows past the known names are labelled by position: with three params and two
                // names, the third row reads P3.
                TextView name = text(i < names.length ? names[i] : "P" + (i + 1), 15, Color.WHITE);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                EditText input = new EditText(activity);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText(String.valueOf(params[i]));
                input.setTextColor(Color.WHITE);
                inputs[i] = input;
                row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                root.addView(row);
            }
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (inputs.length > 0) {
            buttons.addView(button("確定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each input is parsed after trimming; empty or unparsable text becomes 0, so
                    // values always has one entry per row.
                    int[] values = new int[inputs.length];
                    for (int i = 0; i < inputs.length; i++) {
                        try {
                            values[i] = Integer.parseInt(inputs[i].getText().toString().trim());
                        } catch (NumberFormatException e) {
                            values[i] = 0;
                        }
                    }
                    saveParams(values);
                }
            }));
            buttons.addView(button("預設值", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null instead of values, handed to the config unchanged through
                    // saveParams.
                    saveParams(null);
                }
            }));
        }
        if (subState != 0) {
            // 3 shown enlarged, 2 shown, 1 hidden
            if (subState != 3) {
                // Each state leaves out the button for the action that leads back to it: enlarged
                // (3) has no 放大, hidden (1) has no 縮小, shown (2) has no 還原. With subState 2 the
                // row gets 放大 and 縮小.
                buttons.addView(button("放大", actionListener(1)));
            }
            if (subState != 1) {
                buttons.addView(button("縮小", actionListener(2)));
            }
            if (subState != 2) {
                buttons.addView(button("還原", actionListener(3)));
            }
        }
        // Cancel only closes the panel; the page gets no command.
        buttons.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        root.addView(buttons);
        return root;
    }

    /**
     * action is final so the anonymous listener can capture it.
     */
    private View.OnClickListener actionListener(final int action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(action);
            }
        };
    }

    private TextView button(String label, View.OnClickListener l) {
        TextView b = text(label, 15, Color.WHITE);
        b.setGravity(Gravity.CENTER);
        b.setBackgroundColor(0xFF505050);
        b.setOnClickListener(l);
        // Zero width with weight 1 makes the buttons share the row equally, however many there
        // are.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(2), dp(2), dp(2), dp(2));
        b.setLayoutParams(lp);
        return b;
    }
}
