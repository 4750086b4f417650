package com.drateto.finance.chart;

/**
 * The visible part of a chart: bars start..end (indexes into the data), unitWidth pixels per bar
 * and the selected bar (-1 for none). Charts that scroll together share its values.
 */
public class TimeScale {
    public int start = 0;
    public int end = -1;
    public int selected = -1;
    public int unitWidth = 8;

    public TimeScale() {
    }

    public TimeScale(TimeScale other) {
        set(other);
    }

    public void set(TimeScale other) {
        if (other == null) {
            return;
        }
        start = other.start;
        end = other.end;
        selected = other.selected;
        unitWidth = other.unitWidth;
    }

    /** Number of bars shown. */
    public int getCount() {
        return end < start ? 0 : end - start + 1;
    }

    /** The bar whose values are shown: the selected one, else the last one shown. */
    public int getFocusIndex() {
        return selected != -1 ? selected : end;
    }
}
