package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.NCData;

/**
 * The small minute diagram (NC) of a finance list row: the deal price of each traded minute as a
 * line over the session, with the reference (yesterday's close) as a dashed level. The line is red
 * above the reference, green below it.
 */
public class DiagramSmallNC extends View {

    private NCData data;
    private double reference = Double.NaN;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint referencePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiagramSmallNC(Context context) {
        super(context);
        init();
    }

    public DiagramSmallNC(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        referencePaint.setStyle(Paint.Style.STROKE);
        referencePaint.setColor(Color.GRAY);
        referencePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{4f, 4f}, 0f));
    }

    /** The minute data to draw and the reference price (NaN: none). */
    public void setData(NCData data, double reference) {
        this.data = data;
        this.reference = reference;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.closeValues.isEmpty()) {
            return;
        }
        int count = data.closeValues.size();
        double max = Double.isNaN(reference) ? -Double.MAX_VALUE : reference;
        double min = Double.isNaN(reference) ? Double.MAX_VALUE : reference;
        for (Double v : data.closeValues) {
            max = Math.max(max, v);
            min = Math.min(min, v);
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        double range = max - min == 0 ? 1 : max - min;
        // the session's length in minutes when known, else the points drawn so far
        int slots = Math.max(data.dataCount > 0 ? data.dataCount : count, 2);
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            int slot = i < data.barIndexes.size() ? Math.max(data.barIndexes.get(i) - 1, 0) : i;
            float x = getPaddingLeft() + w * slot / (slots - 1);
            float y = getPaddingTop() + (float) ((max - data.closeValues.get(i)) / range * h);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        double last = data.closeValues.get(count - 1);
        linePaint.setColor(Double.isNaN(reference) || last == reference ? Color.WHITE
                : last > reference ? Color.RED : Color.GREEN);
        if (!Double.isNaN(reference)) {
            float y = getPaddingTop() + (float) ((max - reference) / range * h);
            canvas.drawLine(getPaddingLeft(), y, getPaddingLeft() + w, y, referencePaint);
        }
        canvas.drawPath(path, linePaint);
    }
}
