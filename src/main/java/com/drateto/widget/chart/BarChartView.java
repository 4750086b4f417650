package com.drateto.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacked bars of the yearly dividends: per year one bar of cash, surplus and reserve stock
 * dividend (in the series colours given), the year under it; a touched bar is selected and
 * framed.
 */
public class BarChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<NativeDividenditem> items = new ArrayList<NativeDividenditem>();
    private int[] colors = {Color.CYAN, Color.YELLOW, Color.MAGENTA};
    private int selectBarItem = 0;

    public BarChartView(Context context) {
        super(context);
        paint.setTextSize(11 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The years shown (oldest drawn left) and the colours of cash, surplus and reserve. */
    public void setData(List<NativeDividenditem> data, int[] seriesColors) {
        items = data == null ? new ArrayList<NativeDividenditem>() : new ArrayList<NativeDividenditem>(data);
        if (seriesColors != null && seriesColors.length >= 3) {
            colors = seriesColors;
        }
        if (selectBarItem >= items.size()) {
            selectBarItem = Math.max(0, items.size() - 1);
        }
        invalidate();
    }

    /** The most rows of a JSON answer drawn as bars (the newest). */
    public static final int MAX_ROWS = 15;

    /**
     * The rows of a company-data JSON answer ({"root":{"item":[..]}}, newest first) as single bars:
     * a row's "a" its label and "c" its figure (e.g. the weekly change of the deposited shares), in
     * the first of the colours given; at most MAX_ROWS rows.
     */
    public void setData(org.json.JSONObject data, int[] seriesColors) {
        List<NativeDividenditem> rows = new ArrayList<NativeDividenditem>();
        org.json.JSONArray items = data == null || data.optJSONObject("root") == null ? null
                : data.optJSONObject("root").optJSONArray("item");
        for (int i = 0; items != null && i < items.length() && i < MAX_ROWS; i++) {
            org.json.JSONObject row = items.optJSONObject(i);
            if (row == null) {
                continue;
            }
            NativeDividenditem item = new NativeDividenditem();
            item.rentYear = row.optString("a", "");
            item.cash = row.optString("c", "0").replace(",", "");
            item.surplus = "0";
            item.reserve = "0";
            rows.add(item);
        }
        int color = seriesColors != null && seriesColors.length > 0 ? seriesColors[0] : colors[0];
        setData(rows, new int[]{color, color, color});
    }

    public int getSelectBarItem() {
        return selectBarItem;
    }

    public void setSelectBarItem(int index) {
        selectBarItem = index;
        invalidate();
    }

    public int getCount() {
        return items.size();
    }

    private float slotWidth() {
        return items.isEmpty() ? getWidth() : getWidth() / (float) items.size();
    }

    /** The list index of the bar under the event (and selects it), or -1 when none is hit. */
    public int getTouchedIndex(MotionEvent event) {
        if (items.isEmpty() || getWidth() == 0) {
            return -1;
        }
        int slot = (int) (event.getX() / slotWidth());
        if (slot < 0 || slot >= items.size()) {
            return -1;
        }
        // bars are drawn oldest first, the list is newest first
        int index = items.size() - 1 - slot;
        selectBarItem = index;
        invalidate();
        return index;
    }

    private float max() {
        float max = 0f;
        for (NativeDividenditem item : items) {
            float sum = NativeDividenditem.toFloat(item.cash) + NativeDividenditem.toFloat(item.surplus)
                    + NativeDividenditem.toFloat(item.reserve);
            max = Math.max(max, sum);
        }
        return max;
    }

    private float min() {
        float min = 0f;
        for (NativeDividenditem item : items) {
            float sum = NativeDividenditem.toFloat(item.cash) + NativeDividenditem.toFloat(item.surplus)
                    + NativeDividenditem.toFloat(item.reserve);
            min = Math.min(min, sum);
        }
        return min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float max = max();
        float min = min();
        float textHeight = paint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - textHeight;
        float scale = max - min <= 0 ? 0 : chartHeight * 0.9f / (max - min);
        float baseline = chartHeight + min * scale;
        float slot = slotWidth();
        for (int slotIndex = 0; slotIndex < items.size(); slotIndex++) {
            int index = items.size() - 1 - slotIndex;
            NativeDividenditem item = items.get(index);
            float left = slotIndex * slot + slot * 0.2f;
            float right = (slotIndex + 1) * slot - slot * 0.2f;
            float bottom = baseline;
            float[] parts = {NativeDividenditem.toFloat(item.cash), NativeDividenditem.toFloat(item.surplus),
                    NativeDividenditem.toFloat(item.reserve)};
            for (int s = 0; s < parts.length; s++) {
                float h = parts[s] * scale;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[s]);
                canvas.drawRect(left, Math.min(bottom - h, bottom), right, Math.max(bottom - h, bottom), paint);
                bottom -= h;
            }
            if (index == selectBarItem) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, Math.min(bottom, baseline), right, Math.max(bottom, baseline), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE1E1E1);
            canvas.drawText(item.rentYear, (left + right) / 2f, getHeight() - paint.descent(), paint);
        }
    }
}
