package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * The app's tab bar: a TabLayout whose tab titles take the size set with setTabTextSize and whose
 * tabs are at least setMinWidth wide (also tabs added later).
 */
public class DratetoTabLayout extends TabLayout {

    /** The tab titles' size in pixels; 0 keeps the default. */
    private float tabTextSizePx;
    /** Each tab's least width in pixels; 0 keeps the default. */
    private int tabMinWidth;

    public DratetoTabLayout(Context context) {
        super(context);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The tab titles' size in pixels. */
    public void setTabTextSize(float sizePx) {
        tabTextSizePx = sizePx;
        applyTextSize(this);
    }

    public float getTabTextSize() {
        return tabTextSizePx;
    }

    /** Each tab's least width in pixels (a scrollable bar shows that many per screen width). */
    public void setMinWidth(int widthPx) {
        tabMinWidth = widthPx;
        applyMinWidth();
        requestLayout();
    }

    public int getMinWidth() {
        return tabMinWidth;
    }

    private void applyMinWidth() {
        if (tabMinWidth <= 0 || getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setMinimumWidth(tabMinWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyMinWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        applyTextSize(this);
        super.onLayout(changed, l, t, r, b);
    }

    private void applyTextSize(View view) {
        if (tabTextSizePx <= 0) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getTextSize() != tabTextSizePx) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSizePx);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextSize(group.getChildAt(i));
            }
        }
    }
}
