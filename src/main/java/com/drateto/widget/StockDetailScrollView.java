package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The stock detail's scrolling column of sections; a listener hears every scroll (the page keeps
 * the offset, lastScrollY, to restore it).
 */
public class StockDetailScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(StockDetailScrollView view, int l, int t, int oldl, int oldt);
    }

    /** The vertical offset the page handled last. */
    public int lastScrollY = 0;

    private ScrollViewListener listener;

    public StockDetailScrollView(Context context) {
        super(context);
    }

    public StockDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the column scrolls (a section being dragged stops it). */
    private boolean pagingEnabled = true;

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
