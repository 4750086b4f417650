/*
 * Turns each S3087 body line that carries a CODE field into an Item of the sale's code, name,
 * volume, cost, profit and profit rate, all kept as the server's text.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.Map;

/** S3087: the realized profit of a stock sold (name, lots, cost, profit, profit rate in %). */
public class RealizedProfitParser extends SpeedOrderQueryParser {

    public static class Item {
        public String code;
        public String name;
        public String volume;
        public String cost;
        public String profit;
        public String profitRate;

        public String getName() {
            return name;
        }
    }

    @Override
    protected Object createItem(Map<String, String> row) {
        // A key missing from the row becomes an empty string through field, so no Item field is
        // ever null.
        Item item = new Item();
        item.code = field(row, "CODE");
        item.name = field(row, "NAME");
        item.volume = field(row, "VOLUME");
        item.cost = field(row, "COST");
        item.profit = field(row, "PROFIT");
        item.profitRate = field(row, "PROFITRATE");
        return item;
    }
}
