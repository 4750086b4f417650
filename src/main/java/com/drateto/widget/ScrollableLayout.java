package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drateto.widget.object.ScrollViewListener;

/**
 * A vertical layout whose content can be scrolled (scrollTo / scrollBy); every change of its
 * scroll offset is told to the ScrollViewListener set on it.
 */
public class ScrollableLayout extends LinearLayout {

    private ScrollViewListener listener;

    public ScrollableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onLayoutScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
