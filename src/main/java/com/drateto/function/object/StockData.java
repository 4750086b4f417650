package com.drateto.function.object;

import com.drateto.variable.object.STKItem;

/**
 * One stock of a list page: its code, its quote item (a bare item with the code until the quote
 * comes) and the value kept for it (e.g. the whole-lot price of an odd-lot row).
 */
public class StockData {

    public String code;
    public STKItem item;
    public String value;

    /** A stock known only by its code: its item carries the code (and the code as its name). */
    public StockData(String code) {
        this.code = code;
        this.item = new STKItem();
        this.item.code = code;
        this.item.name = code;
    }

    /** A stock of a quoted item; a null item gives an entry with no code and no item. */
    public StockData(STKItem item) {
        this.item = item;
        this.code = item == null ? null : item.code;
    }

    /** The name the row shows until its quote comes. */
    public void setName(String name) {
        if (item != null && name != null && name.length() > 0) {
            item.name = name;
        }
    }

    public String getName() {
        return item == null ? null : item.name;
    }
}
