/*
 * Hosts a two-tab pager of EasyEditFragment2 pages under a custom action bar with a back button
 * and a title. onCreateView inflates the action bar, the tab strip and the pager, and leaves the
 * fragment list empty. onActivityCreated then posts message 1, whose handler fills the list,
 * builds tab titles from groupNames and attaches the adapter to the pager and the tab strip. The
 * adapter takes its page count from the titles but its pages from the fragment list, so both lists
 * must have the same length.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class EasyHomeFragment2 extends BaseFragment {
    private View mainView;
    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;
    private RelativeLayout rightLayout;
    private Button leftButton;
    private TextView titleText;
    private DratetoButton editButton;
    private View actionBarView;
    /**
     * Number of pages the handler builds; it must be at least the length of groupNames, or getItem
     * would index past the fragment list.
     */
    private int pageCount = 2;
    private String[] groupNames;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> tabTitles;
    private TabPagerAdapter pagerAdapter;

    /**
     * Bound to the looper of the thread that constructs the fragment, so message 1 is handled on
     * that thread after the posting callback returns.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing first keeps repeated handling of message 1 from appending a second
                    // set of pages.
                    fragments.clear();
                    for (int i = 0; i < pageCount; i ++) {
                        fragments.add(new EasyEditFragment2());
                    }

                    tabTitles = new ArrayList<String>();
                    for (int i = 0; i < groupNames.length; i++) {
                        tabTitles.add(groupNames[i]);
                    }

                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                    return true;
            }
            // Other message codes are reported as unhandled, so Handler falls back to its own
            // handleMessage.
            return false;
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // Tab titles; their count decides how many tabs show.
        groupNames = new String[] {"\u81ea\u9078\u4e00", "\u81ea\u9078\u4e8c"};

        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, container, false);

        // Replaces the action bar's content with the inflated custom view and hides the home icon
        // and the background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        leftButton = (Button) actionBarView.findViewById(IdRes.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button pops the last back-stack entry of the fragment manager this
                // fragment belongs to.
                getFragmentManager().popBackStack();
            }
        });
        titleText = (TextView) actionBarView.findViewById(IdRes.easy_action_center_title);
        // The title is limited to one third of the screen width at 18 dp.
        ViewUtil.setTextWithWidth(titleText, "\u81ea\u9078\u7ba1\u7406", (int) ViewUtil.getScreenWidth(activity)/3, (int)ViewUtil.dpToPixel(activity,18));
        rightLayout = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        rightLayout.setVisibility(View.INVISIBLE);

        editButton = (DratetoButton) actionBarView.findViewById(IdRes.edit_group_rightbtn);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mainView = inflater.inflate(LayoutIds.easy_selfpage_main_layout, container, false);
        tabLayout = (SlidingTabLayout) mainView.findViewById(IdRes.easytabs_self);
        tabLayout.setTabViewTextSize(ViewUtil.dpToPixel(activity,12));
        tabLayout.setTabViewPadding((int)ViewUtil.dpToPixel(activity,16), (int)ViewUtil.dpToPixel(activity,4),
                (int)ViewUtil.dpToPixel(activity,16), (int)ViewUtil.dpToPixel(activity,4));
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        // Fixes the tab strip at 30 dp tall regardless of the layout's own height.
        layoutParams.height = (int) ViewUtil.dpToPixel(activity,30);
        tabLayout.setLayoutParams(layoutParams);

        viewPager = (DratetoViewPager) mainView.findViewById(IdRes.viewpagerCenter_self);
        pageCount = 2;
        fragments = new ArrayList<Fragment>();

        return mainView;
    }

    /**
     * Keeps references to the lists it is given, so later changes to them show on the next adapter
     * refresh.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            if (fragments == null) return 0;
            // The count follows the titles, not the fragments; a null fragment list means no
            // pages.
            return titles.size();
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
