package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The actions on a product of a list (a warrant or its underlying): its name as the title, then
 * buy, sell, add to a custom list, quote detail, trend analysis and (when the diagnose feature is
 * on) finance analysis. Mode 0 is about the warrant itself, mode 1 about its underlying stock. A
 * button does nothing until its listener is set; the dialog closes when one is tapped.
 */
public class StockMenuDialog extends Dialog {

    private final LinearLayout content;
    private final TextView titleView;
    private final Button buyButton;
    private final Button sellButton;
    private final Button navigateButton;
    private final Button detailButton;
    private final Button trendButton;
    private final Button financeButton;
    private int mode;
    private String[] items = new String[0];

    public StockMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFF1A2125);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buyButton = addButton(context, "買進");
        sellButton = addButton(context, "賣出");
        navigateButton = addButton(context, "加入自選");
        detailButton = addButton(context, "個股報價");
        trendButton = addButton(context, "技術分析");
        financeButton = addButton(context, "財務分析");
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    private Button addButton(Context context, String text) {
        Button b = new Button(context);
        b.setText(text);
        b.setContentDescription(text);
        content.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return b;
    }

    /**
     * items: the warrant's code and name, then the underlying's code and name. Mode 1 titles the
     * menu with the underlying. showDiagnose shows the finance analysis action.
     */
    public void setContent(int mode, String[] items, boolean showDiagnose) {
        this.mode = mode;
        this.items = items == null ? new String[0] : items;
        String code = mode == 1 ? item(2) : item(0);
        String name = mode == 1 ? item(3) : item(1);
        titleView.setText(name.length() > 0 ? name + " " + code : code);
        financeButton.setVisibility(showDiagnose ? View.VISIBLE : View.GONE);
    }

    private String item(int i) {
        return i < items.length && items[i] != null ? items[i] : "";
    }

    public int getMode() {
        return mode;
    }

    /** The title line (name and code of the product the menu is about). */
    public CharSequence getTitleText() {
        return titleView.getText();
    }

    private void bind(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setBuyListener(View.OnClickListener listener) {
        bind(buyButton, listener);
    }

    public void setSellListener(View.OnClickListener listener) {
        bind(sellButton, listener);
    }

    public void setNavigateListener(View.OnClickListener listener) {
        bind(navigateButton, listener);
    }

    public void setStockDetailListener(View.OnClickListener listener) {
        bind(detailButton, listener);
    }

    public void setTrendAnalysisListener(View.OnClickListener listener) {
        bind(trendButton, listener);
    }

    public void setFinanceAnalysisListener(View.OnClickListener listener) {
        bind(financeButton, listener);
    }
}
