package com.drateto.widget.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll view that tells a listener where it scrolled, so a page can keep a header
 * row stuck at the top once the content beneath has scrolled past it.
 */
public class StickyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(StickyScrollView view, int x, int y, int oldX, int oldY);
    }

    private OnScrollListener scrollListener;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
