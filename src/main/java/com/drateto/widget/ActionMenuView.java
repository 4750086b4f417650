package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A stock's action menu as a dialog: the stock's title and the buttons 買進 and 賣出 (the first
 * and second optional actions, offered when enabled: a tradable stock), 個股 (detail), 加入自選
 * (favorite), 走勢 (trend) and 財務 (finance). StockActionMenu (or the page) sets the listeners;
 * a button without a listener is not shown. The buttons are laid out when the dialog is shown.
 */
public class ActionMenuView extends Dialog {

    /** The optional (trade) actions are offered. */
    public boolean enabled;

    protected final Activity activity;
    private String title;
    private float scale = 1f;
    private View.OnClickListener firstOptional;
    private View.OnClickListener secondOptional;
    private View.OnClickListener detail;
    private View.OnClickListener favorite;
    private View.OnClickListener trend;
    private View.OnClickListener finance;

    public ActionMenuView(Activity activity, String title, boolean enabled) {
        super(activity);
        this.activity = activity;
        this.title = title == null ? "" : title;
        this.enabled = enabled;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public String getTitle() {
        return title;
    }

    protected void setMenuTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /** Size factor of the menu (the screen's height in inches / 3); 1 is the normal size. */
    public void setScale(float scale) {
        this.scale = scale > 0 ? scale : 1f;
    }

    public void setFirstOptionalListener(View.OnClickListener l) {
        firstOptional = l;
    }

    public void setSecondOptionalListener(View.OnClickListener l) {
        secondOptional = l;
    }

    public void setOnDetailClickListener(View.OnClickListener l) {
        detail = l;
    }

    public void setOnFavoriteClickListener(View.OnClickListener l) {
        favorite = l;
    }

    public void setOnTrendClickListener(View.OnClickListener l) {
        trend = l;
    }

    public void setOnFinanceClickListener(View.OnClickListener l) {
        finance = l;
    }

    /** Lays the menu out with the buttons that have listeners and shows it. */
    @Override
    public void show() {
        setContentView(buildContent());
        super.show();
    }

    /** show() under the names the pages use. */
    public void display() {
        show();
    }

    public void showDialog() {
        show();
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density * scale);
        root.setPadding(pad, pad, pad, pad);
        TextView head = new TextView(activity);
        head.setText(title);
        head.setTextColor(Color.BLACK);
        head.setTextSize(18 * scale);
        head.setGravity(Gravity.CENTER);
        root.addView(head);
        if (enabled) {
            addButton(root, "買進", firstOptional);
            addButton(root, "賣出", secondOptional);
        }
        addButton(root, "個股", detail);
        addButton(root, "加入自選", favorite);
        addButton(root, "走勢", trend);
        addButton(root, "財務", finance);
        return root;
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        Button b = new Button(activity);
        b.setText(text);
        b.setTextSize(16 * scale);
        b.setOnClickListener(listener);
        root.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
