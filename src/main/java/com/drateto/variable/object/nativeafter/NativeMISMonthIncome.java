package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/** A company's monthly revenues of one year (SpNewRev), newest month first. */
public class NativeMISMonthIncome {
    public String year = "";
    public ArrayList<NativeMISMonthIncomeItem> items = new ArrayList<NativeMISMonthIncomeItem>();
}
