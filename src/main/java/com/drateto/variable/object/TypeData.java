package com.drateto.variable.object;

import java.util.ArrayList;

/** The companies of a stock's industry (FinanceItem rows) and their count. */
public class TypeData {
    public int count;
    public ArrayList<FinanceItem> items = new ArrayList<FinanceItem>();
}
