package com.drateto.variable.object;

/** The smart service's COUNT answer: per group of conditions, the number of stocks meeting all. */
public class SmartCountResult {
    public int[] counts;
}
