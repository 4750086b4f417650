package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.object.DiagramItem;

/**
 * The common part of the quote diagrams (minute diagram, long-range chart, trend): the item, text
 * and line sizes, the empty-data text, and the touch handling: a tap, a double tap, and a press
 * that shows a cursor line which follows the finger until it is lifted.
 */
public abstract class DiagramBase extends View {

    /** The touches a page follows (e.g. to stop its pager while the user drags on the diagram). */
    public interface GestureListener {
        void onDoubleClick();

        void onMove(boolean isMoving);

        void onRelease();
    }

    /** Gives the texts shown for the point under the cursor line (TIME, PRICE_CLOSE, ...). */
    public interface QueryPriceLineListener {
        Bundle onQueryPriceLine(DiagramItem diagramItem);
    }

    protected STKItem item;
    protected float lineWidth = 2f;
    protected float textSize = 24f;
    protected float emptyTextSize = 32f;
    protected boolean showRange = false;
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint();
    /** The x of the cursor line, -1 when none is shown. */
    protected float cursorX = -1f;
    protected GestureListener gestureListener;
    protected QueryPriceLineListener queryListener;
    private final GestureDetector detector;
    private boolean moving;

    public static final int UP = 0xFFFF3030;
    public static final int DOWN = 0xFF20C020;
    public static final int EVEN = 0xFFFFD700;

    public DiagramBase(Context context) {
        this(context, null);
    }

    public DiagramBase(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFF404040);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{4f, 4f}, 0f));
        textPaint.setColor(0xFFCCCCCC);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap(e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapped();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                moveCursor(e.getX());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (cursorX >= 0) {
                    moveCursor(e2.getX());
                    return true;
                }
                return false;
            }
        });
    }

    public void setItem(STKItem item) {
        this.item = item;
    }

    public STKItem getItem() {
        return item;
    }

    public void setLineWidth(float width) {
        lineWidth = Math.max(1f, width);
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setEmptyTextSize(float size) {
        emptyTextSize = size;
    }

    /** Shows the change in percent beside the prices. */
    public void setShowRange(boolean show) {
        showRange = show;
    }

    public void setOnGestureEvent(GestureListener listener) {
        gestureListener = listener;
    }

    public void setOnQueryPriceLine(QueryPriceLineListener listener) {
        queryListener = listener;
    }

    /** Whether the cursor line is shown. */
    public boolean isShowingLine() {
        return cursorX >= 0;
    }

    /** Same as isShowingLine (the name the trend page uses). */
    public boolean isQuerying() {
        return isShowingLine();
    }

    /** Hides the cursor line. */
    public void resetLine() {
        cursorX = -1f;
        invalidate();
    }

    protected void onSingleTap(float x) {
        if (cursorX >= 0) {
            resetLine();
        }
    }

    protected void onDoubleTapped() {
        if (gestureListener != null) {
            gestureListener.onDoubleClick();
        }
    }

    protected void onMoving(boolean isMoving) {
        if (gestureListener != null) {
            gestureListener.onMove(isMoving);
        }
    }

    private void moveCursor(float x) {
        cursorX = Math.max(0f, Math.min(x, getWidth()));
        if (!moving) {
            moving = true;
            onMoving(true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean used = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (moving) {
                moving = false;
                onMoving(false);
            }
            if (gestureListener != null) {
                gestureListener.onRelease();
            }
        }
        return used || super.onTouchEvent(event);
    }

    /** Draws text centred in the view when there is no data. */
    protected void drawEmpty(Canvas canvas, String text) {
        textPaint.setTextSize(emptyTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    protected static int colorOf(double value, double reference) {
        if (value > reference) {
            return UP;
        }
        if (value < reference) {
            return DOWN;
        }
        return EVEN;
    }

    protected static double parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
