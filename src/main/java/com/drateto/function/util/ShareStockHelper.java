package com.drateto.function.util;

import android.app.Activity;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** Takes stocks the user names (StockPickerHelper) to hand on, e.g. to add them to a group. */
public final class ShareStockHelper {

    public interface Callback {
        void onSuccess(ArrayList<STKItem> items);

        /** The picking ended (found or not). */
        void onFinish();

        /** The codes are being looked up. */
        void onStart();
    }

    private ShareStockHelper() {
    }

    public static void request(Activity activity, final Callback callback) {
        StockPickerHelper.pickStocks(activity, new StockPickerHelper.StockPickListener() {
            @Override
            public void onPicked(ArrayList<STKItem> stockItems) {
                callback.onFinish();
                callback.onSuccess(stockItems);
            }

            @Override
            public void onCancelled() {
                callback.onFinish();
            }

            @Override
            public void onLoading() {
                callback.onStart();
            }
        });
    }
}
