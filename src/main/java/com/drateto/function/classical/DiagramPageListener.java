package com.drateto.function.classical;

import com.drateto.widget.OrientationCallback;

/** The page of a classical diagram view: the view asks it to turn the screen. */
public interface DiagramPageListener extends OrientationCallback {
}
