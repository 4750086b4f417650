package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A company's finance table by period, newest first: the single-quarter periods (unit_q) and the
 * year-to-date ones (total), for the chart (pic_) and for the list (list_).
 */
public class NativeProfitLoss {
    public ArrayList<NativeProfitLossItem> pic_unit_q = new ArrayList<NativeProfitLossItem>();
    public ArrayList<NativeProfitLossItem> pic_total = new ArrayList<NativeProfitLossItem>();
    public ArrayList<NativeProfitLossItem> list_unit_q = new ArrayList<NativeProfitLossItem>();
    public ArrayList<NativeProfitLossItem> list_total = new ArrayList<NativeProfitLossItem>();
}
