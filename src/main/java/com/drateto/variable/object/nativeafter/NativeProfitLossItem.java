package com.drateto.variable.object.nativeafter;

/**
 * One period of a company's finance table (income statement, balance sheet, cash flow, ratios):
 * the period ("2026Q3") and its figures in the table's subject order, each with its unit text
 * ("" when the figure carries none).
 */
public class NativeProfitLossItem {
    public String quarter = "";
    public String[] data = new String[0];
    public String[] dataUnitStr = new String[0];
}
