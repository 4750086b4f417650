package com.drateto.finance.chart.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.drateto.finance.chart.ChartView;

/**
 * Turns the touches on a chart page's views into the gestures the page handles: down, tap, double
 * tap, long press, drag (from the first touch to the current point), fling and pinch (with the
 * number of bars the chart would show at the new scale).
 */
public class OnTouchListenerImp1 implements View.OnTouchListener {

    /** The page's handling of the gestures; each returns whether it used the gesture. */
    public interface TouchCallback {
        boolean onDown(View view, float x, float y);

        boolean onTap(View view, float x, float y);

        boolean onDoubleTap(View view, float x, float y);

        boolean onLongPress(View view, float x, float y);

        boolean onLongPressStart(View view);

        /** A drag from (startX, startY) to (x, y). */
        boolean onDrag(View view, float startX, float startY, float x, float y);

        boolean onFling(View view, float velocityX, float velocityY);

        /** A pinch began around focusX; count is the bars the chart would show. */
        boolean onScaleStart(View view, float focusX, int count);

        boolean onScale(View view, float focusX, int count);
    }

    private Context context;
    private TouchCallback callback;
    private View current;
    private float startX, startY;
    private GestureDetector gestures;
    private ScaleGestureDetector scaler;
    private int scaleBaseCount = 0;

    public void init(Context context, TouchCallback callback) {
        this.context = context;
        this.callback = callback;
        gestures = null;
        scaler = null;
    }

    private void build() {
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                startX = e.getX();
                startY = e.getY();
                callback.onDown(current, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return callback.onTap(current, e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return callback.onDoubleTap(current, e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                callback.onLongPressStart(current);
                callback.onLongPress(current, e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaler != null && scaler.isInProgress()) {
                    return false;
                }
                return callback.onDrag(current, startX, startY, e2.getX(), e2.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return callback.onFling(current, vx, vy);
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scaleBaseCount = visibleCount(current);
                return callback.onScaleStart(current, d.getFocusX(), scaleBaseCount) || true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float factor = d.getScaleFactor();
                if (factor <= 0f) {
                    return false;
                }
                int count = Math.max(1, Math.round(scaleBaseCount / factor));
                if (callback.onScale(current, d.getFocusX(), count)) {
                    scaleBaseCount = count;
                    return true;
                }
                return false;
            }
        });
    }

    private static int visibleCount(View v) {
        if (v instanceof ChartView) {
            return ((ChartView) v).getVisibleCount();
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (callback == null || context == null) {
            return false;
        }
        if (gestures == null) {
            build();
        }
        current = v;
        boolean used = scaler.onTouchEvent(event);
        used |= gestures.onTouchEvent(event);
        return used;
    }
}
