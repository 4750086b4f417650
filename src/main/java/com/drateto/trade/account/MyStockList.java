package com.drateto.trade.account;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.DatabaseUtil;
import com.drateto.variable.object.trade.StockList;
import com.drateto.variable.object.trade.StockListListener;

/**
 * The user's own stock list kept with the trade side, stored in the app's key-value database as
 * comma-separated codes. The listener hears each time the list has been (re)loaded or changed.
 */
public class MyStockList implements StockList {

    static final String KEY = "MY_STOCK_LIST";

    private final Context context;
    private final StockListListener listener;
    private String[] stocks = new String[0];

    public MyStockList(Context context, StockListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void refresh() {
        String stored = DatabaseUtil.getStringValue(context, KEY);
        stocks = TextUtils.isEmpty(stored) ? new String[0] : stored.split(",");
        listener.onDataLoaded();
    }

    @Override
    public String[] getStocks() {
        return stocks.clone();
    }

    @Override
    public void setStocks(String[] codes) {
        stocks = codes == null ? new String[0] : codes.clone();
        DatabaseUtil.saveValue(context, KEY, TextUtils.join(",", stocks));
        listener.onDataLoaded();
    }
}
