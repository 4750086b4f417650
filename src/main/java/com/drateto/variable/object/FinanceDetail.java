package com.drateto.variable.object;

import java.util.ArrayList;

/** A stock's finance figures (the finance analysis page's second tab): the period and its values in title order. */
public class FinanceDetail {
    public String period;
    public ArrayList<String> values = new ArrayList<String>();
}
