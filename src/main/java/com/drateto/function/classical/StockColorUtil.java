/*
 * Picks a display colour for a stock item from its type code, status flags and signal code.
 */
package com.drateto.function.classical;

import android.graphics.Color;
import android.text.TextUtils;

import com.drateto.variable.object.STKItem;

/**
 * Utility class for retrieving stock information.
 **/
public class StockColorUtil extends ClassicalStockDetailFragment {

    /**
     * Checks run in this order: type "05" gives cyan, a signal gives red, bit 10 of the flags
     * gives white, and anything else is white. For example, statusFlags "32" sets bit 5, so the
     * item is red unless its type is "05".
     */
    public static int getStockColor(STKItem mStkItem) {

        long lngV0 = 0;
        try {
            // Null or non-numeric statusFlags leave the flags at 0, so no flag bits count.
            lngV0 = Long.parseLong(mStkItem.statusFlags);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(mStkItem.typeCode) && mStkItem.typeCode.equals("05")) {
            return Color.CYAN;
        } else if (hasSignal(lngV0, mStkItem.signalCode)) {
            return Color.RED;
        } else if (isBit10Flagged(lngV0)) {
            return Color.WHITE;
        } else if (isBit10Set(lngV0)) {

            if (TextUtils.isEmpty(mStkItem.signalCode) || mStkItem.signalCode.equals("0") || mStkItem.signalCode.equals("1")) {
                return Color.WHITE;
            } else {
                return Color.RED;
            }
        } else {
            return Color.WHITE;
        }
    }

    public static boolean hasSignal(long lngV0, String str2B) {
        // Bit 5 or bit 6 of the flags counts as a signal on its own; otherwise any signal code
        // other than empty or "0" does.
        boolean blnChkV02527 = ((lngV0 >> 5) & 1) > 0 ? true : ((lngV0 >> 6) & 1) > 0 ? true : false;
        if (blnChkV02527) {
            return true;
        } else {
            return (!TextUtils.isEmpty(str2B) && !str2B.equals("0")) ? true : false;
        }
    }

    public static boolean isBit10Set(long lngV0) {
        return ((lngV0 >> 10) & 1) > 0;
    }

    public static boolean isBit10Flagged(long lngV0) {
        return ((lngV0 >> 10) & 1) > 0;
    }

    /** The colour of an item's name text (the RT diagram's header); same as getStockColor. */
    public static int getTextColor(STKItem item) {
        return getStockColor(item);
    }
}
