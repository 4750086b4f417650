package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/**
 * E3083: the open positions of an overseas futures account in a contract, one row per side:
 * column1 the side, column2 lots, column3 average price, column4 profit.
 */
public class SpeedOrderPage1Data extends SpeedOrderQueryParser {

    public static class Item {
        public String column1;
        public String column2;
        public String column3;
        public String column4;
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        item.column1 = field(row, "SIDE");
        item.column2 = field(row, "COUNT");
        item.column3 = field(row, "PRICE");
        item.column4 = field(row, "BALANCE");
        return item;
    }
}
