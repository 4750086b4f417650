package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The tab row of the easy pages: a PagerSlidingTabStrip whose tabs take a set text size (pixels)
 * and padding, applied to the tabs already built and to every rebuild.
 */
public class SlidingTabLayout extends PagerSlidingTabStrip {

    private float tabTextSize = -1f;
    private int[] tabPadding;

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text size of the tab titles in pixels. */
    public void setTabViewTextSize(float px) {
        tabTextSize = px;
        styleTabs();
    }

    private boolean fillScreen = true;

    /** Whether the tabs share the row's width equally (true) or each takes its title's width. */
    public void setIsFillScreen(boolean fill) {
        fillScreen = fill;
        styleTabs();
    }

    /** Padding of each tab in pixels. */
    public void setTabViewPadding(int left, int top, int right, int bottom) {
        tabPadding = new int[]{left, top, right, bottom};
        styleTabs();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        styleTabs();
    }

    private void styleTabs() {
        for (int i = 0; i < getTabCount(); i++) {
            TextView tab = (TextView) getTab(i);
            if (tabTextSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            tab.setLayoutParams(fillScreen
                    ? new android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            if (tabPadding != null) {
                tab.setPadding(tabPadding[0], tabPadding[1], tabPadding[2], tabPadding[3]);
            }
        }
    }
}
