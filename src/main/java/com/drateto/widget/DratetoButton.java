package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button: a Button that does not pad the font's ascent and descent, so text sized in pixels fits the button it is measured for.
 * It is the app's text view in the platform's button style.
 */
public class DratetoButton extends DratetoTextView {

    public DratetoButton(Context context) {
        this(context, null);
    }

    public DratetoButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }

    public DratetoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
