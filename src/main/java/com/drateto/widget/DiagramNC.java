/*
 * Draws an item's minute prices for one session. Each point's x comes from its 1-based bar index
 * spread over slots(); its y comes from an axis that priceType chooses and that reference()
 * anchors. onDraw finds the day's high and low and widens them into the axis. It then draws the
 * grid, the reference line, the volume bars, the optional average line, the price line, an
 * optional second series on the same axis, and the labels. Last comes either the cursor readout or
 * the item's name. A single tap clears a showing cursor; otherwise it flips priceType and redraws.
 * Only setNCData and setNCData2 redraw; the other setters take effect on the next draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drateto.variable.object.NCData;

import java.util.Locale;

/**
 * The minute diagram (NC) of an item's trading day: the price line over the session with the
 * average-price line and the previous close, and the minute volumes under it (VOLUME_OUT) or along
 * its bottom (VOLUME_IN). PRICE_UP_DOWN centres the price axis on the previous close, PRICE_HIGH_LOW
 * spans the day's low to high; a tap switches between them. A press shows a cursor line with the
 * minute's time, price and volume. The odd-lot page draws a second line (the board lot's price).
 */
public class DiagramNC extends DiagramBase {

    public enum PriceType { PRICE_HIGH_LOW, PRICE_UP_DOWN }

    public enum VolumeType { VOLUME_IN, VOLUME_OUT }

    /** The odd-lot diagram's size: the small one in a split window, the full one otherwise. */
    public enum OddViewType { ODD_SMALL, ODD_FULL }

    public interface SingleClickListener {
        void onSingleClick();
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }

    public interface ViewMoveListener {
        void onViewMove(boolean isMoving);
    }

    /** SingleClickListener under the name the big-quote list uses. */
    public interface OnSingleClickListener extends SingleClickListener {
    }

    /** A long press on the diagram (the big-quote list opens the row's menu). */
    public interface OnLongClickListener {
        void onLongClick(android.view.View v);
    }

    /**
     * The barIndexes, closeValues, volumes, indexValues and closeTexts lists are read by the same
     * index up to size(), so they must line up.
     */
    protected NCData ncData;
    /**
     * Scaled with the primary series' min and max, so its values outside that range are placed
     * beyond the price area.
     */
    protected NCData ncData2;
    protected PriceType priceType = PriceType.PRICE_HIGH_LOW;
    protected VolumeType volumeType = VolumeType.VOLUME_OUT;
    /**
     * Values above 1 reserve a right margin for the percentage labels, and onDraw draws those
     * labels only then.
     */
    protected int priceRangeCount = 2;
    protected boolean drawClassical;
    /**
     * Draws the day's high and low values beside their points, each at the first minute that
     * reached it.
     */
    protected boolean showMaxMin = true;
    protected boolean showPrice = true;
    protected boolean showSpread;
    protected boolean showOddMainDeal;
    protected boolean oddView;
    protected boolean normalDiagram = true;
    protected OddViewType oddViewType = OddViewType.ODD_FULL;
    protected double volumeUnit = 1d;
    protected String volumeUnitText = "";
    private SingleClickListener singleClick;
    private DoubleClickListener doubleClick;
    private ViewMoveListener viewMove;

    public DiagramNC(Context context) {
        super(context);
    }

    public DiagramNC(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /** Same as resetLine (the name the odd-lot page uses). */
    public void reset() {
        resetLine();
    }

    public void setNCData(NCData data) {
        ncData = data;
        invalidate();
    }

    public NCData getNCData() {
        return ncData;
    }

    /** A second series drawn over the first (the odd-lot page's board-lot prices). */
    public void setNCData2(NCData data) {
        ncData2 = data;
        invalidate();
    }

    public void setPriceType(PriceType type) {
        priceType = type == null ? PriceType.PRICE_HIGH_LOW : type;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setVolumeType(VolumeType type) {
        volumeType = type == null ? VolumeType.VOLUME_OUT : type;
    }

    /** 2 labels the axis with prices and changes, 1 with prices only. */
    public void setPriceRangeCount(int count) {
        priceRangeCount = count;
    }

    /** The classical look: no average-price line. */
    public void setIsDrawClassical(boolean classical) {
        drawClassical = classical;
    }

    public void setShowMaxMin(boolean show) {
        showMaxMin = show;
    }

    public void setShowPrice(boolean show) {
        showPrice = show;
    }

    public void setShowSpread(boolean show) {
        showSpread = show;
    }

    public void setIsShowOddViewMainDeal(boolean show) {
        showOddMainDeal = show;
    }

    public void setOddViewType(OddViewType type) {
        oddViewType = type == null ? OddViewType.ODD_FULL : type;
    }

    public void setIsOddView(boolean odd) {
        oddView = odd;
    }

    public void setIsNormalDiagramNC(boolean normal) {
        normalDiagram = normal;
    }

    /** Volumes are shown divided by unit (e.g. 1000 shares a lot). */
    public void setVolumeUnit(double unit) {
        // A zero or negative unit falls back to 1, so formatVolume never divides by zero.
        volumeUnit = unit <= 0 ? 1d : unit;
    }

    public void setVolumeUnitText(String text) {
        volumeUnitText = text == null ? "" : text;
    }

    public void setOnSingleClick(SingleClickListener listener) {
        singleClick = listener;
    }

    public void setOnDoubleClick(DoubleClickListener listener) {
        doubleClick = listener;
    }

    public void setOnViewMove(ViewMoveListener listener) {
        viewMove = listener;
    }

    @Override
    protected void onSingleTap(float x) {
        // While a cursor shows, a tap only clears it: the price type stays, and the single-click
        // listener is not told.
        if (isShowingLine()) {
            resetLine();
            return;
        }
        priceType = priceType == PriceType.PRICE_HIGH_LOW ? PriceType.PRICE_UP_DOWN : PriceType.PRICE_HIGH_LOW;
        invalidate();
        if (singleClick != null) {
            singleClick.onSingleClick();
        }
    }

    @Override
    protected void onDoubleTapped() {
        super.onDoubleTapped();
        if (doubleClick != null) {
            doubleClick.onDoubleClick();
        }
    }

    @Override
    protected void onMoving(boolean isMoving) {
        super.onMoving(isMoving);
        if (viewMove != null) {
            viewMove.onViewMove(isMoving);
        }
    }

    protected double reference() {
        // Uses the item's parsed previous close. When that gives NaN, it falls back to the day's
        // first close, and it returns NaN when there is neither.
        double y = item == null ? Double.NaN : parse(item.yClose);
        if (Double.isNaN(y) && ncData != null && ncData.size() > 0) {
            y = ncData.closeValues.get(0);
        }
        return y;
    }

    private int slots() {
        // Uses dataCount as the session length when it is above 1. Otherwise it uses the last bar
        // index: a last index of 90 gives 90 slots, and a lone index 1 gives the minimum of 2, so
        // xOf never divides by zero.
        if (ncData != null && ncData.dataCount > 1) {
            return ncData.dataCount;
        }
        int last = ncData == null || ncData.size() == 0 ? 1 : ncData.barIndexes.get(ncData.size() - 1);
        return Math.max(2, last);
    }

    private float xOf(int index, float left, float width) {
        // Index 1 maps to left and index slots() to left + width; with 271 slots and a width of
        // 540, index 136 lands at left + 270, the centre.
        return left + (index - 1) * width / (slots() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ncData == null || ncData.size() == 0) {
            drawEmpty(canvas, ncData == null ? "" : "--");
            return;
        }
        float w = getWidth(), h = getHeight();
        textPaint.setTextSize(textSize);
        float labelW = showPrice ? textPaint.measureText("00000.00") : 0f;
        // The left margin holds the price labels only when showPrice is on, and the right margin
        // holds the percentages only when priceRangeCount is above 1.
        float left = labelW + 4, right = w - (priceRangeCount > 1 ? textPaint.measureText("-00.00%") + 4 : 4);
        float top = textSize + 4, bottom;
        float volTop, volBottom = h - textSize - 4;
        // VOLUME_OUT gives the price area 72% of the height above the volume line, with the bars
        // one text line below it. VOLUME_IN keeps the full height and draws the bars in the lowest
        // quarter.
        if (volumeType == VolumeType.VOLUME_OUT) {
            bottom = top + (volBottom - top) * 0.72f;
            volTop = bottom + textSize;
        } else {
            bottom = volBottom;
            volTop = top + (bottom - top) * 0.75f;
        }
        double ref = reference();
        double hi = -Double.MAX_VALUE, lo = Double.MAX_VALUE, maxVol = 0;
        int hiAt = 0, loAt = 0;
        for (int i = 0; i < ncData.size(); i++) {
            double c = ncData.closeValues.get(i);
            // The strict comparisons keep the first minute of a repeated high or low, and the
            // labels below are placed at that minute.
            if (c > hi) {
                hi = c;
                hiAt = i;
            }
            if (c < lo) {
                lo = c;
                loAt = i;
            }
            maxVol = Math.max(maxVol, ncData.volumes.get(i).doubleValue());
        }
        double max = hi, min = lo;
        // Centres the axis on the reference with the larger distance on both sides: reference 100,
        // high 103 and low 98 give 97 to 103. A day that never moved uses 1% of the reference with
        // a floor of 0.01, so reference 50 gives 49.5 to 50.5.
        if (priceType == PriceType.PRICE_UP_DOWN && !Double.isNaN(ref)) {
            double d = Math.max(Math.abs(hi - ref), Math.abs(lo - ref));
            if (d == 0) {
                d = Math.max(0.01, ref * 0.01);
            }
            max = ref + d;
            min = ref - d;
        } else if (!Double.isNaN(ref)) {
            // The high-low axis is stretched to include the reference, so its line and label stay
            // inside the price area.
            max = Math.max(max, ref);
            min = Math.min(min, ref);
        }
        // Guards the division in yOf when every price, and the reference if any, are equal.
        if (max == min) {
            max += 1;
            min -= 1;
        }
        float width = right - left;
        // grid and the previous close
        for (int i = 0; i <= 4; i++) {
            float y = top + (bottom - top) * i / 4f;
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        if (!Double.isNaN(ref)) {
            float y = yOf(ref, min, max, top, bottom);
            linePaint.setColor(EVEN);
            linePaint.setStrokeWidth(1f);
            canvas.drawLine(left, y, right, y, linePaint);
        }
        // volumes
        fillPaint.setStyle(Paint.Style.FILL);
        // Starting from the reference colours the first bar against the previous close; with no
        // reference, the first bar is compared with itself.
        double prev = ref;
        for (int i = 0; i < ncData.size(); i++) {
            double c = ncData.closeValues.get(i);
            float x = xOf(ncData.barIndexes.get(i), left, width);
            double v = ncData.volumes.get(i).doubleValue();
            float vh = maxVol <= 0 ? 0 : (float) (v / maxVol) * (volBottom - volTop);
            fillPaint.setColor(colorOf(c, Double.isNaN(prev) ? c : prev));
            canvas.drawRect(x - Math.max(1f, lineWidth / 2), volBottom - vh, x + Math.max(1f, lineWidth / 2), volBottom, fillPaint);
            prev = c;
        }
        // average price, then the price
        if (!drawClassical) {
            // Drawn before the price line so the price stays on top; the classical look leaves it
            // out.
            drawSeries(canvas, ncData, true, min, max, left, width, top, bottom, EVEN);
        }
        drawSeries(canvas, ncData, false, min, max, left, width, top, bottom, 0xFFFFFFFF);
        if (ncData2 != null && ncData2.size() > 0 && (showOddMainDeal || !oddView)) {
            drawSeries(canvas, ncData2, false, min, max, left, width, top, bottom, 0xFF33CCFF);
        }
        // axis labels
        if (showPrice) {
            textPaint.setColor(colorOf(max, ref));
            canvas.drawText(format(max), 2, top + textSize / 2, textPaint);
            textPaint.setColor(colorOf(min, ref));
            canvas.drawText(format(min), 2, bottom, textPaint);
            if (!Double.isNaN(ref)) {
                textPaint.setColor(EVEN);
                canvas.drawText(format(ref), 2, yOf(ref, min, max, top, bottom) + textSize / 3, textPaint);
            }
        }
        // A zero or NaN reference would make the percentage undefined, so those labels are
        // skipped.
        if (priceRangeCount > 1 && !Double.isNaN(ref) && ref != 0) {
            textPaint.setColor(colorOf(max, ref));
            canvas.drawText(percent(max, ref), right + 2, top + textSize / 2, textPaint);
            textPaint.setColor(colorOf(min, ref));
            canvas.drawText(percent(min, ref), right + 2, bottom, textPaint);
        }
        if (showMaxMin) {
            textPaint.setColor(UP);
            canvas.drawText(format(hi), xOf(ncData.barIndexes.get(hiAt), left, width), yOf(hi, min, max, top, bottom) - 2, textPaint);
            textPaint.setColor(DOWN);
            canvas.drawText(format(lo), xOf(ncData.barIndexes.get(loAt), left, width), yOf(lo, min, max, top, bottom) + textSize, textPaint);
        }
        // session times and the volume unit
        textPaint.setColor(0xFFCCCCCC);
        // Labels the axis ends by slot 1 and the last slot, so the right label is the session's
        // end time when dataCount is known.
        canvas.drawText(ncData.timeOfIndex(1), left, h - 2, textPaint);
        String end = ncData.timeOfIndex(slots());
        canvas.drawText(end, right - textPaint.measureText(end), h - 2, textPaint);
        if (volumeUnitText.length() > 0) {
            canvas.drawText(volumeUnitText, left + 2, volTop + textSize, textPaint);
        }
        // cursor line and the minute under it
        if (isShowingLine()) {
            int at = nearest(cursorX, left, width);
            if (at >= 0) {
                float x = xOf(ncData.barIndexes.get(at), left, width);
                linePaint.setColor(0xFFFFFFFF);
                linePaint.setStrokeWidth(1f);
                canvas.drawLine(x, top, x, volBottom, linePaint);
                String info = ncData.timeOfIndex(ncData.barIndexes.get(at)) + "  " + ncData.closeTexts.get(at)
                        + "  " + formatVolume(ncData.volumes.get(at).doubleValue());
                textPaint.setColor(0xFFFFFFFF);
                canvas.drawText(info, left, textSize, textPaint);
            }
        } else if (item != null && item.name != null) {
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(item.name, left, textSize, textPaint);
        }
    }

    /** The point nearest to x, or -1. */
    private int nearest(float x, float left, float width) {
        int best = -1;
        float bestD = Float.MAX_VALUE;
        for (int i = 0; i < ncData.size(); i++) {
            float d = Math.abs(xOf(ncData.barIndexes.get(i), left, width) - x);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    private void drawSeries(Canvas canvas, NCData data, boolean average, double min, double max, float left,
                            float width, float top, float bottom, int color) {
        Path path = new Path();
        boolean started = false;
        for (int i = 0; i < data.size(); i++) {
            double v = average ? data.indexValues.get(i) : data.closeValues.get(i);
            // Zero average values are skipped, and the path joins the points on either side of
            // them. started makes the first kept point the move-to point even when earlier ones
            // were skipped.
            if (average && v == 0) {
                continue;
            }
            float x = xOf(data.barIndexes.get(i), left, width), y = yOf(v, min, max, top, bottom);
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, linePaint);
    }

    private static float yOf(double v, double min, double max, float top, float bottom) {
        // Linear: max maps to top and min to bottom; with min 97, max 103, top 20 and bottom 164,
        // a value of 100 lands at 92.
        return (float) (bottom - (v - min) / (max - min) * (bottom - top));
    }

    private static String format(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String percent(double v, double ref) {
        // Change from the reference in percent, always signed: 103 against 100 gives "+3.00%".
        return String.format(Locale.US, "%+.2f%%", (v - ref) / ref * 100.0);
    }

    private String formatVolume(double v) {
        // Divides by the unit and rounds half up: 12500 with a unit of 1000 and the text "K" gives
        // "13K".
        return String.format(Locale.US, "%.0f", v / volumeUnit) + volumeUnitText;
    }
}
