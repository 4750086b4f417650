package com.drateto.widget;

import android.view.View;

/**
 * A host's sliding side menu as the stock detail (style 3) drives it: it lays a menu layout in
 * as the right-hand menu and shows, hides and reports it.
 */
public interface SlidingMenuHost {

    /** The menu layout layoutId as the right-hand menu (inflated once, the same view afterwards). */
    View setRightMenu(int layoutId);

    void showMenu();

    void closeMenu();

    boolean isMenuShowing();
}
