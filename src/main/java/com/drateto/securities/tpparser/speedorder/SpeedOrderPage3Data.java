package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** E3084: the offsets (closed trades) of an overseas futures contract: column1 lots, column2 profit. */
public class SpeedOrderPage3Data extends SpeedOrderQueryParser {

    public static class Item {
        public String column1;
        public String column2;
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        item.column1 = field(row, "QTY");
        item.column2 = field(row, "COST");
        return item;
    }
}
