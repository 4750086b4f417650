package com.drateto.trade.order;

/** The sub-brokerage order page of order style 4 (NewOrderFrame picks it by GlobalConfig.orderStyle). */
public class SubBrokerageOrderPage4 extends SubBrokerageOrderPage {
}
