package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A button on the action bar: one line of centred text that is cut with no ellipsis, without the
 * platform's minimum button size.
 */
public class DratetoActionBarButton extends DratetoButton {

    public DratetoActionBarButton(Context context) {
        super(context);
        init();
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setMinWidth(0);
        setMinimumWidth(0);
        setMinHeight(0);
        setMinimumHeight(0);
        setAllCaps(false);
    }
}
