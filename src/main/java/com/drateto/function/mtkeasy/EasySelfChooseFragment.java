/*
 * Builds a watch-list screen from a custom action bar with a left button, title, refresh, search
 * and display-mode buttons, and a tab strip over a view pager. Tab codes come from the
 * comma-separated "BargainingTabTitle" property, or from a default list of five codes. The codes
 * serve both as tab titles and, through createPage, as the choice of which fragment each page
 * gets. The adapter and the page-change listener are both set up inside onCreateView. Page changes
 * go through setLastTab and the pendingScroll flag, and the listener moves the pager to lastTab
 * once scrolling settles. lastTab is saved under "SelfUserLastTab" and restored in onCreate.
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

public class EasySelfChooseFragment extends BaseFragment {
    private View pageView, actionBarView;
    private String[] tabNameArray;

    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;

    private TitleTabAdapter pagerAdapter;
    private ArrayList<String> tabTitles;

    private TextView titleView;
    /**
     * Display mode, switched between 0 and 1 by the mode button.
     */
    private int showMode = 0;
    private int lastTab = 0;
    /**
     * Page count reported to the pager. It is fixed at 5 and does not depend on how many codes the
     * property holds.
     */
    private int pageCount = 5; // 顯示頁數

    private DratetoButton leftButton; // 左側按鈕
    private RelativeLayout refreshButton, searchButton, showModeButton;

    // 暫緩後才執行
    private boolean pendingScroll = false;

    /**
     * Only marks a change. The pager is moved to lastTab later, when the scroll state next becomes
     * idle.
     */
    private void setLastTab(int position) {
        lastTab = position;
        pendingScroll = true;
    }

    // 依分頁代碼建立對應頁面
    private BaseFragment createPage(String title) {
        // Matching is exact and case-sensitive. For example, "TogCoinMore" gives an
        // EasyNewsFragment, and an unknown code gives a plain BaseFragment.
        return title.equals("ThreePerson") ? new SelfChooseFragment() :
                title.equals("TXFnotyet") ? new SelfChooseFragment() :
                        title.equals("A00notyet") ? new EasyNewsFragment() :
                                title.equals("TogCoinMore") ? new EasyNewsFragment() :
                                        title.equals("TogPaperMore") ? new EasyNewsFragment() :
                                                new BaseFragment();
    }

    public EasySelfChooseFragment() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:

                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    // 還原上次選取的分頁
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Same key as in onSaveInstanceState. Without saved state, lastTab stays 0.
            lastTab = savedInstanceState.getInt("SelfUserLastTab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Properties must be loaded before the tab codes are read from them. The default string
        // splits into five codes, "ThreePerson" through "TogPaperMore".
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // 分頁字串
        tabNameArray = textProperties.getProperty(
                "BargainingTabTitle", "ThreePerson,TXFnotyet,A00notyet,TogCoinMore,TogPaperMore"
        ).split(",");

        // action bar
        actionBarView = inflater.inflate(LayoutIds.easy_selfchoose_actionbar_layout, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        leftButton = (DratetoButton) actionBarView.findViewById(IdRes.BtnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bn = new Bundle();
                // The left button sends the "SelfEditEasyFram" event with an empty bundle to the
                // "EventManager" tab.
                dispatchEventToTab("EventManager", "SelfEditEasyFram", bn, false, 0, null);
            }
        });

        // 標題
        titleView = (TextView)actionBarView.findViewById(IdRes.actionbar_self_title);
        ViewUtil.setAutoSizeText(titleView, "自選", (int)ViewUtil.getScreenWidth(activity)/3, (int)ViewUtil.dpToPixel(activity, 18));

        refreshButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        searchButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        showModeButton = (RelativeLayout)actionBarView.findViewById(IdRes.actionbar_showmode_btn);
        showModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode. Starting from 0, taps give 1, 0, 1.
                showMode = showMode == 0 ? 1 : 0;
            }
        });

        pageView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, container, false);
        tabLayout = (SlidingTabLayout)pageView.findViewById(IdRes.easytabs_self);
        tabLayout.setTabViewTextSize(ViewUtil.dpToPixel(activity, 12));

        tabLayout.setTabViewPadding((int) ViewUtil.dpToPixel(activity, 16), (int) ViewUtil.dpToPixel(activity, 4), (int)ViewUtil.dpToPixel(activity, 16), (int)ViewUtil.dpToPixel(activity, 4));
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = (int)ViewUtil.dpToPixel(activity, 30);
        tabLayout.setLayoutParams(params);

        pageCount = 5;
        viewPager = (DratetoViewPager)pageView.findViewById(IdRes.viewpagerCenter_self);

        int i;
        tabTitles = new ArrayList<String>();
        for (i = 0; i < tabNameArray.length; i++)
            tabTitles.add(tabNameArray[i]);

        // The adapter uses the child fragment manager, so the pages belong to this fragment rather
        // than to the activity.
        pagerAdapter = new TitleTabAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // onPageSelected records the new position and sets pendingScroll. When the scroll state
        // next becomes idle, the flag is cleared and the pager is set to lastTab with animation.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pendingScroll) {
                        pendingScroll = false;
                        viewPager.setCurrentItem(lastTab, true);
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) { setLastTab(position); }
        });

        // Runs after the adapter is attached, so the restored page exists. setLastTab also sets
        // pendingScroll, so the next idle state moves the pager to lastTab again.
        if (lastTab != 0) {
            setLastTab(lastTab);
            viewPager.setCurrentItem(lastTab, true);
        }

        return pageView;
    }

    // 記錄目前分頁
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SelfUserLastTab", lastTab);
    }

    private class TitleTabAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;

        public TitleTabAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The count comes from pageCount, not from the number of titles.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int arg0) {
            // The position is wrapped by pageCount before it indexes the codes. With a count of 5,
            // position 3 maps to code index 3. Each new page receives an empty arguments bundle.
            Fragment fragment = createPage(tabNameArray[arg0 % pageCount]);
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }
}
