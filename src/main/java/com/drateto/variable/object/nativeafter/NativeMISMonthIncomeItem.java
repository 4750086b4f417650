package com.drateto.variable.object.nativeafter;

/**
 * One month's revenue of a company (SpNewRev): the month ("2026/11"), the revenue, the year-to-date
 * revenue, the month-on-month and year-on-year change %, the year-to-date change % and the month's
 * closing price.
 */
public class NativeMISMonthIncomeItem {
    public String date = "";
    public String income = "";
    public String total_income = "";
    public String add_rate = "";
    public String year_rate = "";
    public String total_rate = "";
    public String month_price = "";
}
