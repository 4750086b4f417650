/*
 * Turns a ListView into a drag-to-reorder list: a press on the right quarter of a row is
 * intercepted when a listener is set, after which onTouchEvent follows the finger row by row and
 * reports each change of row, then the whole move on release. dragStart and dragCurrent hold the
 * drag state between the two methods and are INVALID_POSITION when no drag is under way.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging them by their right-hand grip (the last quarter of
 * the row). While the finger moves, each step onto another row is reported to the DragListener
 * (from, to); lifting the finger reports the whole move to the DropListener.
 */
public class TouchInterceptor extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private int dragStart = INVALID_POSITION;
    private int dragCurrent = INVALID_POSITION;

    public TouchInterceptor(Context context) {
        super(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public boolean isDragging() {
        return dragStart != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With neither listener set, no touch is ever intercepted and the list behaves like a
        // plain ListView.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && (dragListener != null || dropListener != null)) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // The grip test is against the list's width, not the row's: with a 400px-wide list
            // only presses at x of 300 or more start a drag.
            if (position != INVALID_POSITION && ev.getX() >= getWidth() * 3f / 4f) {
                dragStart = position;
                dragCurrent = position;
                // Returning true on the down event sends the rest of the gesture to this view's
                // onTouchEvent instead of the row under the finger.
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Points between rows or outside the list give INVALID_POSITION and are ignored,
                // so dragCurrent always keeps the last real row; moving over rows 2, 3 then 4
                // reports drag(2,3) and drag(3,4).
                if (position != INVALID_POSITION && position != dragCurrent) {
                    if (dragListener != null) {
                        dragListener.drag(dragCurrent, position);
                    }
                    dragCurrent = position;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A cancel also reports a drop, to the last row reached; the state is cleared
                // before the listener runs, so isDragging is already false inside drop, and the
                // example above ends with drop(2,4).
                int from = dragStart;
                int to = dragCurrent;
                dragStart = INVALID_POSITION;
                dragCurrent = INVALID_POSITION;
                if (dropListener != null) {
                    dropListener.drop(from, to);
                }
                break;
            }
            default:
                break;
        }
        // Every event of a drag is consumed, so the list neither scrolls nor clicks rows while one
        // is under way.
        return true;
    }
}
