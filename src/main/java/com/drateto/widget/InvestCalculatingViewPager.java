package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the investment calculator's tabs. Its pages hold tables whose columns scroll
 * sideways, so the pager changes page only through its tabs, never by a swipe.
 */
public class InvestCalculatingViewPager extends ViewPager {

    private boolean swipeEnabled = false;

    public InvestCalculatingViewPager(Context context) {
        super(context);
    }

    public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
