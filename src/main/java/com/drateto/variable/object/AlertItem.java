package com.drateto.variable.object;

/**
 * One alert of a subscription: its stock (stockId / stockCode), the alert (functionId; alertKey
 * under the detail page's name), its date and state ("1" on, "0" off; value / state).
 */
public class AlertItem {
    public String stockId = "";
    public String stockCode = "";
    public String functionId = "";
    public String alertKey = "";
    public String date = "";
    public String value = "0";
    public String state = "0";
}
