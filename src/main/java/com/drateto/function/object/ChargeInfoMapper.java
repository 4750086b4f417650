package com.drateto.function.object;

import android.database.Cursor;

import com.drateto.widget.object.InvestProductChargeInfo;

/** Reads the fee settings from a TB_CHARGE_INFO row. */
public final class ChargeInfoMapper {

    private ChargeInfoMapper() {
    }

    /**
     * The row the cursor stands on; a cursor before its first row is moved to the first row.
     * Columns that are missing or null keep the defaults.
     */
    public static InvestProductChargeInfo fromCursor(Cursor cursor) {
        InvestProductChargeInfo info = new InvestProductChargeInfo();
        if (cursor == null || cursor.getCount() == 0) {
            return info;
        }
        if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
            cursor.moveToFirst();
        }
        String value = text(cursor, "charge");
        if (value != null) {
            info.setCharge(value);
        }
        value = text(cursor, "charge_discount");
        if (value != null) {
            info.setChargeDiscount(value);
        }
        value = text(cursor, "charge_trade_rate");
        if (value != null) {
            info.setChargeTradeRate(value);
        }
        value = text(cursor, "charge_loan_rate");
        if (value != null) {
            info.setChargeLoanRate(value);
        }
        return info;
    }

    static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }
}
