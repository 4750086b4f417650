package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view: a TextView that does not pad the font's ascent and descent, so text sized
 * in pixels fits the rows it is measured for.
 */
public class DratetoTextView extends TextView {

    public DratetoTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public DratetoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    public DratetoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }
}
