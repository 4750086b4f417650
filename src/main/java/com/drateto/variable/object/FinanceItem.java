package com.drateto.variable.object;

/**
 * One company of a stock's industry (the finance analysis page's third tab): name, its score
 * (time, shown with the points suffix) and eight figures, four each side of the name.
 */
public class FinanceItem {
    public String name;
    public String time;
    public String valueOne;
    public String valueTwo;
    public String valueThree;
    public String valueFour;
    public String valueFive;
    public String valueSix;
    public String valueSeven;
    public String valueEight;
}
