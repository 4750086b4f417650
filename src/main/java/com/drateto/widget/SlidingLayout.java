package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu that slides in over the pages: shown while open, gone while closed (the main
 * activity's kernel_side_menu).
 */
public class SlidingLayout extends FrameLayout {

    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isMenuOpen() {
        return getVisibility() == View.VISIBLE;
    }

    public void openMenu() {
        setVisibility(View.VISIBLE);
    }

    public void closeMenu() {
        setVisibility(View.GONE);
    }

    public void toggleMenu() {
        if (isMenuOpen()) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
