/*
 * Maps cursor rows into InvestProductDataObject lists, keeping only rows whose calculate_type
 * matches. Each public reader delegates to read, which rewinds the cursor, walks it to the end and
 * builds each matching row with fromRow. The cursor is left past its last row, so callers cannot
 * rely on its earlier position.
 */
package com.drateto.function.object;

import android.database.Cursor;

import com.drateto.widget.invest.InvestProductDataObject;

import java.util.ArrayList;

/**
 * Turns TB_STOCK_PROFIT rows into products. calculate_type "0" marks an open position and "1" a
 * closed record; each read walks the whole cursor from its first row.
 */
public final class ProductMapper {

    public static final String TYPE_OPEN = "0";
    public static final String TYPE_CLOSED = "1";

    private ProductMapper() {
    }

    public static ArrayList<InvestProductDataObject> getOpenProducts(Cursor cursor) {
        return read(cursor, TYPE_OPEN);
    }

    public static ArrayList<InvestProductDataObject> getClosedProducts(Cursor cursor) {
        return read(cursor, TYPE_CLOSED);
    }

    /**
     * Gives the same result as getOpenProducts; both go through read with TYPE_OPEN.
     */
    public static ArrayList<InvestProductDataObject> readOpenProducts(Cursor cursor) {
        return read(cursor, TYPE_OPEN);
    }

    public static ArrayList<InvestProductDataObject> readClosedProducts(Cursor cursor) {
        return read(cursor, TYPE_CLOSED);
    }

    private static ArrayList<InvestProductDataObject> read(Cursor cursor, String calculateType) {
        ArrayList<InvestProductDataObject> list = new ArrayList<InvestProductDataObject>();
        // A null or empty cursor gives a new empty list, never null.
        if (cursor == null || cursor.getCount() == 0) {
            return list;
        }
        // Position -1 is before the first row, so the first moveToNext lands on row 0; without
        // this, rows above the caller's position would be skipped.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // The constant is on the left, so a row whose column reads as null simply does not
            // match.
            if (calculateType.equals(ChargeInfoMapper.text(cursor, "calculate_type"))) {
                list.add(fromRow(cursor));
            }
        }
        return list;
    }

    /** The product of the row the cursor stands on. */
    public static InvestProductDataObject fromRow(Cursor cursor) {
        InvestProductDataObject p = new InvestProductDataObject();
        // getColumnIndex returns -1 when there is no _id column, and the id then keeps its
        // default.
        int idIndex = cursor.getColumnIndex("_id");
        if (idIndex >= 0) {
            p.setId(cursor.getInt(idIndex));
        }
        p.setCalculateType(ChargeInfoMapper.text(cursor, "calculate_type"));
        p.setProductName(ChargeInfoMapper.text(cursor, "product_name"));
        p.setProductId(ChargeInfoMapper.text(cursor, "product_id"));
        p.setType(ChargeInfoMapper.text(cursor, "product_type"));
        p.setStockAmount(ChargeInfoMapper.text(cursor, "stock_amount"));
        p.setCurrPrice(ChargeInfoMapper.text(cursor, "current_price"));
        p.setCostPrice(ChargeInfoMapper.text(cursor, "cost_price"));
        p.setProfitAndLoss(ChargeInfoMapper.text(cursor, "profit"));
        p.setProfitAndLossRate(ChargeInfoMapper.text(cursor, "profit_rate"));
        p.setClosePositionDate(ChargeInfoMapper.text(cursor, "close_date"));
        p.setClosePrice(ChargeInfoMapper.text(cursor, "close_price"));
        p.setTotalCost(ChargeInfoMapper.text(cursor, "total_cost_price"));
        p.setStocksNetValue(ChargeInfoMapper.text(cursor, "stocks_net_value"));
        p.setPrice(toDouble(ChargeInfoMapper.text(cursor, "price")));
        p.setClosedTotalCost(toDouble(ChargeInfoMapper.text(cursor, "closed_total_cost")));
        p.setClosedNetProfit(toDouble(ChargeInfoMapper.text(cursor, "closed_netProfit")));
        return p;
    }

    /**
     * Null or unparsable text gives 0; e.g. " 12.5 " gives 12.5 after trim, and "abc" gives 0.
     */
    private static double toDouble(String s) {
        if (s == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
