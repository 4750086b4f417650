package com.drateto.variable.object;

/**
 * One row of the buy/sell ability list: its time (date) and the three order classes' figures
 * (circle, square, star) as averages, totals and counts.
 */
public class BuySellRow {
    public String date;
    public String avgCircle;
    public String avgSquare;
    public String avgStar;
    public String totalCircle;
    public String totalSquare;
    public String totalStar;
    public String numCircle;
    public String numSquare;
    public String numStar;
}
