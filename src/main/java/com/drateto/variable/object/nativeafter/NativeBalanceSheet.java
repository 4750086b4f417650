package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A company's balance sheet (or another by-period table read the same way) by period: the same
 * four lists as NativeProfitLoss, and the same periods for the ratio views (rate_).
 */
public class NativeBalanceSheet extends NativeProfitLoss {
    public ArrayList<NativeProfitLossItem> rate_unit_q = new ArrayList<NativeProfitLossItem>();
    public ArrayList<NativeProfitLossItem> rate_total = new ArrayList<NativeProfitLossItem>();
}
