package com.drateto.trade.order;

/**
 * The order frame's stock page of order style 2 (NewOrderFrame.createStockTrade): the two-column
 * stock order page StockOrderPage (layout so_order_v2).
 */
public class SimpleStockOrderTrade extends StockOrderPage {
}
