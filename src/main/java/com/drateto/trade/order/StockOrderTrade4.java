package com.drateto.trade.order;

/**
 * The order frame's stock page of order style 4 (NewOrderFrame.createStockTrade): the stock order
 * page StockOrderTrade.
 */
public class StockOrderTrade4 extends StockOrderTrade {
}
