package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** F3184: the offset (closed) trades of a futures account in a product (lots, profit, fee). */
public class TotalsParser extends SpeedOrderQueryParser {

    public static class Item {
        public String code;
        public String quantity;
        public String cost;
        public String fee;
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        Item item = new Item();
        item.code = field(row, "CODE");
        item.quantity = field(row, "QTY");
        item.cost = field(row, "COST");
        item.fee = field(row, "FEE");
        return item;
    }
}
