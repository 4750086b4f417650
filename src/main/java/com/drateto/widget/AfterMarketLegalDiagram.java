/*
 * Draws an institutional-investor chart on a plain View from the most recent `period` rows of a
 * StockData. Callers set the data, period, tab and titles. Every setter except setPeriodArray
 * invalidates, and onDraw recomputes everything from those fields on each pass. shownRows picks
 * and reverses the rows. onDraw then finds one shared range for the bars and the three coloured
 * lines and a separate range for the dashed index-5 series. drawSeries and valueToY place each row
 * in a slot of equal width.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.StockData;
import com.drateto.variable.object.StockRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The legal persons (institutional investors) chart of a code: the last `period` days of a
 * StockData, oldest at the left, with the close price as a dashed line on the right axis. Tab 0
 * (buy/sell) draws the total net buy as bars and the foreign investors', trusts' and dealers' net
 * buy as lines; tab 1 (holdings) draws the three holdings as lines. With vol the bars are drawn
 * on tab 1 as well (the foreign holding).
 */
public class AfterMarketLegalDiagram extends View {

    /** Days a period tab shows: 20, 60, 120 and 240. */
    public static final int[] periodValues = {20, 60, 120, 240};

    private static final int FOREIGN_COLOR = 0xFFFF3030;
    private static final int TRUST_COLOR = 0xFF20B040;
    private static final int DEALER_COLOR = 0xFFA43E19;
    private static final int TOTAL_COLOR = 0xFF009893;
    private static final int PRICE_COLOR = 0xFFE0E0E0;
    private static final int GRID_COLOR = 0xFF3A3F44;

    /**
     * One Paint is reused for text, grid, bars and lines, so onDraw sets the style, colour, text
     * size and path effect before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StockData data;
    private int period = periodValues[0];
    /**
     * getPeriodArray hands back this array itself, not a copy.
     */
    private int[] periods = periodValues;
    private int tabIndex;
    private boolean hasVol = true;
    private String leftTitle = "";
    private String leftSubTitle = "";
    private String rightTitle = "";
    private String rightSubTitle = "";
    /**
     * 10 dp in pixels, fixed in the constructor. It also sets the height of the header band above
     * the plot.
     */
    private final float textSize;

    public AfterMarketLegalDiagram(Context context) {
        this(context, null);
    }

    public AfterMarketLegalDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 10 * getResources().getDisplayMetrics().density;
    }

    /** Whether bars are drawn on the holdings tab (1). */
    public void setHasVol(boolean hasVol) {
        this.hasVol = hasVol;
        invalidate();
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

    public void setPeriodArray(int[] periods) {
        // A null or empty array is ignored and the previous one is kept. There is no invalidate,
        // because onDraw never reads the array.
        if (periods != null && periods.length > 0) {
            this.periods = periods;
        }
    }

    /** 0 the buy/sell chart, 1 the holdings chart. */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
        invalidate();
    }

    /** Number of days shown. */
    public void setPeriod(int period) {
        // Clamped to 1, so a zero or negative period still shows one row.
        this.period = Math.max(1, period);
        invalidate();
    }

    public void setData(StockData data, int period) {
        this.data = data;
        setPeriod(period);
    }

    public int getPeriod() {
        return period;
    }

    public int[] getPeriodArray() {
        return periods;
    }

    /** The rows shown, oldest first. */
    protected List<StockRow> shownRows() {
        List<StockRow> rows = new ArrayList<StockRow>();
        if (data == null || data.rows == null) {
            return rows;
        }
        // Rows are taken from index 0 upward and added in reverse, so data.rows.get(0) ends up
        // last, at the right edge. Example: period 20 with 5 rows gives n 5, added as 4, 3, 2, 1,
        // 0.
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
        // The band holds two title baselines, at textSize and 2.2×textSize. The plot runs from top
        // to 2 px above the view's bottom. Example: textSize 30 px gives top 72.
        float top = textSize * 2.4f;
        float bottom = h - 2;
        // Clears a dash that could be left on the shared paint.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(PRICE_COLOR);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(leftTitle, 2, textSize, paint);
        canvas.drawText(leftSubTitle, 2, textSize * 2.2f, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(rightTitle, w - 2, textSize, paint);
        canvas.drawText(rightSubTitle, w - 2, textSize * 2.2f, paint);
        paint.setColor(GRID_COLOR);
        canvas.drawLine(0, top, w, top, paint);
        canvas.drawLine(0, bottom, w, bottom, paint);
        canvas.drawLine(0, (top + bottom) / 2, w, (top + bottom) / 2, paint);

        List<StockRow> rows = shownRows();
        // The grid and titles are drawn even with no rows. A view too short for a plot stops here.
        if (rows.isEmpty() || bottom <= top) {
            return;
        }
        // Any tab other than 0 is treated as holdings. A bar index of -1 means no bars, which the
        // checks below test as bar > 0.
        int bar = tabIndex == 0 ? 4 : (hasVol ? 6 : -1);
        int[] lines = tabIndex == 0 ? new int[] {1, 2, 3} : new int[] {6, 8, 10};
        int[] colors = {FOREIGN_COLOR, TRUST_COLOR, DEALER_COLOR};

        // min and max start at 0, so the range always contains zero and the bars get a baseline
        // inside the plot even when every value is positive.
        double min = 0;
        double max = 0;
        // The price range starts inverted, so priceMax >= priceMin only once some row has a
        // numeric price.
        double priceMin = Double.MAX_VALUE;
        double priceMax = -Double.MAX_VALUE;
        for (StockRow r : rows) {
            if (bar > 0 && !Double.isNaN(r.number(bar))) {
                min = Math.min(min, r.number(bar));
                max = Math.max(max, r.number(bar));
            }
            for (int line : lines) {
                double v = r.number(line);
                if (!Double.isNaN(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            double p = r.number(5);
            if (!Double.isNaN(p)) {
                priceMin = Math.min(priceMin, p);
                priceMax = Math.max(priceMax, p);
            }
        }
        // Each row gets an equal slot. Example: w 300 with 20 rows gives step 15.
        float step = w / rows.size();
        if (bar > 0) {
            // Example: range -50..200 with top 72 and bottom 298 puts zero at 298 − 50/250×226 =
            // 252.8.
            float zero = valueToY(0, min, max, top, bottom);
            paint.setColor(TOTAL_COLOR);
            for (int i = 0; i < rows.size(); i++) {
                double v = rows.get(i).number(bar);
                if (Double.isNaN(v)) {
                    continue;
                }
                float yv = valueToY(v, min, max, top, bottom);
                // Each bar fills the middle 60% of its slot, 3..12 px for step 15. Min/max order
                // the edges, so negative values hang below the zero line.
                canvas.drawRect(i * step + step * 0.2f, Math.min(zero, yv), i * step + step * 0.8f,
                        Math.max(zero, yv), paint);
            }
        }
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        for (int k = 0; k < lines.length; k++) {
            paint.setColor(colors[k]);
            drawSeries(canvas, rows, lines[k], min, max, top, bottom, step);
        }
        // When every price is NaN this is skipped. When all prices are equal, valueToY draws them
        // on the middle line.
        if (priceMax >= priceMin) {
            paint.setColor(PRICE_COLOR);
            paint.setPathEffect(new DashPathEffect(new float[] {6, 4}, 0));
            drawSeries(canvas, rows, 5, priceMin, priceMax, top, bottom, step);
            paint.setPathEffect(null);
        }
    }

    private void drawSeries(Canvas canvas, List<StockRow> rows, int index, double min, double max,
                            float top, float bottom, float step) {
        // px -1 marks that no point has been placed yet. A real x is at least step/2, so it is
        // never negative.
        float px = -1;
        float py = 0;
        for (int i = 0; i < rows.size(); i++) {
            double v = rows.get(i).number(index);
            // A NaN row is skipped without resetting px, so the line joins the points on either
            // side of a gap.
            if (Double.isNaN(v)) {
                continue;
            }
            float x = i * step + step / 2;
            float yv = valueToY(v, min, max, top, bottom);
            if (px >= 0) {
                canvas.drawLine(px, py, x, yv, paint);
            }
            px = x;
            py = yv;
        }
    }

    private static float valueToY(double v, double min, double max, float top, float bottom) {
        // A flat range has no height to scale by and sits on the middle grid line.
        if (max <= min) {
            return (top + bottom) / 2;
        }
        // A linear map with min at bottom and max at top. Example: v 75 in 0..150 with top 72 and
        // bottom 298 gives 185.
        return (float) (bottom - (v - min) / (max - min) * (bottom - top));
    }
}
