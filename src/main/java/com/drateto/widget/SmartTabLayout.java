package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;

/**
 * The tabs of the smart "add a group" page: each tab shows its title with the number of
 * conditions chosen on it ("精選(2)"), and the selected tab is drawn in the highlight colour.
 */
public class SmartTabLayout extends TabLayout {

    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int NORMAL_COLOR = 0xFF777E81;

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows count after the tab's title; 0 shows the title alone. */
    public void updateTabCount(Context context, int index, int count) {
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        CharSequence text = tab.getText();
        String title = text == null ? "" : text.toString();
        int paren = title.indexOf('(');
        if (paren >= 0) {
            title = title.substring(0, paren);
        }
        tab.setText(count > 0 ? title + "(" + count + ")" : title);
    }

    /** Selects the tab at index and colours the tab texts for it. */
    public void updateSelectedTab(Context context, int index) {
        Tab tab = getTabAt(index);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
        setTabTextColors(NORMAL_COLOR, SELECTED_COLOR);
    }
}
