package com.drateto.finance.chart;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A series of chart rows ordered by time: bars (ChartDataSet) or the values of an indicator
 * (ChartDataBuilder). Times are numbers such as 20261214 (day, week, month bars) or 202612140905
 * (minute bars). A value that is missing reads as Float.NaN.
 */
public abstract class ChartData {

    /** The bar length of the data. */
    public enum Frequency {
        Minute(1), FiveMinute(5), QuarterHour(15), HalfHour(30), Hour(60), Day(0), Week(0), Month(0);

        /** Minutes per bar; 0 for day, week and month bars. */
        public final int minutes;

        Frequency(int minutes) {
            this.minutes = minutes;
        }

        public boolean isIntraday() {
            return minutes > 0;
        }
    }

    /** The first and last time of the data (0, 0 when empty). */
    public static class Range {
        public long from;
        public long to;

        public Range(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    protected final Frequency frequency;
    /** The item's code; the chart page may set it to the item's category after parsing. */
    public String code;
    protected final ArrayList<Long> times = new ArrayList<Long>();
    protected int decimal = 2;
    protected boolean hasData = true;

    protected ChartData(Frequency frequency, String code) {
        this.frequency = frequency == null ? Frequency.Day : frequency;
        this.code = code;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public String getCode() {
        return code;
    }

    public int getSize() {
        return times.size();
    }

    /** Same as getSize. */
    public int getDataCount() {
        return times.size();
    }

    public long getTime(int index) {
        if (index < 0 || index >= times.size()) {
            return 0L;
        }
        return times.get(index);
    }

    /** Index of the row with this time, or -1. */
    public int indexOf(long time) {
        int lo = 0, hi = times.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long t = times.get(mid);
            if (t == time) {
                return mid;
            }
            if (t < time) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return -1;
    }

    /** The time range of the data; part 0 is the whole series (the only part). */
    public Range getRange(int part) {
        if (times.isEmpty()) {
            return new Range(0L, 0L);
        }
        return new Range(times.get(0), times.get(times.size() - 1));
    }

    public void setDecimal(int decimal) {
        this.decimal = Math.max(0, decimal);
    }

    public int getDecimal() {
        return decimal;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean hasData() {
        return hasData && !times.isEmpty();
    }

    /** Number of value series per row. */
    public abstract int getSeriesCount();

    /** A value of a row, Float.NaN when the row has none. */
    public abstract float getValue(int series, int index);

    /** The time of a row as shown: yyyy/MM/dd for days, MM/dd HH:mm for minutes, yyyy/MM for months. */
    public String getTimeText(int index) {
        if (index < 0 || index >= times.size()) {
            return "";
        }
        return formatTime(times.get(index), frequency);
    }

    /** The short axis label of a time: HH:mm for minutes, MM/dd for days and weeks, yyyy/MM for months. */
    public String getAxisText(int index) {
        if (index < 0 || index >= times.size()) {
            return "";
        }
        long t = times.get(index);
        if (frequency.isIntraday()) {
            return String.format(Locale.US, "%02d:%02d", (t / 100) % 100, t % 100);
        }
        if (frequency == Frequency.Month) {
            return String.format(Locale.US, "%04d/%02d", t / 10000, (t / 100) % 100);
        }
        return String.format(Locale.US, "%02d/%02d", (t / 100) % 100, t % 100);
    }

    public static String formatTime(long t, Frequency frequency) {
        if (frequency != null && frequency.isIntraday()) {
            long day = t / 10000;
            return String.format(Locale.US, "%02d/%02d %02d:%02d", (day / 100) % 100, day % 100, (t / 100) % 100, t % 100);
        }
        if (frequency == Frequency.Month) {
            return String.format(Locale.US, "%04d/%02d", t / 10000, (t / 100) % 100);
        }
        return String.format(Locale.US, "%04d/%02d/%02d", t / 10000, (t / 100) % 100, t % 100);
    }

    /** A value with the data's decimals; NaN shows as "--". */
    public String format(float value) {
        return formatValue(value, decimal);
    }

    public static String formatValue(float value, int decimal) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "--";
        }
        return String.format(Locale.US, "%." + Math.max(0, decimal) + "f", value);
    }
}
