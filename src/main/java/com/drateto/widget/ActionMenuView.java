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
 * A stock's action menu in a dialog: the stock's title and the buttons 個股 (detail), 加入自選
 * (favorite), 走勢 (trend), 財務 (finance), and, when enabled (a tradable stock), 買進 and 賣出
 * (the first and second optional actions). StockActionMenu wires the buttons; a button without a
 * listener is not shown.
 */
public class ActionMenuView {

    /** The optional (trade) actions are offered. */
    public final boolean enabled;

    protected final Activity activity;
    private final String title;
    private Dialog dialog;
    private float scale = 1f;
    private View.OnClickListener firstOptional;
    private View.OnClickListener secondOptional;
    private View.OnClickListener detail;
    private View.OnClickListener favorite;
    private View.OnClickListener trend;
    private View.OnClickListener finance;

    public ActionMenuView(Activity activity, String title, boolean enabled) {
        this.activity = activity;
        this.title = title == null ? "" : title;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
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

    /** Shows the menu with the buttons that have listeners. */
    public void display() {
        dismiss();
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
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** display() under the names the pages use. */
    public void show() {
        display();
    }

    public void showDialog() {
        display();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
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
