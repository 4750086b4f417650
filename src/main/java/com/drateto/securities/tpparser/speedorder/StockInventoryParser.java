/*
 * Turns each S3083 body line that carries a CODE field into an Item holding the stock's code,
 * name, volume, cost and market value as text.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** S3083: the account's inventory of a stock (name, lots, cost, market value). */
public class StockInventoryParser extends SpeedOrderQueryParser {

    public static class Item {
        public String code;
        public String name;
        public String volume;
        public String cost;
        public String marketValue;

        public String getName() {
            return name;
        }
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        // Each field defaults to an empty string when the row lacks its key, e.g. a row without
        // MARKETVALUE.
        Item item = new Item();
        item.code = field(row, "CODE");
        item.name = field(row, "NAME");
        item.volume = field(row, "VOLUME");
        item.cost = field(row, "COST");
        item.marketValue = field(row, "MARKETVALUE");
        return item;
    }
}
