package com.drateto.trade.order;

/**
 * The order frame's stock page of order style 1 (NewOrderFrame.createStockTrade): the stock order
 * page StockOrderTrade.
 */
public class BasicStockOrderTrade extends StockOrderTrade {
}
