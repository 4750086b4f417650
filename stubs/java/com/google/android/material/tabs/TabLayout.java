// Stand-in for com.google.android.material.tabs.TabLayout (Google Material Components). A
// HorizontalScrollView holding a row of tab views (text and icon, or a custom view); a tap selects a
// tab, and a line under the selected tab follows the pager's scrolling.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    // ---- tabs ---------------------------------------------------------------------------------

    public static final class Tab {
        TabLayout parent;
        TabView view;
        int position = -1;
        CharSequence text;
        Drawable icon;
        View customView;
        Object tag;

        public int getPosition() {
            return position;
        }

        public void select() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(this);
        }

        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == position;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.update();
            }
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            if (view != null) {
                view.update();
            }
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(View view) {
            this.customView = view;
            if (this.view != null) {
                this.view.update();
            }
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }
    }

    /**
     * The three methods have empty default bodies here, so a listener may implement only the ones
     * it needs; in the real library they are abstract and all must be implemented.
     */
    public interface OnTabSelectedListener {
        default void onTabSelected(Tab tab) {
        }

        default void onTabUnselected(Tab tab) {
        }

        default void onTabReselected(Tab tab) {
        }
    }

    /** Turns the pager to the selected tab's page. */
    public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }

    /** Keeps the tabs in step with a pager. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final WeakReference<TabLayout> tabLayoutRef;
        private int previousScrollState;
        private int scrollState;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                boolean updateText = scrollState != ViewPager.SCROLL_STATE_SETTLING
                        || previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
                // The indicator always follows the scroll here and in onPageSelected; the real
                // listener holds it still while the pager settles straight from idle, as after
                // setCurrentItem.
                tabLayout.setScrollPosition(position, positionOffset, updateText);
            }
        }

        @Override
        public void onPageSelected(int position) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
                    && position < tabLayout.getTabCount()) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        }
    }

    // ---- views --------------------------------------------------------------------------------

    final class TabView extends LinearLayout {
        final Tab tab;
        final TextView textView;
        View shownCustom;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            setGravity(Gravity.CENTER);
            setOrientation(VERTICAL);
            int pad = dp(12);
            setPadding(pad, 0, pad, 0);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(v -> TabView.this.tab.select());
            update();
        }

        void update() {
            if (shownCustom != null && shownCustom != tab.customView) {
                removeView(shownCustom);
                shownCustom = null;
            }
            if (tab.customView != null) {
                if (shownCustom == null) {
                    if (tab.customView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) tab.customView.getParent()).removeView(tab.customView);
                    }
                    addView(tab.customView);
                    shownCustom = tab.customView;
                }
                textView.setVisibility(GONE);
            } else {
                textView.setVisibility(VISIBLE);
                textView.setText(tab.text);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, tab.icon, null, null);
                if (tabTextColors != null) {
                    textView.setTextColor(tabTextColors);
                }
            }
        }
    }

    private final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private int indicatorHeight = dp(2);
        int selectedPosition = -1;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            // A fixed default colour; the real class takes it from app:tabIndicatorColor or the
            // theme.
            indicatorPaint.setColor(0xFF00B4FF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private final TabStrip strip;
    private Tab selectedTab;
    private OnTabSelectedListener setListener;
    private int mode = MODE_FIXED;
    private int tabGravity = GRAVITY_FILL;
    ColorStateList tabTextColors;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerObserver;
    private TabLayoutOnPageChangeListener pageChangeListener;
    private OnTabSelectedListener viewPagerTabListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context);
        // addView is not overridden, so children declared inside the TabLayout in XML are not
        // turned into tabs as TabItem children are in the real class.
        super.addView(strip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyModeAndGravity();
        // the layout's app:tabTextColor / app:tabSelectedTextColor (both, or neither is used)
        int normal = context.getResources().getIdentifier("tabTextColor", "attr", context.getPackageName());
        int selected = context.getResources().getIdentifier("tabSelectedTextColor", "attr", context.getPackageName());
        // Only these two attributes are read; the real class also uses tabTextColor on its own and
        // reads tabMode, tabGravity, tabIndicatorColor and more from the layout, all ignored here.
        if (attrs != null && normal != 0 && selected != 0) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[] {normal, selected});
            if (a.hasValue(0) && a.hasValue(1)) {
                setTabTextColors(a.getColor(0, 0), a.getColor(1, 0));
            }
            a.recycle();
        }
    }

    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- tab list -----------------------------------------------------------------------------

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        return tab;
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view = new TabView(getContext(), tab);
        strip.addView(tab.view, tabLayoutParams());
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        for (Tab t : tabs) {
            t.position = -1;
            t.view = null;
        }
        tabs.clear();
        selectedTab = null;
        strip.selectedPosition = -1;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    /** Selects a tab: reselection, or unselection of the old one and selection of the new one. */
    void selectTab(Tab tab) {
        Tab current = selectedTab;
        if (current == tab) {
            if (current != null) {
                for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                    selectedListeners.get(i).onTabReselected(tab);
                }
            }
            return;
        }
        int newPosition = tab != null ? tab.position : -1;
        if (newPosition != -1) {
            setSelectedTabView(newPosition);
            // The indicator and scroll jump straight to the new tab; the real class animates them
            // to a tapped tab once it is laid out.
            setScrollPosition(newPosition, 0f, true);
        }
        selectedTab = tab;
        if (current != null) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabUnselected(current);
            }
        }
        if (tab != null) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabSelected(tab);
            }
        }
    }

    /** Marks the tab view at position as the selected one. */
    public void setSelectedTabView(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            child.setSelected(i == position);
            child.setActivated(i == position);
        }
    }

    /** Scrolls the strip to the tab at position (setScrollPosition(position, 0, true)). */
    public void setScrollPosition(int position) {
        setScrollPosition(position, 0f, true);
    }

    /** Moves the indicator (and the scroll) to position + offset. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        strip.selectedPosition = position;
        strip.selectionOffset = positionOffset;
        strip.invalidate();
        View selected = strip.getChildAt(position);
        int target = selected.getLeft() + (int) (positionOffset * selected.getWidth())
                - (getWidth() - selected.getWidth()) / 2;
        // This scrolls in every mode and centres the selected tab alone; the real class scrolls
        // only in scrollable modes and blends in the next tab's width as the offset grows.
        scrollTo(Math.max(0, target), 0);
        if (updateSelectedText) {
            setSelectedTabView(Math.round(position + positionOffset));
        }
    }

    // ---- listeners ----------------------------------------------------------------------------

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    /** Replaces the listener set by an earlier call of this method. */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        if (setListener != null) {
            removeOnTabSelectedListener(setListener);
        }
        setListener = listener;
        if (listener != null) {
            addOnTabSelectedListener(listener);
        }
    }

    // ---- look ---------------------------------------------------------------------------------

    public void setTabMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            applyModeAndGravity();
        }
    }

    public int getTabMode() {
        return mode;
    }

    public void setTabGravity(int gravity) {
        if (tabGravity != gravity) {
            tabGravity = gravity;
            applyModeAndGravity();
        }
    }

    public int getTabGravity() {
        return tabGravity;
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        return mode == MODE_FIXED && tabGravity == GRAVITY_FILL
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void applyModeAndGravity() {
        setFillViewport(mode == MODE_FIXED);
        strip.setGravity(mode == MODE_FIXED && tabGravity == GRAVITY_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
        requestLayout();
    }

    public void setTabTextColors(ColorStateList textColor) {
        tabTextColors = textColor;
        for (Tab t : tabs) {
            if (t.view != null) {
                t.view.update();
            }
        }
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        setTabTextColors(new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_selected}, new int[0]},
                new int[] {selectedColor, normalColor}));
    }

    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    public void setSelectedTabIndicatorColor(int color) {
        strip.indicatorPaint.setColor(color);
        strip.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        strip.indicatorHeight = height;
        strip.invalidate();
    }

    // ---- pager --------------------------------------------------------------------------------

    /** Adds one tab per page of the adapter, titled with the page titles. */
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        removeAllTabs();
        if (adapter == null) {
            return;
        }
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)), false);
        }
    }

    public void setupWithViewPager(ViewPager pager, boolean autoRefresh) {
        if (viewPager != null) {
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (pagerAdapter != null && pagerObserver != null) {
                pagerAdapter.unregisterDataSetObserver(pagerObserver);
            }
        }
        if (viewPagerTabListener != null) {
            removeOnTabSelectedListener(viewPagerTabListener);
            viewPagerTabListener = null;
        }
        viewPager = pager;
        pagerAdapter = null;
        if (pager == null) {
            return;
        }
        if (pageChangeListener == null) {
            pageChangeListener = new TabLayoutOnPageChangeListener(this);
        }
        pager.addOnPageChangeListener(pageChangeListener);
        viewPagerTabListener = new ViewPagerOnTabSelectedListener(pager);
        addOnTabSelectedListener(viewPagerTabListener);
        // The adapter is read once here; unlike the real class, which listens for the pager's
        // adapter being replaced, a later setAdapter on the pager leaves these tabs on the old
        // adapter.
        pagerAdapter = pager.getAdapter();
        if (pagerAdapter != null && autoRefresh) {
            if (pagerObserver == null) {
                pagerObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        populateFromPager();
                    }

                    @Override
                    public void onInvalidated() {
                        populateFromPager();
                    }
                };
            }
            pagerAdapter.registerDataSetObserver(pagerObserver);
        }
        populateFromPager();
    }

    public void setupWithViewPager(ViewPager pager) {
        setupWithViewPager(pager, true);
    }

    private void populateFromPager() {
        setTabsFromPagerAdapter(pagerAdapter);
        if (viewPager != null && getTabCount() > 0) {
            int current = viewPager.getCurrentItem();
            if (current != getSelectedTabPosition() && current < getTabCount()) {
                selectTab(getTabAt(current));
            }
        }
    }
}
