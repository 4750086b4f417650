package com.drateto.variable.object.nativeafter;

/**
 * A company's balance sheet (or another by-period table read the same way) by period: the same
 * four lists as NativeProfitLoss.
 */
public class NativeBalanceSheet extends NativeProfitLoss {
}
