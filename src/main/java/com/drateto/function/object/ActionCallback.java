package com.drateto.function.object;

/**
 * Receives the remote-control keys that the TV frame routes to one area: the four D-pad
 * directions, back, and the moment focus leaves the area.
 */
public interface ActionCallback {

    void onUp();

    void onDown();

    void onLeft();

    void onRight();

    void onBack();

    void onLoseFocus();
}
