/*
 * Splits each touch gesture between vertical list scrolling and a sideways ScrollListener. init
 * must run first, because until then the listener and gesture detector are null and every event
 * goes to the plain ListView. onTouchEvent reports down and up or cancel to the listener and feeds
 * each event to the detector. Once a drag turns horizontal, the rest of that gesture goes to the
 * listener instead of the list.
 */
package com.drateto.function.classical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The classical ticks list: vertical drags scroll the list, horizontal drags and flings are
 * handed to the ScrollListener, which moves the rows' right-hand columns sideways together.
 */
public class FinanceTickListView extends ListView {

    public interface ScrollListener {
        void onTouchDown(float x, float y);

        void onHorizontalScroll(int dx);

        void onTouchUp(float x, float y);

        /** A sideways fling: the arguments of ScrollerCompat.fling (startX, startY, velocityX, ...). */
        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                     int overX, int overY);
    }

    private ScrollListener listener;
    private GestureDetector gestures;
    /**
     * This flag stays set for the whole gesture and is cleared on the next ACTION_DOWN.
     */
    private boolean horizontal;

    public FinanceTickListView(Context context) {
        super(context);
    }

    public FinanceTickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceTickListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, ScrollListener scrollListener) {
        this.listener = scrollListener;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The first scroll step with more x than y movement sets the flag. Later, mostly
                // vertical steps of the same gesture are still sent sideways.
                if (!horizontal && Math.abs(distanceX) > Math.abs(distanceY)) {
                    horizontal = true;
                }
                if (horizontal && listener != null) {
                    // distanceX is the previous x minus the current one, so it is positive when
                    // the finger moves left. The cast drops the fraction.
                    listener.onHorizontalScroll((int) distanceX);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (horizontal && listener != null) {
                    // The velocity is negated so that a leftward fling, with negative velocityX,
                    // gives a positive scroll velocity. Every other argument is passed as 0.
                    listener.onFling(0, 0, (int) -velocityX, 0, 0, 0, 0, 0, 0, 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                horizontal = false;
                listener.onTouchDown(ev.getX(), ev.getY());
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onTouchUp(ev.getX(), ev.getY());
            }
        }
        // The detector sees every event because it is called before horizontal is tested. Only
        // horizontal gestures are kept from the list.
        if (gestures != null && gestures.onTouchEvent(ev) && horizontal) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
