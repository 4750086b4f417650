package com.drateto.variable.utility;

import android.os.Bundle;

import com.drateto.variable.object.STKItem;

/** Quote items under the names the watch list uses (StockItemUtil). */
public final class STKItemUtility {

    private STKItemUtility() {
    }

    /** The item needs pull-down refreshing on the lists (its level-2 quote is not pushed: GlobalConfig.requiresLevel2). */
    public static boolean isPullDownItem(STKItem item) {
        return com.drateto.variable.object.GlobalConfig.requiresLevel2(item);
    }

    /** Copies every field of src into dst. */
    public static void copy(STKItem dst, STKItem src) {
        StockItemUtil.copy(dst, src, true);
    }

    /** Merges the fields update carries into target (flash marks only when mark). */
    public static STKItem merge(STKItem target, STKItem update, Boolean mark) {
        if (Boolean.TRUE.equals(mark)) {
            return StockItemUtil.merge(target, update);
        }
        if (target != null && update != null) {
            target.mergeFrom(update);
        }
        return target;
    }

    /** Same as merge with marks. */
    public static STKItem update(STKItem target, STKItem update) {
        return StockItemUtil.merge(target, update);
    }

    /** The estimated price ("I_E3" of the item's extra fields), else price. */
    public static String getEstimateValue(Bundle extra, String price) {
        if (extra == null) {
            return price;
        }
        String estimate = extra.getString("I_E3");
        return estimate == null || estimate.length() == 0 ? price : estimate;
    }
}
