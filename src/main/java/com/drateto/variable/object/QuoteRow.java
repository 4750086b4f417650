package com.drateto.variable.object;

/**
 * One day of an after-market (securities) table, newest first in a StockQuote. The fields are the
 * table cells as the server formatted them; which ones a table shows depends on the table:
 * index (date, leftUp/leftDown, rightUp/rightDown), value columns (leftValue, centerValue,
 * rightValue, centerPercent, rightPercent), the four in/out figures (inOutFirst..inOutFourth),
 * offsets (offsetLeft, offsetCenter and their Alt forms), over figures (overCenter, overRight)
 * and proportion (proportionAltCenter).
 */
public class QuoteRow {
    public String date;
    public String leftUp;
    public String leftDown;
    public String rightUp;
    public String rightDown;
    public String leftValue;
    public String centerValue;
    public String rightValue;
    public String centerPercent;
    public String rightPercent;
    public String inOutFirst;
    public String inOutSecond;
    public String inOutThird;
    public String inOutFourth;
    public String offsetLeft;
    public String offsetCenter;
    public String offsetAltLeft;
    public String offsetAltCenter;
    public String offsetAltRight;
    public String overCenter;
    public String overRight;
    public String proportionAltCenter;

    /** The named cell ("leftUp", "inOutFirst", ...) as a number, NaN when missing or not numeric. */
    public double value(String field) {
        try {
            Object v = QuoteRow.class.getField(field).get(this);
            return v == null ? Double.NaN : Double.parseDouble(((String) v).replace(",", "").replace("%", "").replace("+", ""));
        } catch (ReflectiveOperationException | NumberFormatException e) {
            return Double.NaN;
        }
    }
}
