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
        public h setIndicator(View indicator) {
            spec.setIndicator(indicator);
            return this;
        }

        /** Uses the view with this id in the content frame as the tab's content. */
        public h setContent(int viewId) {
            spec.setContent(viewId);
            // as the platform's content by id: hidden until its tab is selected
            ids.put(spec.getTag(), viewId);
            View content = getTabContentView().findViewById(viewId);
            if (content != null) {
                content.setVisibility(View.GONE);
            }
            return this;
        }

        /** Sets the factory that makes the tab's content. */
        public h setContent(f_2 factory) {
            factories.put(spec.getTag(), factory);
            spec.setContent(factory);
            return this;
        }
    }

    /** The tags of the tabs added through h in order, their content factories and shown contents. */
    private final java.util.List<String> tags = new java.util.ArrayList<String>();
    private final java.util.Map<String, f_2> factories = new java.util.HashMap<String, f_2>();
    private final java.util.Map<String, View> contents = new java.util.HashMap<String, View>();
    private final java.util.Map<String, Integer> ids = new java.util.HashMap<String, Integer>();

    /**
     * Selects a tab. A tab added through h has its content made by its factory each time it is
     * selected (or its content view by id), shown, and the other tabs' contents hidden, so a page
     * whose lists follow the selected tab shows that tab's rows.
     */
    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
        showContent(index);
    }

    @Override
    public void setCurrentTabByTag(String tag) {
        // tags is null while the platform's constructor runs
        int index = tags == null ? -1 : tags.indexOf(tag);
        if (index >= 0) {
            setCurrentTab(index);
        } else {
            super.setCurrentTabByTag(tag);
        }
    }

    private void showContent(int index) {
        if (tags == null || index < 0 || index >= tags.size()) {
            return;
        }
        String tag = tags.get(index);
        f_2 factory = factories.get(tag);
        if (factory == null && !ids.containsKey(tag)) {
            return;
        }
        View content = factory != null ? factory.createTabContent(tag) : getTabContentView().findViewById(ids.get(tag));
        for (View other : contents.values()) {
            if (other != content) {
                other.setVisibility(View.GONE);
            }
        }
        if (content != null) {
            contents.put(tag, content);
            content.setVisibility(View.VISIBLE);
        }
    }

    /** A new tab with tag (newTabSpec). */
    public h createTab(String tag) {
        return new h(tag);
    }

    /** Adds a tab (addTab); the first tab added is shown. */
    public void addTab(h tab) {
        tags.add(tab.spec.getTag());
        addTab(tab.spec);
        if (tags.size() == 1) {
            showContent(0);
        }
    }

    /** Removes every tab with its content views (clearAllTabs) and forgets their factories. */
    public void clearTabs() {
        clearAllTabs();
        tags.clear();
        factories.clear();
        contents.clear();
        ids.clear();
    }

    /** Finds the tab bar and content frame of the layout (setup). */
    public void setupTabs() {
        setup();
    }

    /** A new tab with tag (newTabSpec). */
    public TabSpec newTab(String tag) {
        return newTabSpec(tag);
    }

    /** Removes every tab (clearAllTabs). */
    public void clear() {
        clearAllTabs();
        tags.clear();
        factories.clear();
        contents.clear();
        ids.clear();
    }
}
