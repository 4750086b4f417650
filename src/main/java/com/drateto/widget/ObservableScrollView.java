package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener when it scrolls, and can be put back at a remembered place.
 */
public class ObservableScrollView extends ScrollView {

    /** Told of every scroll with the new and the old offsets. */
    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    /** The stock detail (style 3) listener; told of this view's scrolling as its OnScrollChangedListener. */
    public void setScrollViewListener(com.drateto.widget.object.ScrollViewListener listener) {
        setOnScrollChangedListener(listener);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    /** Scrolls to the vertical offset y (e.g. one saved with getScrollY). */
    public void scrollToY(int y) {
        scrollTo(getScrollX(), y);
    }
}
