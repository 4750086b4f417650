package com.drateto.widget;

/** What a diagram view asks of the page that shows it (the buy/sell ability page's name of OrientationCallback). */
public interface DiagramListener extends OrientationCallback {
}
