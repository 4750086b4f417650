/*
 * Builds a scrollable table with one row per entry of LABELS, a gray label on the left and a value
 * on the right, then fills the values from one STKItem. The item comes from the arguments in
 * onCreate, and later from onItemSelected2 and onItemPushed, which store it in shown and redraw.
 * show turns the item into texts through values, with "--" for anything missing, and colours the
 * first three values by the direction PanelItems.changeColor reads from the item.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

/**
 * Top-left panel of the TV complex page: the quote of the shown item as label / value rows (deal,
 * change, percent, open, high, low, reference, volume). Arguments: "stkItem" the item list and
 * "currentPosition" the shown item; the complex page hands later details and pushes to it.
 */
public class TopLeftPanelFragment extends BaseFragment {

    /**
     * The order matters: values builds its raw array in this same order, and show colours the
     * first three rows by direction.
     */
    static final String[] LABELS = {"成交", "漲跌", "幅度", "開盤", "最高", "最低", "昨收", "總量"};

    /**
     * Null until onCreateView runs; show returns early while it is null, so an update arriving
     * before the view exists only changes shown.
     */
    private TextView[] valueViews;
    /**
     * Holds the latest item, so onDataLoaded and a rebuilt view show it again.
     */
    private STKItem shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list or an out-of-range position gives null, which shows "--" in every row.
        shown = PanelItems.currentItem(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout table = new LinearLayout(activity);
        table.setOrientation(LinearLayout.VERTICAL);
        table.setBackgroundColor(0xFF202020);
        int rowHeight = ViewUtil.dpToPx(activity, 24);
        valueViews = new TextView[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(activity);
            label.setText(LABELS[i]);
            label.setTextColor(Color.LTGRAY);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            // Label and value both have width 0 and weight 1, so they split the row's width
            // equally.
            row.addView(label, new LinearLayout.LayoutParams(0, rowHeight, 1f));
            TextView value = new TextView(activity);
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
            value.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            // The label doubles as the value's content description, so accessibility services can
            // tell which value is read out.
            value.setContentDescription(LABELS[i]);
            row.addView(value, new LinearLayout.LayoutParams(0, rowHeight, 1f));
            valueViews[i] = value;
            table.addView(row);
        }
        scroll.addView(table);
        // Called after the rows exist, since show does nothing while valueViews is null.
        show(shown);
        return scroll;
    }

    @Override
    public void onItemSelected2(STKItem item) {
        super.onItemSelected2(item);
        shown = item;
        show(item);
    }

    @Override
    public void onItemPushed(STKItem current, STKItem pushed) {
        super.onItemPushed(current, pushed);
        // Only current is shown; the pushed argument is not read here.
        shown = current;
        show(current);
    }

    @Override
    public void onDataLoaded() {
        show(shown);
    }

    /** The text shown for each label, "--" where the item has no value. */
    static String[] values(STKItem item) {
        String[] v = new String[LABELS.length];
        if (item == null) {
            java.util.Arrays.fill(v, "--");
            return v;
        }
        // Only the percent gets a suffix: range "1.25" becomes "1.25%", while a null or empty
        // range stays null and is shown as "--".
        String[] raw = {item.deal, item.updnPrice, item.range == null || item.range.length() == 0 ? null : item.range + "%", item.open,
                item.high, item.low, item.yClose, item.volume};
        for (int i = 0; i < raw.length; i++) {
            v[i] = raw[i] == null || raw[i].length() == 0 ? "--" : raw[i];
        }
        return v;
    }

    private void show(STKItem item) {
        if (valueViews == null) {
            return;
        }
        String[] v = values(item);
        int color = PanelItems.changeColor(item);
        for (int i = 0; i < valueViews.length; i++) {
            valueViews[i].setText(v[i]);
            // Deal, change and percent take the direction colour; the other five rows stay white.
            valueViews[i].setTextColor(i < 3 ? color : Color.WHITE);
        }
    }

    /** The item list and position a panel is opened with. */
    static final class PanelItems {

        private PanelItems() {
        }

        @SuppressWarnings("unchecked")
        static STKItem currentItem(Bundle args) {
            if (args == null) {
                return null;
            }
            Object list = args.getSerializable("stkItem");
            int position = args.getInt("currentPosition", 0);
            // The list must be an ArrayList and the position must lie within 0..size-1; e.g. a
            // list of 3 with position 3 gives null.
            if (list instanceof ArrayList && position >= 0 && position < ((ArrayList<STKItem>) list).size()) {
                return ((ArrayList<STKItem>) list).get(position);
            }
            return null;
        }

        /** Red up, green down, white unchanged or unknown. */
        static int changeColor(STKItem item) {
            if (item == null || item.updnPrice == null) {
                return Color.WHITE;
            }
            // The sign is tested before the flag, and the up test runs first: "+0.5" with flag "D"
            // is red, and "-0.5" with flag "U" is also red.
            if (item.updnPrice.startsWith("+") || "U".equals(item.upDnFlag)) {
                return 0xFFFF3B30;
            }
            if (item.updnPrice.startsWith("-") || "D".equals(item.upDnFlag)) {
                return 0xFF34C759;
            }
            return Color.WHITE;
        }
    }
}
