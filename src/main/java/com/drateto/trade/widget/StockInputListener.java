package com.drateto.trade.widget;

/** KeyboardListener under the name the stock order page imports: told when the item field's keyboard goes away. */
public interface StockInputListener extends KeyboardListener {
}
