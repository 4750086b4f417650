package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field: an EditText that does not pad the font's ascent and descent, so text sized in pixels fits the row it is measured for.
 */
public class DratetoEditText extends EditText {

    public DratetoEditText(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public DratetoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    public DratetoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }
}
