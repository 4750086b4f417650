package com.drateto.variable.object.trade;

import android.view.KeyEvent;

/**
 * A trade page that the host activity hands its key presses and function events to.
 */
public interface FunctionEventListener {

    /** A key pressed while the page shows; true when the page handled it. */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /** A function event sent to the page, its parameters as text. */
    void onFunctionEvent(String params);
}
