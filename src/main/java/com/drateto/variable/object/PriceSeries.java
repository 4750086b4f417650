package com.drateto.variable.object;

/**
 * Trade ticks of an item for the classical dot diagram, oldest first. Each row of ticks is
 * {index, time HHmmss, minute of the session (from its open), price, high, low, volume}.
 */
public class PriceSeries {
    public static final int INDEX = 0;
    public static final int TIME = 1;
    public static final int MINUTE = 2;
    public static final int PRICE = 3;
    public static final int HIGH = 4;
    public static final int LOW = 5;
    public static final int VOLUME = 6;

    public double[][] ticks = new double[0][];
    /** The sessions as {open hour, open minute} rows; the first is the day's open. */
    public int[][] sessionTimes = {{9, 0}};
    /** How many dots the diagram shows at most (RTDiagram_Dot_Count). */
    public String dotCount;
    /** Ticks in this series. */
    public int tickCount;
    /** Ticks the server holds for the item. */
    public int totalCount;
    /** The index of the tick after the last one held (the next request starts there). */
    public int nextIndex;
    /** How many ticks the next request asks for (0: all the rest). */
    public int nextCount;
    public String date = "";
    public String startTime = "";

    /** Appends the ticks of more (later ticks of the same item). */
    public void append(PriceSeries more) {
        if (more == null || more.ticks.length == 0) {
            return;
        }
        double[][] all = new double[ticks.length + more.ticks.length][];
        System.arraycopy(ticks, 0, all, 0, ticks.length);
        System.arraycopy(more.ticks, 0, all, ticks.length, more.ticks.length);
        ticks = all;
        tickCount = ticks.length;
        nextIndex = more.nextIndex;
        totalCount = Math.max(totalCount, more.totalCount);
    }
}
