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

    /**
     * The page's handling under the chart page's names: a drag is a scroll, a pinch a zoom, a
     * down carries no point, and a tap comes as soon as the finger lifts (onSingleTap) and again
     * once it is not a double tap (onTapConfirmed).
     */
    public interface GestureListener extends TouchCallback {
        boolean onScroll(View view, float startX, float startY, float toX, float toY);

        boolean onZoomStart(View view, float focusX, int count);

        boolean onZoom(View view, float focusX, int count);

        boolean onSingleTap(View view, float x, float y);

        boolean onTapConfirmed(View view, float x, float y);

        boolean onDown(View view);

        @Override
        default boolean onDown(View view, float x, float y) {
            return onDown(view);
        }

        @Override
        default boolean onTap(View view, float x, float y) {
            return onTapConfirmed(view, x, y);
        }

        @Override
        default boolean onLongPressStart(View view) {
            return false;
        }

        @Override
        default boolean onDrag(View view, float startX, float startY, float x, float y) {
            return onScroll(view, startX, startY, x, y);
        }

        @Override
        default boolean onScaleStart(View view, float focusX, int count) {
            return onZoomStart(view, focusX, count);
        }

        @Override
        default boolean onScale(View view, float focusX, int count) {
            return onZoom(view, focusX, count);
        }
    }

    /** Told when a drag reaches (true) or leaves the edge of the data. */
    public interface ScrollCallback {
        void onScrollChanged(boolean isAtEdge);
    }

    /** While locked, drags are not handed to the page. */
    public static class ScrollLock {
        private boolean locked = false;

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isLocked() {
            return locked;
        }
    }

    /** Whether drags reach the page; taps always do. */
    public static class TouchState {
        private boolean active = true;

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    public ScrollCallback scrollCallback;
    public final ScrollLock scrollLock = new ScrollLock();
    public final TouchState touchCallback = new TouchState();
    /** The page's touch mode (e.g. 3: inquiry with the cursor shown, 0: normal). */
    private int mode = 0;

    private Context context;
    private TouchCallback callback;
    private View current;
    private float startX, startY;
    private GestureDetector gestures;
    private ScaleGestureDetector scaler;
    private int scaleBaseCount = 0;

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /** Sets the touch mode; leaving a mode unlocks scrolling and re-activates the handling. */
    public void setMode(int mode) {
        if (mode != this.mode) {
            scrollLock.setLocked(false);
            touchCallback.setActive(true);
        }
        this.mode = mode;
    }

    /** setMode under the name the chart page uses when it clears its cursor. */
    public void setState(int state) {
        setMode(state);
    }

    public int getMode() {
        return mode;
    }

    /** init under the name the chart page uses. */
    public void setHandler(Context context, TouchCallback callback) {
        init(context, callback);
    }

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
            public boolean onSingleTapUp(MotionEvent e) {
                if (callback instanceof GestureListener) {
                    return ((GestureListener) callback).onSingleTap(current, e.getX(), e.getY());
                }
                return false;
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
                if (scrollLock.isLocked() || !touchCallback.isActive()) {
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
