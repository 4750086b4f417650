package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The order frame's one-line account text that shrinks to fit its width (the same view as the
 * securities widget of that name).
 */
public class AutoResizeTextView extends com.drateto.securities.widget.textview.AutoResizeTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
