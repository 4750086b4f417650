package com.drateto.trade.speedorder.widget.popup;

import android.view.View;

/**
 * The hotkey popup of the speed order pages under the name the futures page uses: a PopupPanel
 * (the account query shown under the hotkey, closed by a tap outside).
 */
public class TooltipPopup extends PopupPanel {

    public TooltipPopup(View content, int width, int height) {
        super(content, width, height);
    }
}
