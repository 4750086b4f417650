package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;

import java.util.Properties;

import com.drateto.variable.object.STKItem;

/**
 * Operations on quoted items.
 */
public final class StockItemUtil {

    private StockItemUtil() {
    }

    /**
     * Copies into target every field that update carries (a detail answer or a push holds only
     * some fields); the fields update lacks keep target's values. Returns target.
     */
    public static STKItem merge(STKItem target, STKItem update) {
        if (target != null && update != null && update.code != null && update.code.endsWith(".OD")
                && target.code != null && !target.code.endsWith(".OD")
                && update.code.substring(0, update.code.length() - 3).equals(target.code)) {
            // the odd-lot quote of the item (code + ".OD") goes into its odd-lot fields
            mergeOddLot(target, update);
            return target;
        }
        if (target != null && update != null) {
            // The price and change a push brings are noted for the lists to flash.
            if (update.deal != null && !update.deal.equals(target.deal)) {
                target.changedFields.put("DEAL", update.deal);
            }
            if (update.range != null && !update.range.equals(target.range)) {
                target.changedFields.put("RANGE", update.range);
            }
            target.mergeFrom(update);
        }
        return target;
    }

    /**
     * The odd-lot quote of an item (the answer or push of code + ".OD") into the item's odd-lot
     * fields; the item's own (board lot) quote stays as it is.
     */
    public static void mergeOddLot(STKItem target, STKItem odd) {
        if (odd.deal != null) {
            target.oddDeal = odd.deal;
            target.oddLotDeal = odd.deal;
        }
        if (odd.open != null) {
            target.oddOpen = odd.open;
        }
        if (odd.high != null) {
            target.oddHigh = odd.high;
        }
        if (odd.low != null) {
            target.oddLow = odd.low;
        }
        if (odd.volume != null) {
            target.oddVolume = odd.volume;
        }
        if (odd.singleVolume != null) {
            target.oddSingleVolume = odd.singleVolume;
        }
        if (odd.updnPrice != null) {
            target.oddUpdn = odd.updnPrice;
            target.oddRange = odd.range;
        }
        if (odd.averagePrice != null) {
            target.oddAverage = odd.averagePrice;
        }
        if (odd.insideVolume != null) {
            target.oddInside = odd.insideVolume;
            target.oddOutside = odd.outsideVolume;
        }
        if (odd.flap != null) {
            target.oddFlap = odd.flap;
        }
        if (odd.bestBuyPrices != null) {
            target.oddBestBuyPrices = odd.bestBuyPrices;
        }
        if (odd.bestBuyVolumes != null) {
            target.oddBestBuyVolumes = odd.bestBuyVolumes;
        }
        if (odd.bestSellPrices != null) {
            target.oddBestSellPrices = odd.bestSellPrices;
        }
        if (odd.bestSellVolumes != null) {
            target.oddBestSellVolumes = odd.bestSellVolumes;
        }
        if (odd.oddLotTickList != null) {
            target.oddLotTickList = odd.oddLotTickList;
        }
        if (odd.hour != null) {
            target.oddLotHour = odd.hour;
            target.oddLotMinute = odd.minute;
            target.oddLotSecond = odd.second;
        }
    }

    /** Same as merge. */
    /**
     * A value sent as an integer scaled by the item's "I_E3" extra (its number of implied decimal
     * places), as a decimal number: "12345" with I_E3 "2" is "123.45". Without the extra the
     * value comes back as it is.
     */
    public static String convertValue(android.os.Bundle extras, String value) {
        if (value == null) {
            return "";
        }
        String v = value.trim();
        String e = extras == null ? null : extras.getString("I_E3");
        if (e == null || e.trim().length() == 0 || v.length() == 0) {
            return v;
        }
        try {
            int places = Integer.parseInt(e.trim());
            return new java.math.BigDecimal(v).movePointLeft(places).toPlainString();
        } catch (NumberFormatException ex) {
            return v;
        }
    }

    public static STKItem mergeItem(STKItem target, STKItem update) {
        return merge(target, update);
    }

    /**
     * Completes an item as the lists show it: the change, percent and up/down flag are worked out
     * from its price and reference price when it carries both. Returns the item.
     */
    public static STKItem format(STKItem item) {
        if (item != null && item.deal != null && item.yClose != null) {
            com.drateto.telegram.parser.ParserTelegram.fillChange(item);
            item.upDownPrice = item.updnPrice;
            item.updnFlag = item.upDnFlag;
        }
        return item;
    }

    /** Same as format. */
    public static STKItem formatItem(STKItem item) {
        return format(item);
    }

    // ---------------------------------------------------------------- list column settings

    /**
     * Settings key of a column slot: slot 0 the shown columns of the full (multiple) list, 1 of
     * the simple one, 2 and 3 their hidden columns. The value is a comma list of indexes into
     * FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT.
     */
    public static String columnSettingKey(int slot) {
        String account = GlobalConfig.account == null ? "" : GlobalConfig.account;
        String mode = slot % 2 == 0 ? "_ColumnSetting_MutipleMode" : "_ColumnSetting_EasyMode";
        return account + mode + (slot >= 2 ? "_Hide" : "");
    }

    /** Same as saveColumnSetting. */
    public static void setColumns(Context context, int slot, String indexes) {
        saveColumnSetting(context, slot, indexes);
    }

    /** Saves a slot's columns, given as the comma list of their indexes (";" also separates). */
    public static void saveColumnSetting(Context context, int slot, String indexes) {
        PreferenceStore.putString(context, columnSettingKey(slot), indexes == null ? "" : indexes.replace(';', ','));
    }

    /**
     * The column codes of a slot in display order: the saved indexes looked up in
     * FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT, or the slot's default
     * (FINANCE_LIST_MANAGER_DEFAULT_COLUMN, _SIMPLE for slot 1; for slots 2 and 3 the sort's
     * columns that slot 0 or 1 does not show) when nothing usable is saved.
     */
    public static String[] getColumnNames(Context context, int slot) {
        Properties text = PropertyLoader.loadMessages(context);
        String[] sort = text.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        String saved = PreferenceStore.getString(context, columnSettingKey(slot));
        if (saved != null && saved.trim().length() > 0) {
            String[] parts = saved.replace(';', ',').split(",");
            String[] names = new String[parts.length];
            boolean valid = true;
            for (int i = 0; i < parts.length && valid; i++) {
                try {
                    int index = Integer.parseInt(parts[i].trim());
                    if (index >= 0 && index < sort.length) {
                        names[i] = sort[index];
                    } else {
                        valid = false;
                    }
                } catch (NumberFormatException e) {
                    valid = false;
                }
            }
            if (valid) {
                return names;
            }
        }
        if (slot >= 2) {
            java.util.List<String> shown = java.util.Arrays.asList(getColumnNames(context, slot - 2));
            java.util.List<String> hidden = new java.util.ArrayList<>();
            for (String name : sort) {
                if (!shown.contains(name)) {
                    hidden.add(name);
                }
            }
            return hidden.toArray(new String[0]);
        }
        String key = slot == 0 ? "FINANCE_LIST_MANAGER_DEFAULT_COLUMN" : "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE";
        return text.getProperty(key, "").split(",");
    }

    /** Same as getColumnNames. */
    public static String[] loadColumnSetting(Context context, int slot) {
        return getColumnNames(context, slot);
    }

    /**
     * The field of an item under a column key of the option and warrant tables and the lists: DATE,
     * YCLOSE, OPEN, LOW, HI, VOLUME, SELL, BUY, RANGE, UPDN_PRICE, DEAL, NAME, CODE, STARTDAY (the
     * single volume), AMOUNT, TIME, CB_VOLUME / CS_VOLUME (best bid / ask volume), UP_PRICE /
     * DOWN_PRICE (the limits); any other key is read
     * from the item's extra fields (I_key). Null when the item lacks the field.
     */
    public static String getValue(STKItem item, String key) {
        if (item == null || key == null) {
            return null;
        }
        switch (key) {
            case "CODE":
                return item.code;
            case "NAME":
                return item.name;
            case "DATE":
                return item.date;
            case "YCLOSE":
                return item.yClose;
            case "OPEN":
                return item.open;
            case "LOW":
                return item.low;
            case "HI":
            case "HIGH":
                return item.high;
            case "VOLUME":
            case "VOL":
                return item.volume;
            case "SELL":
                return item.sell;
            case "BUY":
                return item.buy;
            case "RANGE":
                return item.range;
            case "UPDN_PRICE":
            case "UPDN":
                return item.updnPrice;
            case "DEAL":
                return item.deal;
            case "STARTDAY":
            case "SINGLE_VOLUME":
                return item.singleVolume;
            case "AMOUNT":
                return item.amount;
            case "TIME":
                return item.time;
            case "CB_VOLUME":
                return item.buyVolume;
            case "CS_VOLUME":
                return item.sellVolume;
            case "UP_PRICE":
                return item.upPrice;
            case "DOWN_PRICE":
                return item.downPrice;
            default:
                return item.extras != null ? item.extras.getString("I_" + key) : null;
        }
    }

    /** Same as getValue. */
    public static String getColumnValue(STKItem item, String key) {
        return getValue(item, key);
    }

    /**
     * The odd-lot line of a tick list (a tick row, see TickData): the item's odd-lot deal with
     * its bid, ask and time; null when the item has no odd-lot deal.
     */
    public static String[] getOddLotSummary(Context context, STKItem item) {
        if (item == null || item.oddLotDeal == null || item.oddLotDeal.length() == 0) {
            return null;
        }
        String[] row = new String[8];
        java.util.Arrays.fill(row, "");
        row[com.drateto.variable.object.TickData.BUY] = item.buy == null ? "" : item.buy;
        row[com.drateto.variable.object.TickData.SELL] = item.sell == null ? "" : item.sell;
        row[com.drateto.variable.object.TickData.PRICE] = item.oddLotDeal;
        row[com.drateto.variable.object.TickData.TOTAL_VOLUME] = "0";
        row[com.drateto.variable.object.TickData.TIME] = item.time == null ? "" : item.time;
        return row;
    }

    /**
     * A price with the decimals of the item's price format ("2": "12.3" gives "12.30"); the price
     * as it is when the format is empty or either is not a number.
     */
    public static String formatPrice(String priceFormat, String price) {
        if (price == null || priceFormat == null || priceFormat.trim().isEmpty()) {
            return price;
        }
        try {
            int decimals = Integer.parseInt(priceFormat.trim());
            return new java.math.BigDecimal(price.trim()).setScale(Math.max(0, decimals), java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** Red when price is above reference, green below, white level (PriceFormatUtils.getPriceColor). */
    public static int getUpDownColor(String reference, String price) {
        return PriceFormatUtils.getPriceColor(reference, price);
    }

    /** A price sent scaled divided by the item's price scale ("100": "1234" gives "12.34"). */
    public static String scalePrice(String priceScale, String price) {
        if (price == null || priceScale == null || priceScale.trim().isEmpty()) {
            return price;
        }
        try {
            java.math.BigDecimal scale = new java.math.BigDecimal(priceScale.trim());
            if (scale.signum() == 0) {
                return price;
            }
            return new java.math.BigDecimal(price.trim()).divide(scale, 6, java.math.RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** An answer body as text (UTF-8); "" for none. */
    public static String asString(byte[] data) {
        return data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Same as asString. */
    public static String bytesToString(byte[] data) {
        return asString(data);
    }

    // ---------------------------------------------------------------- detail quote figures

    private static java.math.BigDecimal num(String v) {
        try {
            return v == null || v.trim().length() == 0 ? null : new java.math.BigDecimal(v.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Copies src into dst: with all, every public text field (missing ones become null);
     * otherwise only the fields src has.
     */
    /** merge under the screen detail's name: update's fields into target. */
    public static STKItem update(STKItem target, STKItem update) {
        return merge(target, update);
    }

    /** merge under the classic detail's name: update's fields into target. */
    public static STKItem mergeFrom(STKItem target, STKItem update) {
        return merge(target, update);
    }

    /** copy(dst, src) under the classic detail's name. */
    public static void copyFrom(STKItem dst, STKItem src) {
        copy(dst, src, true);
    }

    /** Copies every text field of src into dst, and the ticks its last push carried (copy with all). */
    public static void copy(STKItem dst, STKItem src) {
        copy(dst, src, true);
    }

    public static void copy(STKItem dst, STKItem src, boolean all) {
        if (dst == null || src == null) {
            return;
        }
        if (!all) {
            dst.mergeFrom(src);
            return;
        }
        try {
            for (java.lang.reflect.Field f : STKItem.class.getFields()) {
                if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.set(dst, f.get(src));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        dst.tickList = src.tickList;
        dst.oddLotTickList = src.oddLotTickList;
        dst.ticks = src.ticks;
        dst.oddTicks = src.oddTicks;
    }

    /**
     * The day's volume at the pace so far: volume / minutes traded * 270 (the TW session
     * 09:00-13:30), set as item.forecastVolume; the volume itself after the close or before a trade.
     */
    public static void calcForecastVolume(Context context, STKItem item) {
        java.math.BigDecimal volume = num(item.volume);
        if (volume == null) {
            item.forecastVolume = null;
            return;
        }
        int minutes = 270;
        try {
            int h = Integer.parseInt(item.hour);
            int m = Integer.parseInt(item.minute);
            minutes = Math.min(270, Math.max(1, (h - 9) * 60 + m));
        } catch (NumberFormatException e) {
            // no time: the whole session has passed
        }
        item.forecastVolume = volume.multiply(java.math.BigDecimal.valueOf(270))
                .divide(java.math.BigDecimal.valueOf(minutes), 0, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** Inside volume / bid orders, two places, into buyAverage (kept when either is missing). */
    public static void calcBuyAverage(STKItem item) {
        java.math.BigDecimal vol = num(item.insideVolume);
        java.math.BigDecimal cnt = num(item.buyCount);
        if (vol != null && cnt != null && cnt.signum() != 0) {
            item.buyAverage = vol.divide(cnt, 2, java.math.RoundingMode.HALF_UP).toPlainString();
        }
    }

    /** Outside volume / ask orders, two places, into sellAverage (kept when either is missing). */
    public static void calcSellAverage(STKItem item) {
        java.math.BigDecimal vol = num(item.outsideVolume);
        java.math.BigDecimal cnt = num(item.sellCount);
        if (vol != null && cnt != null && cnt.signum() != 0) {
            item.sellAverage = vol.divide(cnt, 2, java.math.RoundingMode.HALF_UP).toPlainString();
        }
    }

    /** The average traded price: amount / volume (in the item's units), kept when either is missing. */
    public static void calcAveragePrice(STKItem item) {
        java.math.BigDecimal amount = num(item.amount);
        java.math.BigDecimal volume = num(item.volume);
        if (amount == null || volume == null || volume.signum() == 0) {
            return;
        }
        java.math.BigDecimal unit = num(item.unit);
        java.math.BigDecimal shares = unit == null ? volume : volume.multiply(unit);
        item.averagePrice = amount.divide(shares, 2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Brings the fields the detail quote reads under its own names up to date after a merge:
     * errorInfo (ERROR), tradeDate (DATE), calCount (trades, CNT) and noEqValue (open interest).
     */
    public static void refreshItemData(Context context, STKItem item) {
        if (item == null) {
            return;
        }
        item.errorInfo = item.error;
        if (item.date != null) {
            item.tradeDate = item.date;
        }
        if (item.dealCount != null) {
            item.calCount = item.dealCount;
        }
        if (item.openInterest != null) {
            item.noEqValue = item.openInterest;
        }
    }

    /** Outside volume: the volume less the inside volume, when the item has both. */
    public static void calcOutsideVolume(STKItem item) {
        java.math.BigDecimal volume = num(item.volume);
        java.math.BigDecimal inside = num(item.insideVolume);
        if (volume != null && inside != null && volume.compareTo(inside) >= 0) {
            item.outsideVolume = volume.subtract(inside).toPlainString();
            item.outVolume = item.outsideVolume;
        }
    }

    /**
     * Volume per trade (the deal volume / the number of trades, two places) into averagePrice,
     * the field the detail quote's per-deal cell shows; kept when either is missing.
     */
    public static void calcDealAverage(STKItem item) {
        java.math.BigDecimal volume = num(item.dealVolume);
        java.math.BigDecimal count = num(item.dealCount);
        if (volume != null && count != null && count.signum() != 0) {
            item.averagePrice = volume.divide(count, 2, java.math.RoundingMode.HALF_UP).toPlainString();
        }
    }

    /** Same as asString. */
    public static String readString(byte[] data) {
        return asString(data);
    }

    /** Same as asString. */
    public static String decode(byte[] data) {
        return asString(data);
    }

    /** An answer's bytes as text (UTF-8); null gives "". */
    public static String getText(byte[] data) {
        return readString(data);
    }

    /** Same as getText. */
    public static String toText(byte[] data) {
        return readString(data);
    }

    /** Same as getText. */
    public static String readText(byte[] data) {
        return readString(data);
    }

    /** Same as merge: a queried or pushed quote merged into a list's row item. */
    public static STKItem mergeQuote(STKItem target, STKItem update) {
        return merge(target, update);
    }

    /** Same as getText. */
    public static String decodeData(byte[] data) {
        return readString(data);
    }

    /** Same as getText. */
    public static String convertToString(byte[] data) {
        return readString(data);
    }

    /** Same as merge (the name the real-time diagram uses). */
    public static STKItem mergeDetails(STKItem target, STKItem update) {
        return merge(target, update);
    }

    /** Same as merge (the name the odd-lot diagram uses). */
    public static STKItem updateItem(STKItem target, STKItem update) {
        return merge(target, update);
    }
    /** merge for the stock order page; the order fields follow the quote. */
    public static STKItem mergeForOrder(STKItem target, STKItem update) {
        STKItem merged = merge(target, update);
        if (merged != null) {
            merged.fillOrderFields();
        }
        return merged;
    }

    /** Same as getText. */
    public static String toContentString(byte[] data) {
        return readString(data);
    }

    /** Same as getText. */
    public static String decodeString(byte[] data) {
        return readString(data);
    }

    /** Same as copy(dst, src). */
    public static void copyItem(STKItem dst, STKItem src) {
        copy(dst, src);
    }

    /** Keeps the pushed deal in the item's extras (key "I_DEAL") for a scaled item; null extras are left. */
    public static void updateExtra(android.os.Bundle extras, String deal) {
        if (extras != null && deal != null) {
            extras.putString("I_DEAL", deal);
        }
    }

    /**
     * Brings a pushed item's texts into the form of a queried one before they are compared:
     * every text field without surrounding spaces, an empty one as null.
     */
    public static void normalize(STKItem item) {
        if (item == null) {
            return;
        }
        for (java.lang.reflect.Field f : STKItem.class.getFields()) {
            if (f.getType() != String.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                String v = (String) f.get(item);
                if (v != null) {
                    String t = v.trim();
                    f.set(item, t.length() == 0 ? null : t);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
