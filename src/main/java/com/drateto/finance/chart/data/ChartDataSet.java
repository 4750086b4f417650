package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.util.ArrayList;

/**
 * K bars of one code: open, high, low, close and volume per time. A bar added with the time of an
 * existing bar replaces it (the last bar grows while the market trades); later bars are appended.
 */
public class ChartDataSet extends ChartData {

    public static final int OPEN = 0;
    public static final int HIGH = 1;
    public static final int LOW = 2;
    public static final int CLOSE = 3;
    public static final int VOLUME = 4;

    private final ArrayList<float[]> bars = new ArrayList<float[]>();
    private final ArrayList<Long> volumes = new ArrayList<Long>();

    /** Bars of frequency for code, shown with decimal decimals until setDecimal. */
    /** The item's type code the data was loaded for (set by the chart page). */
    public String itemType;
    /** The packet the bars were parsed from, kept for the page's cache. */
    public byte[] rawData;

    public ChartDataSet(Frequency frequency, String code, int decimal) {
        super(frequency, code);
        setDecimal(decimal);
    }

    public synchronized void add(long time, float open, float close, float high, float low, long volume) {
        float[] bar = new float[]{open, high, low, close, volume};
        int n = times.size();
        if (n == 0 || time > times.get(n - 1)) {
            times.add(time);
            bars.add(bar);
            volumes.add(volume);
            return;
        }
        int idx = indexOf(time);
        if (idx >= 0) {
            bars.set(idx, bar);
            volumes.set(idx, volume);
            return;
        }
        // an earlier bar that was missing: keep the times ascending
        int pos = 0;
        while (pos < n && times.get(pos) < time) {
            pos++;
        }
        times.add(pos, time);
        bars.add(pos, bar);
        volumes.add(pos, volume);
    }

    @Override
    public int getSeriesCount() {
        return 5;
    }

    @Override
    public synchronized float getValue(int series, int index) {
        if (index < 0 || index >= bars.size() || series < 0 || series > 4) {
            return Float.NaN;
        }
        return bars.get(index)[series];
    }

    public float getOpen(int index) {
        return getValue(OPEN, index);
    }

    public float getHigh(int index) {
        return getValue(HIGH, index);
    }

    public float getLow(int index) {
        return getValue(LOW, index);
    }

    public float getClose(int index) {
        return getValue(CLOSE, index);
    }

    public synchronized long getVolume(int index) {
        return index < 0 || index >= volumes.size() ? 0L : volumes.get(index);
    }

    public String getOpenText(int index) {
        return format(getOpen(index));
    }

    public String getHighText(int index) {
        return format(getHigh(index));
    }

    public String getLowText(int index) {
        return format(getLow(index));
    }

    public String getCloseText(int index) {
        return format(getClose(index));
    }

    public String getVolumeText(int index) {
        return index < 0 || index >= bars.size() ? "--" : String.valueOf(getVolume(index));
    }
}
