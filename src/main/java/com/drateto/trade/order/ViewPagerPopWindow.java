package com.drateto.trade.order;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The product picker of the futures / option order pages: a popup under the product field that
 * lists the products of the config's product list (03_Name / 03_Code for futures, past its entry 0,
 * 04_Name / 04_Code for options); a tap reports the product's code and closes the popup.
 */
public class ViewPagerPopWindow {

    public enum StockType {
        Future, Option
    }

    /** Told the code of the product picked (futures page). */
    public interface OnProductSelectListener {
        void onSelected(String code);
    }

    /** Told the code of the product picked (option page). */
    public interface OnItemSelectListener {
        void onItemSelect(String item);
    }

    /** Told the code of the product picked (the option page of order style 2). */
    public interface OnCodeSelectListener {
        void onCodeSelected(String code);
    }

    /** Told the code of the product picked (the futures page of order style 2). */
    public interface OnSelectListener {
        void onSelect(String code);
    }

    private OnSelectListener selectListener;

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    private OnCodeSelectListener codeListener;

    public void setOnCodeSelectListener(OnCodeSelectListener listener) {
        codeListener = listener;
    }

    private final Activity activity;
    private final StockType type;
    private final Properties config;
    private final String[] names;
    private final String[] codes;
    private OnProductSelectListener productListener;
    private OnItemSelectListener itemListener;
    private PopupWindow window;

    public ViewPagerPopWindow(Activity activity, StockType type) {
        this.activity = activity;
        this.type = type;
        this.config = PropertyLoader.getConfig(activity);
        String prefix = type == StockType.Option ? "04_" : "03_";
        names = split(config.getProperty(prefix + "Name"));
        codes = split(config.getProperty(prefix + "Code"));
    }

    private static String[] split(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.split(",");
    }

    public void setOnProductSelectListener(OnProductSelectListener listener) {
        productListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemListener = listener;
    }

    public StockType getType() {
        return type;
    }

    /**
     * The product codes of a group of the config ("03_ETF_Code" for the futures' "ETF" group),
     * empty when the config has none.
     */
    public List<String> getCodes(String group) {
        String prefix = type == StockType.Option ? "04_" : "03_";
        return new ArrayList<String>(Arrays.asList(split(config.getProperty(prefix + group + "_Code"))));
    }

    /** getCodes under the name the futures page of order style 2 uses (the code prefixes of a group, e.g. "ETF"). */
    public List<String> getPrefixes(String group) {
        return getCodes(group);
    }

    /** Shows the products under anchor. */
    public void show(View anchor) {
        int count = Math.min(names.length, codes.length);
        // the futures list's entry 0 is no product (the futures order pages skip it)
        final int first = type == StockType.Future ? 1 : 0;
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.DKGRAY);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.copyOfRange(names, first, count)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                String code = codes[first + position];
                if (productListener != null) {
                    productListener.onSelected(code);
                }
                if (codeListener != null) {
                    codeListener.onCodeSelected(code);
                }
                if (selectListener != null) {
                    selectListener.onSelect(code);
                }
                if (itemListener != null) {
                    itemListener.onItemSelect(code);
                }
            }
        });
        window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
