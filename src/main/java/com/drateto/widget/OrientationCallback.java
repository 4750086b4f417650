package com.drateto.widget;

/** Lets a diagram view ask its page to turn the screen (ActivityInfo.SCREEN_ORIENTATION_*). */
public interface OrientationCallback {
    void setRequestedOrientation(int requestedOrientation);
}
