package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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

    /** Makes a tab's content view by its tag (the platform's TabContentFactory). */
    public interface f_2 extends android.widget.TabHost.TabContentFactory {
    }

    /** Told the tag of the tab the user picked (the platform's OnTabChangeListener). */
    public interface g_2 extends android.widget.TabHost.OnTabChangeListener {
    }

    /** One tab: its tag, its indicator view and the factory of its content. */
    public class h {
        final android.widget.TabHost.TabSpec spec;

        h(String tag) {
            spec = newTabSpec(tag);
        }

        /** Sets the view that shows the tab in the tab bar. */
        public h f(View indicator) {
            spec.setIndicator(indicator);
            return this;
        }

        /** Sets the factory that makes the tab's content. */
        public h e(f_2 factory) {
            spec.setContent(factory);
            return this;
        }
    }

    /** A new tab with tag (newTabSpec). */
    public h f(String tag) {
        return new h(tag);
    }

    /** Adds a tab (addTab). */
    public void b(h tab) {
        addTab(tab.spec);
    }

    /** Finds the tab bar and content frame of the layout (setup). */
    public void g() {
        setup();
    }
}
