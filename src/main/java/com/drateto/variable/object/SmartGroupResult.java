package com.drateto.variable.object;

/** One page of a smart (strategy) group: its stock codes and the number of pages. */
public class SmartGroupResult {

    public String[] codes = new String[0];
    public int pageCount;
}
