package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The WebView of the news detail pages. A horizontal fling turns to the previous or next news
 * item through the swipe listener (OnPageSwipeListener: onPrevious / onNext, and an upward or
 * downward fling zooms in or out; SwipeListener: the four directions). While touch is locked (setUnlockTouch(false)) the page takes no scrolling
 * touches but the swipes still turn the page.
 */
public class NewsDetailWebView extends WebView {

    /** Minimum horizontal travel (px) and speed (px/s) of a fling that turns the page. */
    private static final int SWIPE_DISTANCE = 120;
    private static final int SWIPE_VELOCITY = 200;

    /** Previous / next news item. */
    public interface OnPageSwipeListener {
        void onPrevious();

        void onNext();

        void onZoomIn();

        void onZoomOut();
    }

    /** A fling in one of four directions. */
    public interface SwipeListener {
        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeDown();

        void onSwipeUp();
    }

    private GestureDetector detector;
    private OnPageSwipeListener pageListener;
    private SwipeListener swipeListener;
    private boolean touchUnlocked = true;

    public NewsDetailWebView(Context context) {
        super(context);
    }

    public NewsDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsDetailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwipeListener(Activity activity, OnPageSwipeListener listener) {
        pageListener = listener;
        swipeListener = null;
        detector = new GestureDetector(activity, new FlingListener());
    }

    public void setSwipeListener(Activity activity, SwipeListener listener) {
        swipeListener = listener;
        pageListener = null;
        detector = new GestureDetector(activity, new FlingListener());
    }

    /** false keeps the page from scrolling under touches; swipes still turn the page. */
    public void setUnlockTouch(boolean unlocked) {
        touchUnlocked = unlocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean swiped = detector != null && detector.onTouchEvent(event);
        if (!touchUnlocked) {
            return true;
        }
        return super.onTouchEvent(event) || swiped;
    }

    /** Hands a fling to the listener: right is the previous item, left the next one. */
    void onFling(float dx, float dy, float vx, float vy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(vx) < SWIPE_VELOCITY) {
                return;
            }
            if (dx > 0) {
                if (pageListener != null) {
                    pageListener.onPrevious();
                } else if (swipeListener != null) {
                    swipeListener.onSwipeRight();
                }
            } else {
                if (pageListener != null) {
                    pageListener.onNext();
                } else if (swipeListener != null) {
                    swipeListener.onSwipeLeft();
                }
            }
        } else if (pageListener != null && Math.abs(dy) >= SWIPE_DISTANCE && Math.abs(vy) >= SWIPE_VELOCITY) {
            if (dy < 0) {
                pageListener.onZoomIn();
            } else {
                pageListener.onZoomOut();
            }
        } else if (swipeListener != null && Math.abs(dy) >= SWIPE_DISTANCE && Math.abs(vy) >= SWIPE_VELOCITY) {
            if (dy > 0) {
                swipeListener.onSwipeDown();
            } else {
                swipeListener.onSwipeUp();
            }
        }
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            NewsDetailWebView.this.onFling(e2.getX() - e1.getX(), e2.getY() - e1.getY(), velocityX, velocityY);
            return true;
        }
    }
}
