package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The grid of the hidden columns; it grows with its cells inside a scrolling page. */
public class OtherGridView extends GridView {

    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
