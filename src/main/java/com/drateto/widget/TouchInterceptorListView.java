package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place. A touch that starts on the grab area of a row
 * (its right-hand part, grabFraction of the width; the move handle of the edit rows) picks the
 * row up; while the finger crosses other rows the DragListener hears each step (from, to), and on
 * release the DropListener hears the whole move (first row, last row). Other touches are handled
 * as by a plain list.
 */
public class TouchInterceptorListView extends ListView {

    /** One step of a drag: the row at from now sits at to. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** The end of a drag: the row picked up at from was let go at to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private float grabFraction = 0.15f;
    private int dragStart = INVALID_POSITION;
    private int dragCurrent = INVALID_POSITION;

    public TouchInterceptorListView(Context context) {
        super(context);
    }

    public TouchInterceptorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Share of the row width, from the right edge, where a touch picks the row up. */
    public void setGrabFraction(float fraction) {
        grabFraction = fraction;
    }

    public boolean isDragging() {
        return dragStart != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getX() >= getWidth() * (1f - grabFraction)) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != AdapterView.INVALID_POSITION) {
                dragStart = position;
                dragCurrent = position;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragStart == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != AdapterView.INVALID_POSITION && position != dragCurrent) {
                    moveTo(position);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != AdapterView.INVALID_POSITION && position != dragCurrent) {
                    moveTo(position);
                }
                int from = dragStart;
                int to = dragCurrent;
                dragStart = INVALID_POSITION;
                dragCurrent = INVALID_POSITION;
                if (dropListener != null) {
                    dropListener.drop(from, to);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void moveTo(int position) {
        int from = dragCurrent;
        dragCurrent = position;
        if (dragListener != null) {
            dragListener.drag(from, position);
        }
    }
}
