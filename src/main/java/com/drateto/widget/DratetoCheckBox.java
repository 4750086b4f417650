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
}
