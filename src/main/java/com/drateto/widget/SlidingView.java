package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The title of the smart condition pages: it shows the current group's name; a tap opens (or
 * closes) the list of groups, and a sideways swipe moves to the previous or next group when
 * sliding is on (more than one group). A name wider than its room shows on one line, shrunk to fit, as a
 * DratetoTextView's value does.
 */
public class SlidingView extends DratetoTextView {

    /**
     * Pages name the three callbacks differently; each name hands over to the next, so a page
     * overrides whichever names it uses.
     */
    public interface SlidingListener {
        default void onPopupToggled(boolean isOpen) {
            onListToggle(isOpen);
        }

        /** onPopupToggled under the names the chart and detail pages use. */
        default void onListToggle(boolean isOpen) {
            onStateChanged(isOpen);
        }

        default void onStateChanged(boolean isOpen) {
            onSlidingStateChanged(isOpen);
        }

        default void onSlidingStateChanged(boolean isOpen) {
            onExpand(isOpen);
        }

        default void onExpand(boolean isOpen) {
            onToggle(isOpen);
        }

        /** onExpand under the name the chart page uses. */
        default void onToggle(boolean isOpen) {
        }

        default void onSlidePrevious() {
            onPrevious();
        }

        /** onSlidePrevious under the names the chart and detail pages use. */
        default void onPrevious() {
            onPreviousRequested();
        }

        default void onPreviousRequested() {
            onPreviousItem();
        }

        /** onPreviousRequested under the name the chart page uses. */
        default void onPreviousItem() {
        }

        default void onSlideNext() {
            onNext();
        }

        /** onSlideNext under the names the chart and detail pages use. */
        default void onNext() {
            onNextRequested();
        }

        default void onNextRequested() {
            onNextItem();
        }

        /** onNextRequested under the name the chart page uses. */
        default void onNextItem() {
        }
    }

    private SlidingListener listener;
    private boolean slidingEnabled = true;
    private boolean popupOpen;
    private final GestureDetector detector;

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggle();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!slidingEnabled || listener == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX > 0) {
                    listener.onSlidePrevious();
                } else {
                    listener.onSlideNext();
                }
                return true;
            }
        });
    }

    public void setTextName(String name) {
        setText(name);
    }

    public void setSmartEnableSliding(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Same as setSmartEnableSliding (the name the chart and detail pages use). */
    public void setEnableSliding(boolean enabled) {
        setSmartEnableSliding(enabled);
    }

    public void setOnSlidingViewListener(SlidingListener listener) {
        this.listener = listener;
    }

    /** Opens or closes the group list, telling the listener; the title shows selected while it is open. */
    public void toggle() {
        popupOpen = !popupOpen;
        setSelected(popupOpen);
        if (listener != null) {
            listener.onPopupToggled(popupOpen);
        }
    }

    /** The group list was closed from outside; the next tap opens it again. */
    /** Same as reset (the name the real-time diagram uses). */
    public void close() {
        reset();
    }

    public void reset() {
        popupOpen = false;
        setSelected(false);
    }

    /** reset under the name the stock detail frames use (the stock list was closed). */
    public void collapse() {
        reset();
    }

    public boolean isPopupOpen() {
        return popupOpen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
