package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;

import java.math.BigDecimal;

/**
 * One row of a tick list, drawn as equal-width cells: each column key (TIME, BUY, SELL, DEAL,
 * UPDN, STARTDAY (the trade's own volume), VOLUME / TOTAL_VOLUME (總量, the day's running total); SIMPLE_VOLUME / COMBINE_VOLUME for a single volume cell) shows that
 * value of the tick row (see TickData). Prices are coloured against the item's reference price;
 * the volume cell is the tick's own volume, or the accumulated volume less the previous row's
 * (setLastVolume) when the row has none.
 */
public class FinanceTickView extends View {

    private String[] columnKeys = new String[] {"TIME", "DEAL", "VOLUME"};
    private String[] tick;
    private STKItem item;
    private boolean twIndexPoint;
    private long lastVolume;
    private float textSize = 24f;
    private float dateTextSize = 24f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FinanceTickView(Context context) {
        super(context);
    }

    public FinanceTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceTickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnKey(String[] keys) {
        if (keys != null && keys.length > 0) {
            columnKeys = keys;
        }
    }

    public void setColumnKey(String key) {
        columnKeys = new String[] {key};
    }

    public String[] getColumnKey() {
        return columnKeys;
    }

    public void setIsTWIndexPoint(boolean indexPoint) {
        twIndexPoint = indexPoint;
    }

    public void setTickData(String[] row) {
        tick = row;
    }

    public String[] getTickData() {
        return tick;
    }

    public void setSTKItem(STKItem item) {
        this.item = item;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setDateTextSize(float size) {
        dateTextSize = size;
    }

    public void setLastVolume(long volume) {
        lastVolume = volume;
    }

    private int gravity = android.view.Gravity.CENTER;
    private boolean newStockDetail;

    /** How the cells' texts sit in them (Gravity.LEFT / RIGHT / CENTER). */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setIsNewStockDetail(boolean newStockDetail) {
        this.newStockDetail = newStockDetail;
    }

    /** The text of one cell of the row ("" when the row lacks it). */
    public String getCellText(String key) {
        if (tick == null || key == null) {
            return "";
        }
        switch (key.trim()) {
            case "TIME":
            case "DATE":
                return formatTime(value(TickData.TIME));
            case "BUY":
                return value(TickData.BUY);
            case "SELL":
                return value(TickData.SELL);
            case "DEAL":
            case "PRICE":
            case "INDEX_PRICE":
                return value(TickData.PRICE);
            case "UPDN":
            case "UPDN_PRICE":
                return change();
            case "TOTAL_VOLUME":
            case "VOLUME":
                return value(TickData.TOTAL_VOLUME);
            case "SIMPLE_VOLUME":
            case "COMBINE_VOLUME":
            default:
                return volume();
        }
    }

    private String value(int index) {
        return tick != null && index < tick.length && tick[index] != null ? tick[index] : "";
    }

    private String volume() {
        String v = value(TickData.VOLUME);
        if (v.length() > 0) {
            return v;
        }
        try {
            long total = Long.parseLong(value(TickData.TOTAL_VOLUME));
            return String.valueOf(Math.max(0, total - lastVolume));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private String change() {
        String c = value(TickData.CHANGE);
        if (c.length() > 0 || item == null || item.yClose == null) {
            return c;
        }
        try {
            BigDecimal d = new BigDecimal(value(TickData.PRICE)).subtract(new BigDecimal(item.yClose));
            return (d.signum() > 0 ? "+" : "") + d.toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String formatTime(String t) {
        if (t.length() == 6) {
            return t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4, 6);
        }
        return t;
    }

    /** Red above the reference price, green below, white level (yellow for volumes). */
    private int colorOf(String key) {
        if ("TIME".equals(key)) {
            return Color.WHITE;
        }
        if (key.contains("VOLUME") || "STARTDAY".equals(key)) {
            return 0xFFFFCE41;
        }
        String price = key.startsWith("UPDN") ? null : getCellText(key);
        try {
            if (key.startsWith("UPDN")) {
                String c = change();
                return c.startsWith("+") ? 0xFFFF3030 : c.startsWith("-") ? 0xFF20C020 : Color.WHITE;
            }
            if (item == null || item.yClose == null || price.length() == 0) {
                return Color.WHITE;
            }
            int cmp = new BigDecimal(price).compareTo(new BigDecimal(item.yClose));
            return cmp > 0 ? 0xFFFF3030 : cmp < 0 ? 0xFF20C020 : Color.WHITE;
        } catch (NumberFormatException e) {
            return Color.WHITE;
        }
    }

    /** A text shown in place of the tick row (null goes back to the row, e.g. a level's volume). */
    private String fixedText;
    /** The colour of the fixed text; 0 for the colour the column key gives. */
    private int fixedColor;
    private boolean oddLotView;

    /** Shows text instead of the tick row's cells; null shows the row again. */
    public void setText(String text) {
        fixedText = text;
        invalidate();
    }

    public String getText() {
        return fixedText;
    }

    /** The colour of the text set with setText. */
    public void setTextColor(int color) {
        fixedColor = color;
        invalidate();
    }

    /** The row belongs to an odd-lot list (volumes in shares). */
    public void setIsOddLotView(boolean oddLot) {
        oddLotView = oddLot;
    }

    public boolean isOddLotView() {
        return oddLotView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fixedText != null) {
            int horizontal = gravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
            paint.setTextAlign(horizontal == android.view.Gravity.LEFT ? Paint.Align.LEFT
                    : horizontal == android.view.Gravity.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setColor(fixedColor != 0 ? fixedColor : colorOf(columnKeys.length > 0 ? columnKeys[0].trim() : "VOLUME"));
            float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
            float x = paint.getTextAlign() == Paint.Align.LEFT ? 0
                    : paint.getTextAlign() == Paint.Align.RIGHT ? getWidth() : getWidth() / 2f;
            canvas.drawText(fixedText, x, y, paint);
            return;
        }
        if (tick == null || columnKeys.length == 0) {
            return;
        }
        float cell = getWidth() / (float) columnKeys.length;
        int horizontal = gravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
        paint.setTextAlign(horizontal == android.view.Gravity.LEFT ? Paint.Align.LEFT
                : horizontal == android.view.Gravity.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER);
        for (int i = 0; i < columnKeys.length; i++) {
            String key = columnKeys[i].trim();
            paint.setTextSize("TIME".equals(key) ? dateTextSize : textSize);
            String text = getCellText(key);
            float wide = paint.measureText(text);
            if (wide > cell) {
                paint.setTextSize(paint.getTextSize() * cell / wide);
            }
            paint.setColor(colorOf(key));
            float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
            float x = paint.getTextAlign() == Paint.Align.LEFT ? cell * i
                    : paint.getTextAlign() == Paint.Align.RIGHT ? cell * (i + 1) : cell * i + cell / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }
}
