package com.drateto.trade.speedorder.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The speed order settings (閃電下單匣設定), kept in the app's preferences: the default volume per
 * market, the confirm windows before an order and before a cancel, and the quotation display
 * modes. Loaded when created; save() writes what the fields and putInt hold.
 */
public class SpeedOrderPreference {

    public static final String PREFERENCE_NAME = "SpeedOrderPreference";

    public static final String KEY_STOCK_VOLUME = "StockOrderSingleTap";
    public static final String KEY_FUTURES_VOLUME = "FuturesOrderSingleTap";
    public static final String KEY_OPTIONS_VOLUME = "OptionsOrderSingleTap";
    public static final String KEY_OVERSEAS_VOLUME = "OverseasOrderSingleTap";
    public static final String KEY_TRANSACTION_CONFIRM = "TransactionConfirmWindow";
    public static final String KEY_CANCEL_CONFIRM = "CancelOrderConfirmWindow";
    public static final String KEY_QUOTATION_DISPLAY = "QuoteSectionDisplayMode";
    public static final String KEY_BOTTOM_DISPLAY = "BottomSectionQuoteDisplayMode";

    private final SharedPreferences store;

    public int stockVolume;
    public int futuresVolume;
    public int optionsVolume;
    public int overseasVolume;
    public boolean transactionConfirm;
    public boolean cancelOrderConfirm;
    public PriceQuotationDisplayMode quotationDisplayMode;
    public BottomQuotationDisplayMode bottomDisplayMode;

    public SpeedOrderPreference(Context context) {
        store = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        load();
    }

    /** Reads the stored settings; an order volume not set yet is 1, confirm windows are on. */
    public void load() {
        stockVolume = store.getInt(KEY_STOCK_VOLUME, 1);
        futuresVolume = store.getInt(KEY_FUTURES_VOLUME, 1);
        optionsVolume = store.getInt(KEY_OPTIONS_VOLUME, 1);
        overseasVolume = store.getInt(KEY_OVERSEAS_VOLUME, 1);
        transactionConfirm = store.getBoolean(KEY_TRANSACTION_CONFIRM, true);
        cancelOrderConfirm = store.getBoolean(KEY_CANCEL_CONFIRM, true);
        quotationDisplayMode = PriceQuotationDisplayMode.fromIndex(store.getInt(KEY_QUOTATION_DISPLAY, 0));
        bottomDisplayMode = BottomQuotationDisplayMode.fromIndex(store.getInt(KEY_BOTTOM_DISPLAY, 0));
    }

    /**
     * The volume typed in a field: a whole positive number, or fail for empty text, other text or a
     * number below 1.
     */
    public int parseVolume(String text, int fail) {
        if (text == null) {
            return fail;
        }
        try {
            int volume = Integer.parseInt(text.trim());
            return volume > 0 ? volume : fail;
        } catch (NumberFormatException e) {
            return fail;
        }
    }

    /** Sets one of the int settings by its key. */
    public void putInt(String key, int value) {
        if (KEY_STOCK_VOLUME.equals(key)) {
            stockVolume = value;
        } else if (KEY_FUTURES_VOLUME.equals(key)) {
            futuresVolume = value;
        } else if (KEY_OPTIONS_VOLUME.equals(key)) {
            optionsVolume = value;
        } else if (KEY_OVERSEAS_VOLUME.equals(key)) {
            overseasVolume = value;
        } else {
            if (KEY_QUOTATION_DISPLAY.equals(key)) {
                quotationDisplayMode = PriceQuotationDisplayMode.fromIndex(value);
            } else if (KEY_BOTTOM_DISPLAY.equals(key)) {
                bottomDisplayMode = BottomQuotationDisplayMode.fromIndex(value);
            }
            store.edit().putInt(key, value).apply();
        }
    }

    /** The default volume of a market. */
    public int getVolume(com.drateto.variable.object.trade.SpeedOrderMarket market) {
        switch (market) {
            case TW_FUTURES:
                return futuresVolume;
            case TW_OPTIONS:
                return optionsVolume;
            case OVERSEAS_FUTURES:
                return overseasVolume;
            default:
                return stockVolume;
        }
    }

    /** Writes every setting. */
    public void save() {
        store.edit()
                .putInt(KEY_STOCK_VOLUME, stockVolume)
                .putInt(KEY_FUTURES_VOLUME, futuresVolume)
                .putInt(KEY_OPTIONS_VOLUME, optionsVolume)
                .putInt(KEY_OVERSEAS_VOLUME, overseasVolume)
                .putBoolean(KEY_TRANSACTION_CONFIRM, transactionConfirm)
                .putBoolean(KEY_CANCEL_CONFIRM, cancelOrderConfirm)
                .putInt(KEY_QUOTATION_DISPLAY, quotationDisplayMode.getIndex())
                .putInt(KEY_BOTTOM_DISPLAY, bottomDisplayMode.getIndex())
                .commit();
    }
}
