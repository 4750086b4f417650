package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;

/**
 * The app's tab bar: a TabLayout whose tab titles take the size set with setTabTextSize and whose
 * tabs are at least setMinWidth wide (also tabs added later).
 */
public class DratetoTabLayout extends TabLayout {

    /** The tab titles' size in pixels; 0 keeps the default. */
    private float tabTextSizePx;
    /** Each tab's least width in pixels; 0 keeps the default. */
    private int tabMinWidth;

    public DratetoTabLayout(Context context) {
        super(context);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The tab titles' size in pixels. */
    public void setTabTextSize(float sizePx) {
        tabTextSizePx = sizePx;
        applyTextSize(this);
    }

    public float getTabTextSize() {
        return tabTextSizePx;
    }

    /** Each tab's least width in pixels (a scrollable bar shows that many per screen width). */
    public void setMinWidth(int widthPx) {
        tabMinWidth = widthPx;
        applyMinWidth();
        requestLayout();
    }

    public int getMinWidth() {
        return tabMinWidth;
    }

    private void applyMinWidth() {
        if (tabMinWidth <= 0 || getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setMinimumWidth(tabMinWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyMinWidth();
        applyTextSize(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyTextSize(View view) {
        if (tabTextSizePx <= 0) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getTextSize() != tabTextSizePx) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSizePx);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextSize(group.getChildAt(i));
            }
        }
    }

    /** The tab whose title is drawn in the highlight colour (-1 for none). */
    private int highlightIndex = -1;

    /** Draws the title of the tab at index in the highlight colour (yellow); -1 for none. */
    public void sethighlight_tab(int index) {
        highlightIndex = index;
        applyHighlight();
    }

    private void applyHighlight() {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null && tab.getCustomView() instanceof TextView) {
                ((TextView) tab.getCustomView()).setTextColor(i == highlightIndex ? 0xFFFFFF00 : 0xFFFFFFFF);
            }
        }
    }

    /**
     * Selects the tab at position; keepHighlight keeps the highlighted tab's colour, otherwise the
     * highlight ends once that tab is chosen.
     */
    public void setSelectedTab(int position, boolean keepHighlight) {
        if (!keepHighlight && position == highlightIndex) {
            highlightIndex = -1;
        }
        selectTab(position);
        applyHighlight();
    }

    /** Follows the pager: the tab at position becomes the selected one when it is not already. */
    public void updateTabPosition(int position) {
        if (getSelectedTabPosition() != position) {
            selectTab(position);
        }
    }

    /** Shows icon (sizePx square, 0 for its own size) on the tab at index. */
    public void setTabIcon(int index, android.graphics.drawable.Drawable icon, int sizePx) {
        Tab tab = getTabAt(index);
        if (tab == null || icon == null) {
            return;
        }
        if (sizePx > 0) {
            icon.setBounds(0, 0, sizePx, sizePx);
        }
        tab.setIcon(icon);
    }

    /** Selects the tab at position (as a tap would); a position without a tab is ignored. */
    public void selectTab(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    // ---- the double stock detail frame's tab icons and odd-lot badge

    /** The tab that carries the "new" badge (-1 for none), its icon and size. */
    private int badgeIndex = -1;
    private android.graphics.drawable.Drawable badgeIcon;
    private int badgeSize;
    /** The tab that carries the frame toggle icon (the one set last by setTabIcon). */
    private int iconIndex = -1;

    /**
     * Shows icon (width x height) on the tab at index, the frame's toggle; with othersMarked the
     * other tabs show otherIcon (the expanded frame's plain mark), else no icon. The badge tab
     * keeps its badge where it gets no other icon.
     */
    public void setTabIcon(int index, android.graphics.drawable.Drawable icon, int width, int height,
                           boolean othersMarked, android.graphics.drawable.Drawable otherIcon) {
        iconIndex = index;
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            android.graphics.drawable.Drawable shown = i == index ? icon : (othersMarked ? otherIcon : null);
            if (shown == null && i == badgeIndex) {
                tab.setIcon(sized(badgeIcon, badgeSize, badgeSize));
            } else {
                tab.setIcon(sized(shown, width, height));
            }
        }
    }

    /** Marks the tab at index with the "new" badge icon (size px square); -1 takes the badge away. */
    public void setNewBadge(int index, android.graphics.drawable.Drawable icon, int size) {
        int old = badgeIndex;
        badgeIndex = index;
        badgeIcon = icon;
        badgeSize = size;
        if (old >= 0 && old != index && old != iconIndex) {
            Tab tab = getTabAt(old);
            if (tab != null) {
                tab.setIcon(null);
            }
        }
        refreshBadge();
    }

    /** Shows the badge set with setNewBadge again (after the tabs were rebuilt or re-iconed). */
    public void refreshBadge() {
        if (badgeIndex < 0 || badgeIndex == iconIndex) {
            return;
        }
        Tab tab = getTabAt(badgeIndex);
        if (tab != null) {
            tab.setIcon(sized(badgeIcon, badgeSize, badgeSize));
        }
    }

    /** A copy of icon with the given bounds (tabs do not share one drawable's bounds). */
    private static android.graphics.drawable.Drawable sized(android.graphics.drawable.Drawable icon, int width, int height) {
        if (icon == null) {
            return null;
        }
        android.graphics.drawable.Drawable copy = icon.getConstantState() == null ? icon
                : icon.getConstantState().newDrawable().mutate();
        if (width > 0 && height > 0) {
            copy.setBounds(0, 0, width, height);
        }
        return copy;
    }
}
