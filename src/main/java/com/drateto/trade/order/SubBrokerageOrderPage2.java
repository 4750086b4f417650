package com.drateto.trade.order;

/** The sub-brokerage order page of order style 2 (NewOrderFrame picks it by GlobalConfig.orderStyle). */
public class SubBrokerageOrderPage2 extends SubBrokerageOrderPage {
}
