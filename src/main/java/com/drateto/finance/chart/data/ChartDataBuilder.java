package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.util.ArrayList;

/**
 * The values of an indicator a server computes, row by row aligned with the bars' times. A row is
 * given as the server's fields (time, value 1, value 2, ...); a null row has no values.
 */
public class ChartDataBuilder extends ChartData {

    private final int valueCount;
    private final ArrayList<float[]> rows = new ArrayList<float[]>();

    /** Values of indicator type (its number of values) for code at frequency. */
    public ChartDataBuilder(Frequency frequency, String code, int valueCount) {
        super(frequency, code);
        this.valueCount = Math.max(1, valueCount);
    }

    private float[] toRow(String[] fields) {
        float[] row = new float[valueCount];
        for (int i = 0; i < valueCount; i++) {
            row[i] = Float.NaN;
            if (fields != null && i + 1 < fields.length) {
                try {
                    row[i] = Float.parseFloat(fields[i + 1].trim());
                } catch (NumberFormatException e) {
                    row[i] = Float.NaN;
                }
            }
        }
        return row;
    }

    /** Appends the row of time. */
    public synchronized void add(long time, String[] fields) {
        times.add(time);
        rows.add(toRow(fields));
    }

    /** Adds an empty row for time where it belongs (times stay ascending). */
    public synchronized void insert(long time) {
        int pos = 0;
        while (pos < times.size() && times.get(pos) < time) {
            pos++;
        }
        times.add(pos, time);
        rows.add(pos, toRow(null));
    }

    /** Replaces row index with time and the fields. */
    public synchronized void set(int index, long time, String[] fields) {
        if (index < 0 || index >= times.size()) {
            return;
        }
        times.set(index, time);
        rows.set(index, toRow(fields));
    }

    @Override
    public int getSeriesCount() {
        return valueCount;
    }

    @Override
    public synchronized float getValue(int series, int index) {
        if (index < 0 || index >= rows.size() || series < 0 || series >= valueCount) {
            return Float.NaN;
        }
        return rows.get(index)[series];
    }
}
