package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab host: the platform TabHost (its tab widget and content frame come from the
 * layout), with the tab-change listener under the name the account pages use.
 */
public class TabHost extends android.widget.TabHost {

    /** A listener of tab changes; the platform's OnTabChangeListener. */
    public interface OnTabChangedListener extends android.widget.TabHost.OnTabChangeListener {
    }

    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
