package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Properties;

/**
 * The criteria of the warrant filter, one row each: the criterion's title and the option chosen
 * for it. The criteria are the config's WARRANT_FILTER keys (titles in WARRANT_FILTER_Name), each
 * with its options in "<key>_Name". Index 0 of a criterion means "any": for SOS (issuer)
 * and SOT (industry) the page puts a catch-all entry before the config's options, the
 * other criteria list "any" as their first option.
 *
 * The chosen indexes give the warrant query (WarrantParameter, in this order): the issuer's code
 * (SOS_Code, the warrants' issuers), the issuer's name (WISSUER, when the config lists it), then
 * call / put, industry, days left, price range and leverage as option indexes.
 */
public class WarrantFilterAdapter extends BaseAdapter {

    /** The criteria of WarrantParameter, in its order. */
    public static final String[] DEFAULT_KEYS = {"SOS", "WISSUER", "WKIND", "SOT", "WDAYS", "WPRICE", "WLEVER"};

    private final Context context;
    private final Properties config;
    private final String[] keys;
    private final String[] titles;
    private final int[] selected;

    public WarrantFilterAdapter(Context context, Properties config) {
        this.context = context;
        this.config = config;
        String keyList = config.getProperty("WARRANT_FILTER");
        this.keys = keyList == null || keyList.trim().isEmpty() ? DEFAULT_KEYS : keyList.split(",");
        String nameList = config.getProperty("WARRANT_FILTER_Name");
        String[] names = nameList == null ? new String[0] : nameList.split(",");
        this.titles = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            titles[i] = i < names.length ? names[i] : keys[i];
        }
        this.selected = new int[keys.length];
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The config key of a criterion (its options are "<key>_Name"). */
    public Object getKey(int position) {
        return keys[position];
    }

    /** Same as getKey. */
    public Object getFilterKey(int position) {
        return getKey(position);
    }

    public void setSelectedIndex(int position, int index) {
        selected[position] = index;
        notifyDataSetChanged();
    }

    /** Same as setSelectedIndex. */
    public void setSelectedOption(int position, int index) {
        setSelectedIndex(position, index);
    }

    /** The chosen option index of every criterion (0: any). */
    public int[] getSelectedIndexes() {
        return selected.clone();
    }

    /** Same as getSelectedIndexes. */
    public int[] getSelectedOptions() {
        return getSelectedIndexes();
    }

    private String[] options(String key) {
        String v = config.getProperty(key + "_Name");
        return v == null ? new String[0] : v.split(",");
    }

    /** Whether the page puts a catch-all entry before the criterion's options. */
    private static boolean hasCatchAll(String key) {
        return "SOS".equals(key) || "SOT".equals(key);
    }

    /** The label of the option chosen for a criterion. */
    public String getSelectedLabel(int position) {
        String key = keys[position];
        int index = selected[position];
        String[] options = options(key);
        if (hasCatchAll(key)) {
            if (index == 0) {
                return "SOS".equals(key) ? "不限" : "全部產業";
            }
            index--;
        }
        return index >= 0 && index < options.length ? options[index] : "不限";
    }

    private int indexOf(String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private int selectedOf(String key) {
        int i = indexOf(key);
        return i < 0 ? 0 : selected[i];
    }

    /** The chosen issuer's code (SOS_Code, sent as the query's securities), "" for any. */
    public String getUnderlying() {
        int index = selectedOf("SOS");
        String codes = config.getProperty("SOS_Code");
        String[] list = codes == null ? new String[0] : codes.split(",");
        return index > 0 && index - 1 < list.length ? list[index - 1] : "";
    }

    /** The chosen issuer's name, "" for any. */
    public String getIssuer() {
        int index = selectedOf("WISSUER");
        String[] list = options("WISSUER");
        return index > 0 && index < list.length ? list[index] : "";
    }

    /** 0 any, 1 call, 2 put. */
    public int getCallPut() {
        return selectedOf("WKIND");
    }

    /** 0 every industry, else 1 + the index in SOT_Name. */
    public int getIndustry() {
        return selectedOf("SOT");
    }

    /** 0 any, else the index of the days-left range in WDAYS_Name. */
    public int getDuration() {
        return selectedOf("WDAYS");
    }

    /** 0 any, else the index of the price range in WPRICE_Name. */
    public int getPriceRange() {
        return selectedOf("WPRICE");
    }

    /** 0 any, else the index of the leverage range in WLEVER_Name. */
    public int getLeverage() {
        return selectedOf("WLEVER");
    }

    public String getFirstCriterion() {
        return getUnderlying();
    }

    public String getSecondCriterion() {
        return getIssuer();
    }

    public int getThirdCriterion() {
        return getCallPut();
    }

    public int getFourthCriterion() {
        return getIndustry();
    }

    public int getFifthCriterion() {
        return getDuration();
    }

    public int getSixthCriterion() {
        return getPriceRange();
    }

    public int getSeventhCriterion() {
        return getLeverage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView title;
        TextView value;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
            row = (LinearLayout) convertView;
            title = (TextView) row.getChildAt(0);
            value = (TextView) row.getChildAt(1);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            int pad = (int) (10 * density);
            row.setPadding(pad, 0, pad, 0);
            title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            value = new TextView(context);
            value.setTextColor(0xFF1565C0);
            value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            value.setGravity(Gravity.RIGHT);
            row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        title.setText(titles[position]);
        value.setText(getSelectedLabel(position));
        row.setContentDescription(titles[position]);
        return row;
    }
}
