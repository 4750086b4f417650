package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.widget.object.PriceLevel;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The minute price (volume at price) chart: one horizontal bar per traded price, highest price on
 * top, its length the volume traded at that price against the largest one. The level of the
 * current price is drawn yellow; above it the pressure line (the level of the largest volume
 * above the current price) red, below it the support line (largest volume below) green.
 */
public class MinutePriceView extends View {

    public static final int PRESSURE = 0;
    public static final int NOW_PRICE = 1;
    public static final int SUPPORT = 2;

    private static final int BAR_COLOR = 0xFF607D8B;
    private static final int NOW_COLOR = 0xFFFFC107;
    private static final int PRESSURE_COLOR = 0xFFE53935;
    private static final int SUPPORT_COLOR = 0xFF43A047;

    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private STKItem item;
    private final List<PriceLevel> levels = new ArrayList<PriceLevel>();
    private int[] linePositions = {-1, -1, -1};

    public MinutePriceView(Context context) {
        super(context);
        init();
    }

    public MinutePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MinutePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The item (its deal price marks the current level) and its levels, highest price first. */
    public void setData(STKItem item, List<PriceLevel> priceLevels) {
        this.item = item;
        levels.clear();
        if (priceLevels != null) {
            levels.addAll(priceLevels);
        }
        linePositions = computeLinePositions(item, levels);
        invalidate();
    }

    /**
     * Positions in the levels of {pressure line, current price, support line}; -1 where there is
     * none (no levels, no deal price, no level above / below it).
     */
    public int[] getAllLinePositions() {
        return linePositions.clone();
    }

    public List<PriceLevel> getLevels() {
        return new ArrayList<PriceLevel>(levels);
    }

    /** The rule of the three lines, for levels in descending price order. */
    public static int[] computeLinePositions(STKItem item, List<PriceLevel> levels) {
        int[] pos = {-1, -1, -1};
        if (levels == null || levels.isEmpty()) {
            return pos;
        }
        double deal = Double.NaN;
        if (item != null && item.deal != null) {
            try {
                deal = Double.parseDouble(item.deal.trim());
            } catch (NumberFormatException e) {
                deal = Double.NaN;
            }
        }
        if (Double.isNaN(deal)) {
            return pos;
        }
        // the current level: the traded price nearest the deal price
        double best = Double.MAX_VALUE;
        for (int i = 0; i < levels.size(); i++) {
            double d = Math.abs(levels.get(i).priceValue - deal);
            if (d < best) {
                best = d;
                pos[NOW_PRICE] = i;
            }
        }
        long maxAbove = -1, maxBelow = -1;
        for (int i = 0; i < levels.size(); i++) {
            PriceLevel l = levels.get(i);
            if (l.priceValue > deal && l.volumeValue > maxAbove) {
                maxAbove = l.volumeValue;
                pos[PRESSURE] = i;
            } else if (l.priceValue < deal && l.volumeValue > maxBelow) {
                maxBelow = l.volumeValue;
                pos[SUPPORT] = i;
            }
        }
        return pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = levels.size();
        float w = getWidth(), h = getHeight();
        if (n == 0 || w <= 0 || h <= 0) {
            return;
        }
        long max = 1;
        float labelW = 0;
        for (PriceLevel l : levels) {
            max = Math.max(max, l.volumeValue);
            labelW = Math.max(labelW, textPaint.measureText(l.price == null ? "" : l.price));
        }
        float rowH = Math.min(h / n, textPaint.getTextSize() * 1.6f);
        float barLeft = labelW + 8;
        float barMax = w - barLeft - textPaint.measureText(String.valueOf(max)) - 8;
        for (int i = 0; i < n; i++) {
            PriceLevel l = levels.get(i);
            float top = i * rowH;
            int color = BAR_COLOR;
            if (i == linePositions[NOW_PRICE]) {
                color = NOW_COLOR;
            } else if (i == linePositions[PRESSURE]) {
                color = PRESSURE_COLOR;
            } else if (i == linePositions[SUPPORT]) {
                color = SUPPORT_COLOR;
            }
            barPaint.setColor(color);
            float len = barMax > 0 ? barMax * l.volumeValue / max : 0;
            canvas.drawRect(barLeft, top + rowH * 0.15f, barLeft + len, top + rowH * 0.85f, barPaint);
            float baseline = top + rowH / 2 + textPaint.getTextSize() / 3;
            canvas.drawText(l.price == null ? "" : l.price, 2, baseline, textPaint);
            canvas.drawText(l.volume == null ? "" : l.volume, barLeft + len + 4, baseline, textPaint);
        }
    }
}
