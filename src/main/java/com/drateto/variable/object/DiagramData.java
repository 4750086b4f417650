package com.drateto.variable.object;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import com.drateto.telegram.parser.ParserTelegram;

/**
 * The points of a market diagram (the JiangBo breadth diagram, a range diagram): per point its
 * time and six figures, read from an answer body of "TIME=HHmm;V1=..;..;V6=.." lines. The figures
 * come in pairs that one diagram draws together: valueList holds each point's first, third and
 * fifth figures, secondValueList its second, fourth and sixth (each a double[3], index = data
 * type). first..sixthMax / Min bound each figure.
 */
public class DiagramData {

    public int count;
    public ArrayList<TimeItem> timeList = new ArrayList<TimeItem>();
    public ArrayList<double[]> valueList = new ArrayList<double[]>();
    public ArrayList<double[]> secondValueList = new ArrayList<double[]>();
    /** A third figure per point and data type (double[3]) for diagrams of three lines; empty for pairs. */
    public ArrayList<double[]> thirdValueList = new ArrayList<double[]>();

    public double firstMax, firstMin, secondMax, secondMin, thirdMax, thirdMin;
    public double fourthMax, fourthMin, fifthMax, fifthMin, sixthMax, sixthMin;

    /** The session of the diagram's time axis, e.g. {"0900", "1330"} (RTDiagram_Range). */
    public String[] range;
    /** Same role as range, under the name the range diagram pages use. */
    public String[] rangeSettings;
    /** The code the diagram is of. */
    public String code = "";

    public DiagramData() {
        resetBounds();
    }

    public DiagramData(byte[] body) {
        this(body == null ? "" : new String(body, StandardCharsets.UTF_8));
    }

    public DiagramData(String body) {
        resetBounds();
        for (Map<String, String> row : ParserTelegram.parseRows(body)) {
            if (row.get("TIME") == null) {
                continue;
            }
            double[] v = new double[6];
            for (int i = 0; i < 6; i++) {
                v[i] = toDouble(row.get("V" + (i + 1)));
            }
            add(TimeItem.parse(row.get("TIME")), v);
        }
    }

    private void resetBounds() {
        firstMax = secondMax = thirdMax = fourthMax = fifthMax = sixthMax = -Double.MAX_VALUE;
        firstMin = secondMin = thirdMin = fourthMin = fifthMin = sixthMin = Double.MAX_VALUE;
    }

    /** Appends a point with its six figures and widens the bounds. */
    public void add(TimeItem time, double[] v) {
        timeList.add(time);
        valueList.add(new double[]{v[0], v[2], v[4]});
        secondValueList.add(new double[]{v[1], v[3], v[5]});
        count = timeList.size();
        firstMax = Math.max(firstMax, v[0]);
        firstMin = Math.min(firstMin, v[0]);
        secondMax = Math.max(secondMax, v[1]);
        secondMin = Math.min(secondMin, v[1]);
        thirdMax = Math.max(thirdMax, v[2]);
        thirdMin = Math.min(thirdMin, v[2]);
        fourthMax = Math.max(fourthMax, v[3]);
        fourthMin = Math.min(fourthMin, v[3]);
        fifthMax = Math.max(fifthMax, v[4]);
        fifthMin = Math.min(fifthMin, v[4]);
        sixthMax = Math.max(sixthMax, v[5]);
        sixthMin = Math.min(sixthMin, v[5]);
    }

    /** The first figure of the pair of the data type at point i. */
    public double getValue(int type, int i) {
        Object o = valueList.get(i);
        return o instanceof double[] ? ((double[]) o)[type] : toDouble(String.valueOf(o));
    }

    /** The second figure of the pair of the data type at point i. */
    public double getSecondValue(int type, int i) {
        Object o = secondValueList.get(i);
        return o instanceof double[] ? ((double[]) o)[type] : toDouble(String.valueOf(o));
    }

    /** The third figure of the data type at point i (diagrams of three lines). */
    public double getThirdValue(int type, int i) {
        return thirdValueList.get(i)[type];
    }

    /** {min, max} over both figures of the data type's pair (0..0 when there are no points). */
    public double[] getBounds(int type) {
        double min, max;
        switch (type) {
            case 1:
                min = Math.min(thirdMin, fourthMin);
                max = Math.max(thirdMax, fourthMax);
                break;
            case 2:
                min = Math.min(fifthMin, sixthMin);
                max = Math.max(fifthMax, sixthMax);
                break;
            default:
                min = Math.min(firstMin, secondMin);
                max = Math.max(firstMax, secondMax);
                break;
        }
        if (count == 0 || min > max) {
            return new double[]{0, 0};
        }
        for (double[] third : thirdValueList) {
            min = Math.min(min, third[type]);
            max = Math.max(max, third[type]);
        }
        return new double[]{min, max};
    }

    /** The session's first and last minute of the day from range (09:00-13:30 without one). */
    public int[] getSessionMinutes() {
        String[] r = range != null && range.length >= 2 ? range : rangeSettings;
        int start = 9 * 60, end = 13 * 60 + 30;
        if (r != null && r.length >= 2) {
            TimeItem s = TimeItem.parse(r[0]);
            TimeItem e = TimeItem.parse(r[r.length - 1]);
            if (e.minutesOfDay() > s.minutesOfDay()) {
                start = s.minutesOfDay();
                end = e.minutesOfDay();
            }
        }
        return new int[]{start, end};
    }

    private static double toDouble(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
