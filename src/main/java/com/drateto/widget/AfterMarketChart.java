/*
 * Draws a two-series chart over the most recent days of a StockQuote: a bar per day on one range,
 * a line through the same days on a second range, titles in the top corners and three horizontal
 * guide lines. Setters store style, titles and data and request a redraw. onDraw then reads those
 * fields, gets the days oldest first from shownRows, and scales each series through y. Subclasses
 * choose the two QuoteRow values by returning their field names, which are read through
 * QuoteRow.value; a NaN result counts as no value for that day.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.QuoteRow;
import com.drateto.variable.object.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart of an after-market (securities) table: the last `period` days of a StockQuote, oldest
 * at the left, one series as bars (left axis) and one as a line (right axis), with the axis
 * titles above each side. Subclasses name the QuoteRow fields they draw.
 */
public abstract class AfterMarketChart extends View {

    /**
     * The one paint is shared by the titles, guide lines, bars and line, and each step resets the
     * colour it needs.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected StockQuote data;
    /**
     * Number of days shown; setPeriod keeps it at 1 or more.
     */
    protected int period = 20;
    protected int[] periods = {20, 60, 120, 240};
    protected int type;
    protected boolean medium;
    protected boolean isStock;
    protected boolean showVerticalData = true;
    protected String leftTitle = "";
    protected String leftSubTitle = "";
    protected String rightTitle = "";
    protected String rightSubTitle = "";
    /**
     * Title text sizes are in pixels; init sets both to 10 dp, which is 20 px at a density of 2.
     */
    protected int leftTextSize;
    protected int rightTextSize;
    protected int leftColor = 0xFFFF3030;
    protected int rightColor = 0xFF24ADF6;
    protected int secondLineColor = 0xFF3A3F44;
    protected int thirdLineColor = 0xFF2A2E32;

    public AfterMarketChart(Context context) {
        super(context);
        init();
    }

    public AfterMarketChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        leftTextSize = Math.round(10 * getResources().getDisplayMetrics().density);
        rightTextSize = leftTextSize;
    }

    /** The QuoteRow field drawn as bars (left axis). */
    protected abstract String barField();

    /** The QuoteRow field drawn as a line (right axis). */
    protected abstract String lineField();

    // ---------------------------------------------------------------- set up

    /** The chart's kind and whether it is shown in the medium (split) layout. */
    public void init(int type, boolean medium) {
        this.type = type;
        this.medium = medium;
        invalidate();
    }

    public void initChart(int type, boolean medium) {
        init(type, medium);
    }

    public void setType(int type, boolean medium) {
        init(type, medium);
    }

    public void setIsStock(boolean isStock) {
        this.isStock = isStock;
    }

    public void setShowVerticalData(boolean show) {
        showVerticalData = show;
        invalidate();
    }

    public void setPeriodArray(int[] periods) {
        if (periods != null && periods.length > 0) {
            this.periods = periods;
        }
    }

    /** Number of days shown. */
    public void setPeriod(int period) {
        // Zero or negative periods are clamped, so one day is still shown.
        this.period = Math.max(1, period);
        invalidate();
    }

    public void setData(StockQuote data, int period) {
        // setPeriod both stores the period and requests the redraw, so setData needs no invalidate
        // of its own.
        this.data = data;
        setPeriod(period);
    }

    public void setChartData(StockQuote data, int period) {
        setData(data, period);
    }

    public void setLeftTitles(String title, String subTitle) {
        leftTitle = title == null ? "" : title;
        leftSubTitle = subTitle == null ? "" : subTitle;
        invalidate();
    }

    public void setRightTitles(String title, String subTitle) {
        rightTitle = title == null ? "" : title;
        rightSubTitle = subTitle == null ? "" : subTitle;
        invalidate();
    }

    public void setLeftAxisTitles(String title, String subTitle) {
        setLeftTitles(title, subTitle);
    }

    public void setRightAxisTitles(String title, String subTitle) {
        setRightTitles(title, subTitle);
    }

    /** Text size (px) and colour of the left axis and its series. */
    public void setLeftStyle(int textSize, int color) {
        leftTextSize = textSize;
        leftColor = color;
        invalidate();
    }

    public void setRightStyle(int textSize, int color) {
        rightTextSize = textSize;
        rightColor = color;
        invalidate();
    }

    public void setLeftAxisStyle(int textSize, int color) {
        setLeftStyle(textSize, color);
    }

    public void setRightAxisStyle(int textSize, int color) {
        setRightStyle(textSize, color);
    }

    public void setLeftTextStyle(int textSize, int color) {
        setLeftStyle(textSize, color);
    }

    public void setRightTextStyle(int textSize, int color) {
        setRightStyle(textSize, color);
    }

    public void setOtherTwoLineColor(int color) {
        secondLineColor = color;
        invalidate();
    }

    public void setOtherThreeLineColor(int color) {
        thirdLineColor = color;
        invalidate();
    }

    // ---------------------------------------------------------------- drawing

    /** The rows shown, oldest first. */
    protected List<QuoteRow> shownRows() {
        List<QuoteRow> rows = new ArrayList<QuoteRow>();
        if (data == null || data.rows == null) {
            return rows;
        }
        // data.rows is taken as newest first, so the first period rows are copied backwards: with
        // period 20 and 30 rows, rows 19 down to 0 are returned, and row 0 is drawn at the right.
        int n = Math.min(period, data.rows.size());
        for (int i = n - 1; i >= 0; i--) {
            rows.add(data.rows.get(i));
        }
        return rows;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Makes room for the two title lines, whose baselines sit at 1 and 2.2 text sizes.
        float top = Math.max(leftTextSize, rightTextSize) * 2.4f;
        float bottom = h - 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(leftTextSize);
        paint.setColor(leftColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(leftTitle, 2, leftTextSize, paint);
        canvas.drawText(leftSubTitle, 2, leftTextSize * 2.2f, paint);
        paint.setTextSize(rightTextSize);
        paint.setColor(rightColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(rightTitle, w - 2, rightTextSize, paint);
        canvas.drawText(rightSubTitle, w - 2, rightTextSize * 2.2f, paint);
        // The top, bottom and middle guide lines are drawn even when there are no rows.
        paint.setColor(secondLineColor);
        canvas.drawLine(0, top, w, top, paint);
        canvas.drawLine(0, bottom, w, bottom, paint);
        paint.setColor(thirdLineColor);
        canvas.drawLine(0, (top + bottom) / 2, w, (top + bottom) / 2, paint);

        List<QuoteRow> rows = shownRows();
        // bottom <= top when the view is shorter than the title space.
        if (rows.isEmpty() || bottom <= top) {
            return;
        }
        // The bar range starts at 0, so the zero baseline is always inside it: values 10 to 50
        // scale from 0 to 50 with bars rising from the bottom, while values -20 to 30 put the
        // baseline 40 percent of the way up.
        double barMin = 0;
        double barMax = 0;
        // The line range starts empty, so it covers only real values; if every line value is NaN,
        // lineMax stays below lineMin and the line is skipped.
        double lineMin = Double.MAX_VALUE;
        double lineMax = -Double.MAX_VALUE;
        for (QuoteRow r : rows) {
            double b = r.value(barField());
            double l = r.value(lineField());
            if (!Double.isNaN(b)) {
                barMin = Math.min(barMin, b);
                barMax = Math.max(barMax, b);
            }
            if (!Double.isNaN(l)) {
                lineMin = Math.min(lineMin, l);
                lineMax = Math.max(lineMax, l);
            }
        }
        // Each day gets an equal slot and its bar fills the middle 60 percent: a width of 300 and
        // 20 days give 15 px slots, with each bar running from 3 to 12 px into its slot.
        float step = w / rows.size();
        float zero = y(0, barMin, barMax, top, bottom);
        paint.setColor(leftColor);
        for (int i = 0; i < rows.size(); i++) {
            double b = rows.get(i).value(barField());
            if (Double.isNaN(b)) {
                continue;
            }
            float yb = y(b, barMin, barMax, top, bottom);
            // min and max order the rectangle's edges, so negative values hang below the zero
            // line.
            canvas.drawRect(i * step + step * 0.2f, Math.min(zero, yb), i * step + step * 0.8f, Math.max(zero, yb), paint);
        }
        if (lineMax >= lineMin) {
            paint.setColor(rightColor);
            paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
            // A px of -1 means no point yet; a real x is at least step / 2, so it can never match.
            // A NaN day leaves px as it was, so the line joins the valid days on either side.
            float px = -1;
            float py = 0;
            for (int i = 0; i < rows.size(); i++) {
                double l = rows.get(i).value(lineField());
                if (Double.isNaN(l)) {
                    continue;
                }
                float x = i * step + step / 2;
                float yl = y(l, lineMin, lineMax, top, bottom);
                if (px >= 0) {
                    canvas.drawLine(px, py, x, yl, paint);
                }
                px = x;
                py = yl;
            }
        }
    }

    private static float y(double v, double min, double max, float top, float bottom) {
        // An empty or flat range, such as every value being equal, puts the value at mid-height
        // instead of dividing by zero.
        if (max <= min) {
            return (top + bottom) / 2;
        }
        // Linear map with min at bottom and max at top: with min 0, max 50, top 48 and bottom 198,
        // the value 25 lands at 198 - 0.5 * 150 = 123.
        return (float) (bottom - (v - min) / (max - min) * (bottom - top));
    }
}
