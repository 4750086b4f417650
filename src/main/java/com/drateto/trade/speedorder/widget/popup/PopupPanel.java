package com.drateto.trade.speedorder.widget.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup the speed order pages show a hotkey's account query in, under the hotkey; a tap outside
 * closes it.
 */
public class PopupPanel extends PopupWindow {

    public PopupPanel(View content, int width, int height) {
        super(content, width, height, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFF1F2A36));
    }
}
