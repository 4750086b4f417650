package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager: one tab per page, titled with the adapter's page titles. A tap on
 * a tab shows its page; the tab of the shown page is highlighted. Page changes are passed on to
 * the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int selectedColor = 0xFFFFCE41;
    private int normalColor = Color.WHITE;
    private int currentPosition = 0;
    private OnTabListener tabListener;

    /** Told the position of a tapped tab, before the pager shows that page. */
    public interface OnTabListener {
        /** A page overrides this or onTabSelected (the same event under the other name). */
        default void onTabClick(int position) {
            onTabSelected(position);
        }

        /** Reached through onTabClick when a page does not override that. */
        default void onTabSelected(int position) {
            // A page that listens under onTabClick has nothing more to do here.
        }
    }

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the tabs from the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Page changes seen by the strip are handed on to this listener. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /** Rebuilds the tabs after the adapter's pages changed. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabListener != null) {
                        tabListener.onTabClick(position);
                    }
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    public void setTextColors(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        select(currentPosition);
    }

    /** The tab views, in page order. */
    public View getTab(int position) {
        return tabsContainer.getChildAt(position);
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedColor : normalColor);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    public void setOnTabListener(OnTabListener listener) {
        tabListener = listener;
    }

    /** Same as notifyDataSetChanged. */
    public void refreshTabs() {
        notifyDataSetChanged();
    }

    /** Shows the page of a tab and highlights the tab. */
    public void setCurrentPage(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        select(position);
    }
}
