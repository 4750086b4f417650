package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The larger one-day diagram a big-quote list row shows: DiagramNC with its time labels in a
 * colour of their own and a long press handed to the list (the row's menu).
 */
public class DiagramBigNC extends DiagramNC {

    private OnLongClickListener longClick;
    private final GestureDetector longPressDetector;

    public DiagramBigNC(Context context) {
        this(context, null);
    }

    public DiagramBigNC(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longClick != null) {
                    longClick.onLongClick(DiagramBigNC.this);
                }
            }
        });
    }

    /** The colour of the time labels under the diagram. */
    public void setTimeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setOnLongClick(OnLongClickListener listener) {
        longClick = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        longPressDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
