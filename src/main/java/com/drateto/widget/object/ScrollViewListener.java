package com.drateto.widget.object;

import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.ScrollableLayout;

/**
 * Told of the scrolling of a page's body: a scroll view (ObservableScrollView, through its
 * OnScrollChangedListener) or a ScrollableLayout, with the new and the old offsets.
 */
public interface ScrollViewListener extends ObservableScrollView.OnScrollChangedListener {

    void onLayoutScrollChanged(ScrollableLayout layout, int x, int y, int oldX, int oldY);
}
