/*
 * Builds a market-quotes screen from a custom action bar and a tab strip over a view pager holding
 * five child pages: one market page and four price-list pages. onCreateView inflates both views
 * and builds the five tab names from text properties, with built-in defaults. onActivityCreated
 * sets each price list's source type and then posts message 1 to the handler. The handler fills
 * the fragment list, builds the adapter and attaches it to the pager and tab strip, so it depends
 * on views that onCreateView has already created. The selected tab is kept in lastTab, saved in
 * onSaveInstanceState and read back in onCreate, so the pager reopens on that page after the
 * fragment is recreated.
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

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class EasyPriceFragment extends BaseFragment {
    private View pageView, actionBarView;
    private ArrayList<String> tabTitles;

    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private FragmentTabAdapter pagerAdapter;

    /**
     * The five child pages are created once per instance, and the order in which the handler adds
     * them gives their tab positions 0 to 4, matching tabNameArray.
     */
    private EasyMarketFragment firstFragment = new EasyMarketFragment();
    private PriceListFragment groupFragment = new PriceListFragment();
    private PriceListFragment indexFragment = new PriceListFragment();
    private PriceListFragment secondIndexFragment = new PriceListFragment();
    private PriceListFragment thirdIndexFragment = new PriceListFragment();

    private String[] tabNameArray;
    private TextView titleView;
    private RelativeLayout refreshButton;

    /**
     * Position of the selected tab. At the default 0 the pager is left on its first page and no
     * explicit selection is made.
     */
    private int lastTab = 0;
    private boolean pendingScroll = false; // 暫緩滾動

    /**
     * Records the position and animates the pager to it. When reached from onPageSelected, the
     * pager is already on that position.
     */
    private void selectTab(int position) {
        lastTab = position;
        pendingScroll = true;
        viewPager.setCurrentItem(lastTab, true);
    }

    /**
     * Builds the pager content only when message 1 arrives. Returning false for any other code
     * lets the message go to the handler's default handling.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int i;
                    // Clearing first keeps the list at exactly five entries if message 1 is
                    // handled more than once.
                    fragments.clear();

                    fragments.add(firstFragment);
                    fragments.add(groupFragment);
                    fragments.add(indexFragment);
                    fragments.add(secondIndexFragment);
                    fragments.add(thirdIndexFragment);

                    tabTitles = new ArrayList<String>();
                    // Titles are copied in the same order as the fragments. The adapter's count
                    // comes from the titles and its pages come from the fragments, so both lists
                    // must stay the same length: five here.
                    for (i = 0; i < tabNameArray.length; i++)
                        tabTitles.add(tabNameArray[i]);

                    pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, tabTitles);
                    viewPager.setAdapter(pagerAdapter);
                    // Restores a saved tab once the adapter exists. For example, a saved 3 moves
                    // the pager to the page titled by EASY_EXCHANGE.
                    if (lastTab != 0) {
                        selectTab(lastTab);
                    }
                    tabLayout.setViewPager(viewPager);
                    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                if (pendingScroll) {
                                    pendingScroll = false;
                                }
                            }
                        }
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                        @Override
                        public void onPageSelected(int position) { selectTab(position); }
                    });

                    return true;

                default:
                    return false;
            }
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        groupFragment.setSourceType(PriceListFragment.SourceType.Type_Group);
        indexFragment.setSourceType(PriceListFragment.SourceType.Type_Index);
        secondIndexFragment.setSourceType(PriceListFragment.SourceType.Type_Index);
        thirdIndexFragment.setSourceType(PriceListFragment.SourceType.Type_Index);

        // Posting instead of calling lets the adapter be built after onActivityCreated returns, on
        // the looper the handler was created on.
        messageHandler.sendEmptyMessage(1);
    }

    // 還原上次選取的分頁
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. Without saved state,
            // lastTab stays 0.
            lastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both property sets are loaded before the tab names are read. A missing key falls back to
        // the literal default given with it.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // 分頁字串
        tabNameArray = new String[] {
                textProperties.getProperty("EASY_TWSTOCK", "台股"),
                textProperties.getProperty("EASY_RANK", "排行"),
                textProperties.getProperty("EASY_INTERNATIONAL", "國際指數"),
                textProperties.getProperty("EASY_EXCHANGE", "外匯"),
                textProperties.getProperty("EASY_ORIGINAL", "原物料")
        };

        // action bar
        actionBarView = inflater.inflate(LayoutIds.easy_price_actionbar_layout, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        // 左側按鈕
        DratetoButton btnLeft = (DratetoButton) actionBarView.findViewById(IdRes.manager_btn);

        // 標題
        titleView = (TextView)actionBarView.findViewById(IdRes.actionbar_price_title);
        // The title is fitted to one third of the screen width. For example, on a screen 1080 px
        // wide the width passed is 360.
        ViewUtil.setAutoSizeText(titleView, "行情", (int)ViewUtil.getScreenWidth(activity)/3, (int)ViewUtil.dpToPixel(activity, 18));

        // 右側更新按鈕
        refreshButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_pricerefresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        pageView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, container, false);
        tabLayout = (SlidingTabLayout)pageView.findViewById(IdRes.easytabs_self);
        tabLayout.setTabViewTextSize(ViewUtil.dpToPixel(activity, 12));

        tabLayout.setTabViewPadding((int) ViewUtil.dpToPixel(activity, 20), (int) ViewUtil.dpToPixel(activity, 4), (int)ViewUtil.dpToPixel(activity, 20), (int)ViewUtil.dpToPixel(activity, 4));
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // The tab strip's height is fixed at 30 dp, converted to pixels for the current screen.
        params.height = (int)ViewUtil.dpToPixel(activity, 30);
        tabLayout.setLayoutParams(params);

        viewPager = (DratetoViewPager)pageView.findViewById(IdRes.viewpagerCenter_self);
        // The list starts empty here and is filled only when the handler runs.
        fragments = new ArrayList<Fragment>();

        return pageView;
    }

    // 記錄目前分頁
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("RecordedUserLastTab", lastTab);
    }

    /**
     * Serves pages and titles to the pager by index from the two lists it is given.
     * FragmentPagerAdapter asks getItem only for positions whose fragment the child fragment
     * manager does not already hold.
     */
    private class FragmentTabAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;

        public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Returns 0 while there is no fragment list. Otherwise it returns the number of
            // titles, which must not exceed the number of fragments.
            return (fragments == null) ? 0 : titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
