package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's check box: a platform CheckBox that toggles on a tap and keeps its state through
 * setChecked / isChecked.
 */
public class DratetoCheckBox extends CheckBox {

    public DratetoCheckBox(Context context) {
        super(context);
    }

    public DratetoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /** The look of the box: 1 light text (dark pages), 2 white text with padding (the order page). */
    public void setStyle(int style) {
        if (style == 2) {
            setTextColor(android.graphics.Color.WHITE);
            setPadding(8, 4, 8, 4);
        } else {
            setTextColor(style == 1 ? android.graphics.Color.LTGRAY : android.graphics.Color.BLACK);
        }
    }
}
