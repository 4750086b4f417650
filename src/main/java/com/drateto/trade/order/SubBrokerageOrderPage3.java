package com.drateto.trade.order;

/** The sub-brokerage order page of order style 3 (NewOrderFrame picks it by GlobalConfig.orderStyle). */
public class SubBrokerageOrderPage3 extends SubBrokerageOrderPage {
}
