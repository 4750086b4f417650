/*
 * Lays its children out as a grid of COLUMNS equal-width columns in child order, and turns a touch
 * into a CellTag for the cell under it. onMeasure sizes every child to the column width minus
 * padding and takes the tallest child as the common row height. onLayout and cellAt recompute that
 * row height the same way, so the three agree only while they share that rule. On ACTION_DOWN the
 * tag is stored with setTag before later events arrive. Once the DragLayer from setDragger is
 * dragging, onTouchEvent forwards move, drop and cancel to it in raw screen coordinates.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells (COLUMNS per row). A touch marks the cell under it: the layout's tag becomes a
 * CellTag for that cell before its click and long-click listeners run, so the listeners read
 * which cell was meant. selectTag picks the cell up on the DragLayer set with setDragger.
 */
public class CellLayout extends ViewGroup {

    public static final int COLUMNS = 4;

    /** The cell a touch was on: its view (null for an empty spot) and its column and row. */
    public static class CellTag {
        public View view;
        public int cellX;
        public int cellY;

        @Override
        public String toString() {
            return "CellTag[" + cellX + "," + cellY + "]";
        }
    }

    private int cellPadding;
    private DragLayer dragger;

    public CellLayout(Context context) {
        super(context);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The space around every cell, in pixels. */
    public void setPadding(int padding) {
        cellPadding = padding;
        requestLayout();
    }

    public void setDragger(DragLayer dragger) {
        this.dragger = dragger;
    }

    /** Picks the tagged cell up for dragging; its key is the cell view's tag. */
    public void selectTag(CellTag tag) {
        // Does nothing without a dragger, or when the tag points at an empty spot; a view tag that
        // is not a String is passed on as a null key.
        if (dragger != null && tag != null && tag.view != null) {
            Object key = tag.view.getTag();
            dragger.startDrag(tag.view, key instanceof String ? (String) key : null);
        }
    }

    /** The tag of the cell under (x, y) in this layout's coordinates. */
    public CellTag cellAt(float x, float y) {
        CellTag tag = new CellTag();
        Rect rect = new Rect();
        // Children are hit-tested first, so a touch inside a child's rectangle names that child;
        // its column and row come from its index, e.g. index 6 is column 2, row 1.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                tag.view = child;
                tag.cellX = i % COLUMNS;
                tag.cellY = i / COLUMNS;
                return tag;
            }
        }
        // For an empty spot the column comes from equal column widths, e.g. width 400 and x 250
        // give 400 / 4 = 100 and column 2; the zero checks keep an unsized layout, or one with no
        // children and no padding, from dividing by zero.
        int width = getWidth() / COLUMNS;
        tag.cellX = width > 0 ? (int) (x / width) : 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        // Row pitch matches onLayout: the tallest child plus one padding above and one below.
        int height = rowHeight + 2 * cellPadding;
        tag.cellY = height > 0 ? (int) (y / height) : 0;
        return tag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The tag is set here as well as in onTouchEvent because, when a child consumes the
            // down event, this layout's onTouchEvent never sees it, but onInterceptTouchEvent
            // still does.
            setTag(cellAt(ev.getX(), ev.getY()));
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTag(cellAt(ev.getX(), ev.getY()));
        }
        // While a drag is in progress every event is consumed here, so neither children nor click
        // listeners see it; positions are raw screen coordinates, which is what the DragLayer
        // calls take.
        if (dragger != null && dragger.isDragging()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                dragger.moveToScreen(ev.getRawX(), ev.getRawY());
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                dragger.drop((int) ev.getRawX(), (int) ev.getRawY());
            } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragger.cancelDrag();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each child gets exactly one column minus padding on both sides, e.g. width 400 and
        // padding 10 give 100 - 20 = 80; the child's height is left unconstrained so it can report
        // its own.
        int cellWidth = Math.max(0, width / COLUMNS - 2 * cellPadding);
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Rounds up, so 5 children need 2 rows and 0 children need none.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows * (rowHeight + 2 * cellPadding);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / COLUMNS;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child index i sits at column i % COLUMNS and row i / COLUMNS, so child order is grid
            // order; one padding is added inside each cell on the left and top.
            int left = (i % COLUMNS) * cellWidth + cellPadding;
            int top = (i / COLUMNS) * (rowHeight + 2 * cellPadding) + cellPadding;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
