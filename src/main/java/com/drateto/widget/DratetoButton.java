package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button: a Button that does not pad the font's ascent and descent, so text sized in pixels fits the button it is measured for.
 */
public class DratetoButton extends Button {

    public DratetoButton(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public DratetoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    public DratetoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }
}
