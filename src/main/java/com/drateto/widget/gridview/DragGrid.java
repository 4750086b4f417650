/*
 * Runs the drag-and-drop of this grid's cells. The long-press listener set in init starts a drag:
 * it records the pressed position and, when the adapter is a DragGridAdapter, marks it dragging
 * and hides that cell. While a drag is active, onTouchEvent moves the item to whichever cell the
 * finger is over. Up or cancel ends the drag, and endDrag shows every cell again. With limit on,
 * positions 0 and 1 can neither be picked up nor become a target.
 */
package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The grid of the shown columns: a long press picks a cell up, moving over another cell moves it
 * there (DragGridAdapter.exchange), lifting the finger drops it. With the limit on, the first two
 * cells cannot be moved.
 */
public class DragGrid extends OtherGridView {

    private boolean limit;
    /**
     * INVALID_POSITION means no drag is active, and onTouchEvent only takes over events while this
     * holds a real position.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unhandled, so no drag starts on a fixed
                // cell.
                if (limit && position < 2) {
                    return false;
                }
                dragPosition = position;
                if (getAdapter() instanceof DragGridAdapter) {
                    ((DragGridAdapter) getAdapter()).setDragging(true);
                    ((DragGridAdapter) getAdapter()).setHiddenPosition(position);
                }
                return true;
            }
        });
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public boolean isLimit() {
        return limit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridAdapter) {
            DragGridAdapter adapter = (DragGridAdapter) getAdapter();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    // pointToPosition gives INVALID_POSITION when the finger is over a gap or
                    // outside the cells, and that case moves nothing.
                    int over = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (over != INVALID_POSITION && over != dragPosition && !(limit && over < 2)) {
                        adapter.exchange(dragPosition, over);
                        // After exchange the dragged item sits at over, so the next move starts
                        // from there; for example, dragging from 4 over 6 moves the item to 6 and
                        // dragPosition becomes 6.
                        dragPosition = over;
                    }
                    // Move events are not passed to the grid's own handling while dragging, so the
                    // grid does not scroll under the finger.
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragPosition = INVALID_POSITION;
                    adapter.endDrag();
                    return true;
                default:
                    break;
            }
        }
        // Without an active drag, or with another kind of adapter, events get the grid's normal
        // handling, which also detects the long press that starts a drag.
        return super.onTouchEvent(ev);
    }
}
