/*
 * Shows the information screen: a custom action bar and a sliding tab strip over a pager of news
 * pages. onCreateView reads the saved news list and builds five tab titles, but the pager's
 * adapter is only attached later. That happens when onActivityCreated sends message 1 to the
 * handler, whose callback creates the pages, attaches the adapter and wires up the tab strip.
 * lastTab carries the selected tab across recreation through onSaveInstanceState and onCreate, and
 * selectTab both records it and moves the pager. The manager button sends the saved list to the
 * EventManager tab as an event.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class InformationFragment extends BaseFragment {
    /**
     * Builds the pager when message 1 arrives; any other what value is left unhandled by returning
     * false. The message is sent from onActivityCreated, which runs after onCreateView, so pager,
     * tabLayout and fragments are set by then.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            if (message.what != 1) {
                return false;
            }

            // Clearing first keeps a repeated message from adding a second set of pages.
            fragments.clear();
            // One page per entry in the saved news list. The adapter's count follows the titles,
            // so at least as many pages as infoTabNames has (five) are built. The default
            // config gives six.
            for (int i = 0; i < Math.max(newsListCount, infoTabNames.length); i++) {
                fragments.add(new EasyNewsFragment());
            }

            // The titles are rebuilt on each message; there are five, and that count is what the
            // adapter reports.
            tabTitles = new ArrayList();
            for (int i = 0; i < infoTabNames.length; i++) {
                tabTitles.add(infoTabNames[i]);
            }

            pagerAdapter = new InformationPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
            pager.setAdapter(pagerAdapter);

            // A restored non-zero tab moves the pager before the strip is attached. Tab 0 needs no
            // move because the pager starts there.
            if (lastTab != 0) {
                selectTab(lastTab);
            }

            tabLayout.setViewPager(pager);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int pageIndex) {
                    // The argument here is the scroll state, and 0 is ViewPager's idle state, so
                    // the flag set by selectTab clears once the pager settles.
                    if (pageIndex == 0 && pendingTabSelect) {
                        pendingTabSelect = false;
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Passing swipes through selectTab keeps lastTab in step with the page shown,
                    // so the right tab is saved.
                    selectTab(position);
                }

                @Override
                public void onPageScrolled(int position, float offset, int pixelOffset) {
                }
            });

            return true;
        }
    });
    private ArrayList<String> tabTitles;
    /**
     * Index of the last selected tab; 0 by default and restored in onCreate.
     */
    private int lastTab = 0;
    private DratetoButton managerButton;
    private RelativeLayout refreshLayout;
    private TextView titleLabel;
    private SlidingTabLayout tabLayout;
    private DratetoViewPager pager;
    private String[] infoTabNames;
    private int newsListCount;
    private InformationPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private View contentView;
    private View actionBarView;
    private String newsListConfig;
    /**
     * True from a selectTab call until the pager reports the idle scroll state.
     */
    private boolean pendingTabSelect = false;

    /**
     * Stores the index so that onSaveInstanceState saves it, marks a selection as pending, then moves the pager.
     */
    private void selectTab(int index) {
        lastTab = index;
        pendingTabSelect = true;
        pager.setCurrentItem(index, true);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // The key must match the one written in onSaveInstanceState. A missing key yields 0, the first tab.
            lastTab = bundle.getInt("informationUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup empty, Bundle bundle) {
        // Opens the preference store to read the saved news list; the default lists six entries.
        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.open();
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        newsListConfig = prefs.getString("EasyChooseNewsList", "N1,N2,N3,N4,N5,N6");
        // Counts the comma-separated entries. An empty string still counts as one entry, because
        // split then returns the whole string.
        newsListCount = newsListConfig.split(",").length;
        // Exactly five titles, each read from textProperties with a literal fallback.
        infoTabNames = new String[]{
                textProperties.getProperty("InfoNewest", "最新新聞"),
                textProperties.getProperty("InfoSelfNews", "自選新聞"),
                textProperties.getProperty("InfoDayNews", "日歷新聞"),
                textProperties.getProperty("InfoPointNews", "重點新聞"),
                textProperties.getProperty("InfoStockNews", "股市新聞")
        };

        // Action bar setup
        actionBarView = inflater.inflate(LayoutIds.easy_price_actionbar_layout, empty, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        managerButton = (DratetoButton) actionBarView.findViewById(IdRes.manager_btn);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                // Sends the saved list under the InfoSort key with the EditEasyManager event to
                // the EventManager tab.
                params.putString("InfoSort", newsListConfig.toString());
                dispatchEventToTab(
                        "EventManager",
                        "EditEasyManager",
                        params,
                        false,
                        0,
                        null
                );
            }
        });

        titleLabel = (TextView) actionBarView.findViewById(IdRes.actionbar_price_title);
        ViewUtil.setFittedText(
                titleLabel,
                "資訊",
                (int) ViewUtil.getScreenWidth(activity) / 3,
                (int) ViewUtil.dpToPx(activity, 18)
        );

        refreshLayout = (RelativeLayout) actionBarView.findViewById(IdRes.actionbar_pricerefresh_btn);
        // INVISIBLE rather than GONE, so the button still takes up its space in the action bar
        // layout.
        refreshLayout.setVisibility(View.INVISIBLE);

        // Main content setup
        contentView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, empty, false);
        tabLayout = (SlidingTabLayout) contentView.findViewById(IdRes.easytabs_self);
        tabLayout.setTabViewTextSize(ViewUtil.dpToPx(activity, 12));
        int padding = (int) ViewUtil.dpToPx(activity, 16);
        int paddingSmall = (int) ViewUtil.dpToPx(activity, 4);
        tabLayout.setTabViewPadding(padding, paddingSmall, padding, paddingSmall);

        ViewGroup.LayoutParams tabLayoutParams = tabLayout.getLayoutParams();
        // The tab strip height is fixed at 30dp, with 12dp text and 16dp side and 4dp top and
        // bottom padding.
        tabLayoutParams.height = (int) ViewUtil.dpToPx(activity, 30);
        tabLayout.setLayoutParams(tabLayoutParams);

        pager = (DratetoViewPager) contentView.findViewById(IdRes.viewpagerCenter_self);
        // Created empty here; the handler fills it before the adapter is built.
        fragments = new ArrayList();

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate under the same key.
        bundle.putInt("informationUserLastTab", lastTab);
    }

    /**
     * Serves pages from the fragment list and titles from the title list given at construction. It
     * keeps those same list objects, so changes the outer code makes to them show here too.
     */
    private class InformationPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;

        public InformationPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
            super(fm);
            fragments = fragmentList;
            titles = titleList;
        }

        @Override
        public int getCount() {
            // Reports the title count, not the fragment count, so getItem needs at least as many
            // fragments as titles.
            if (fragments == null) {
                return 0;
            } else {
                return titles.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
