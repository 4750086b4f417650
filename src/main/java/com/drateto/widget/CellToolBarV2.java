/*
 * Adds an edit mode to the shortcut toolbar and acts as a DragLayer drop target. In EDIT mode,
 * onDrop finds the cell view whose screen rectangle holds the drop point. It builds a new CellItem
 * from the drop key and the first icon and text found inside the dragged view, writes it into that
 * slot of the cell list, rebuilds the cells and reports the list through ClickListener.
 * setClickListener also routes ordinary cell taps to that same listener.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The shortcut toolbar with an edit mode: in EDIT mode a cell dragged from a CellLayout (through
 * the DragLayer) and dropped on a slot replaces that slot, and the listener hears the new list.
 */
public class CellToolBarV2 extends CellToolBar implements DragLayer.DropTarget {

    public enum ViewMode {
        NORMAL,
        EDIT
    }

    /** Taps on cells and changes of the cell list. */
    public interface ClickListener {
        void onCellClick(View view, int position, CellToolBar.CellItem item);

        void onCellListChanged(ArrayList<CellToolBar.CellItem> list);
    }

    private ViewMode viewMode = ViewMode.NORMAL;
    private ClickListener clickListener;

    public CellToolBarV2(Context context) {
        super(context);
    }

    public CellToolBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMode(ViewMode mode) {
        viewMode = mode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Routes the base class's cell taps to the given listener, and keeps the listener so onDrop
     * can report list changes to it.
     */
    public void setClickListener(final ClickListener listener) {
        clickListener = listener;
        setOnCellClickListener(new OnCellClickListener() {
            @Override
            public void onCellClick(View view, int position, CellItem item) {
                listener.onCellClick(view, position, item);
            }
        });
    }

    /** The slot under the screen point, or -1. */
    public int slotAt(int screenX, int screenY) {
        // Compares the point against each cell's visible rectangle in screen coordinates, the same
        // frame as the drop point; the first match in child order wins.
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getGlobalVisibleRect(rect);
            if (rect.contains(screenX, screenY)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onDrop(View source, String key, int screenX, int screenY) {
        if (viewMode != ViewMode.EDIT || key == null) {
            return false;
        }
        int slot = slotAt(screenX, screenY);
        // The slot must exist in the cell list as well as among the child views, since the two
        // match only after rebuild has run.
        if (slot < 0 || slot >= cells.size()) {
            return false;
        }
        CellItem item = new CellItem();
        item.key = key;
        item.icon = findIcon(source);
        item.label = findLabel(source);
        // Replaces rather than inserts, so the list keeps its length; rebuild then recreates every
        // cell view from the list, and the listener receives the toolbar's own list object.
        cells.set(slot, item);
        rebuild();
        if (clickListener != null) {
            clickListener.onCellListChanged(cells);
        }
        return true;
    }

    /**
     * Depth-first search for the first ImageView; one without a drawable yields null, and the
     * search moves on to the next sibling.
     */
    private static Drawable findIcon(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Drawable d = findIcon(group.getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView, whose text is returned even when empty; a Button
     * also matches, because it is a TextView.
     */
    private static String findLabel(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String s = findLabel(group.getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
