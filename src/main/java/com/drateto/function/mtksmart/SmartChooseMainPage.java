/*
 * Runs the stock-picking screen: a custom action bar with a back button, and a tab strip over a
 * pager whose pages come from the SMART_CODE and SMART_NAME config lists. onCreateView builds the
 * pages and the adapter. onResume then picks the starting tab and saves the current group. Both
 * steps post messages to tabHandler, which tells the page at lastTab to show itself (message 3) or
 * hands it onActivityResult(10, 100, null) (message 5). lastTab is the shared record of the chosen
 * tab: selectTab and chooseInitialTab set it, onSaveInstanceState keeps it and onCreate restores
 * it.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.SessionInfo;
import com.drateto.network.TelegramEvent;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.function.FinanceListManager;
import com.drateto.function.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SmartChooseMainPage extends BaseFragment {
    private View rootView;
    private DratetoViewPager viewPager;
    private DratetoTextView titleView;
    private DratetoActionBarButton leftButton;
    private View actionBarView;
    private DratetoActionBarButton smartEditButton, addConditionButton;
    private String[] pageNames, pageCodes;
    /**
     * Pages and pageTitles are parallel lists indexed by pager position, one entry per config code
     * and per config name.
     */
    private ArrayList<Fragment> pages;
    private ArrayList<String> pageTitles;
    private PagerSlidingTabStrip tabStrip;
    private SmartPagerAdapter pagerAdapter;
    /**
     * A value of -1 means no tab has been chosen yet, and chooseInitialTab treats any negative
     * value that way. Once set, it must be a valid page index, because tabHandler looks up the
     * page by it.
     */
    private int lastTab = -1;
    /**
     * This flag is set by selectTab and cleared by the next scroll-state change, so each selectTab
     * produces at most one message 5.
     */
    private boolean pendingSelect = false;
    private PopupWindow popupWindow;

    /**
     * Records the tab, moves the pager with animation and posts message 3. pendingSelect makes the
     * next onPageScrollStateChanged call post message 5 once.
     */
    private void selectTab(int newTab) {
        lastTab = newTab;
        pendingSelect = true;
        viewPager.setCurrentItem(newTab, true);
        tabHandler.sendEmptyMessage(3);
    }

    /**
     * The listener is added in onCreateView and removed in onDestroyView, so a rebuilt view never
     * has two listeners on the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Pages go through selectTab only while FinanceListManager.isPageReady is false. onCreate
            // sets it to false.
            if (!FinanceListManager.isPageReady) {
                selectTab(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The first scroll-state change after selectTab, which the animated setCurrentItem
            // causes, turns the pending selection into a single message 5 for the page at lastTab.
            if (pendingSelect) {
                pendingSelect = false;
                tabHandler.sendEmptyMessage(5);
            }
        }
    };

    /**
     * Maps a config code to its page. An unknown code still gets a plain BaseFragment, so the page
     * positions stay in step with the titles.
     */
    private BaseFragment createPage(String pageCode) {
        if (pageCode.equals("SmartCustomPage")) {
            return new SmartChooseFragment();
        } else if (pageCode.equals("SmartFeaturedPage")) {
            return new SmartChooseFragment2();
        } else if (pageCode.equals("SmartIndexFlagPage")) {
            return new SmartIndexFlagFragment();
        }
        return new BaseFragment();
    }

    /**
     * Saves the session group, or the default group code from FunctionUtil when the session has
     * none, together with the session symbol. It then posts message 5 so the current page receives
     * onActivityResult(10, 100, null). Both branches post the same message.
     */
    private void applyCurrentGroup() {
        SessionInfo s = SessionInfo.getInstance();
        String symbol = s.getSymbol();
        String group = s.getGroup();

        if (group == null) {
            SmartPrefs.saveTabCode(FunctionUtil.getInstance(getContext()).getGroupCode(), symbol);
            tabHandler.sendEmptyMessage(5);
        } else {
            SmartPrefs.saveTabCode(group, symbol);
            tabHandler.sendEmptyMessage(5);
        }
    }

    private void chooseInitialTab() {
        // The jump flag is cleared before it is used, so it moves the pager only once per time it
        // is set.
        if (SmartPrefs.jumpToCustomPage) {
            SmartPrefs.jumpToCustomPage = false;
            int index = 0;
            int newTab = 0;
            // This loop has no break, so the last matching code wins. For codes
            // [SmartFeaturedPage, SmartCustomPage, SmartIndexFlagPage] newTab becomes 1. With no
            // match it stays 0.
            for (String code : pageCodes) {
                if (code.equals("SmartCustomPage")) {
                    newTab = index;
                }
                index++;
            }
            selectTab(newTab);
            return;
        }

        // When no tab was recorded, a non-empty saved group list opens the custom page;
        // otherwise tab 0 is set without moving the pager.
        if (lastTab < 0) {
            PreferenceStore store = new PreferenceStore(activity);
            store.open();
            // A key that is present but holds an empty string counts as no saved groups.
            if (store.contains(SmartPrefs.groupKey) && !store.getString(SmartPrefs.groupKey, "").isEmpty()) {
                int index = 0;
                int newTab = 0;

                // This loop stops at the first SmartCustomPage code, and falls back to tab 0 when
                // there is none.
                for (String code : pageCodes) {
                    if (code.equals("SmartCustomPage")) {
                        newTab = index;
                        break;
                    }
                    index++;
                }

                selectTab(newTab);
            } else {
                lastTab = 0;
                // the first tab is shown as chosen, as selectTab shows a tab (its page puts up its buttons)
                tabHandler.sendEmptyMessage(3);
            }
        } else {
            // back from a page it opened: the recorded tab is shown again (its page puts up its buttons on the rebuilt bar)
            tabHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key read here is the one onSaveInstanceState writes. A restored value of 0 or more
        // makes chooseInitialTab reshow that tab instead of choosing one.
        if (savedInstanceState != null) {
            lastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }

        // Setting this to false lets onPageSelected route user swipes through selectTab, which
        // keeps lastTab in step with the pager.
        FinanceListManager.isPageReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        //======================================================================
        // actionBar
        //======================================================================
        actionBarView = LayoutInflater.from(activity).inflate(LayoutIds.smart_choose_actionbar_layout, null);
        leftButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        leftButton.setText(textProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {  // 用來判斷只有在此頁面返回時，才會做return 動作
                    // With nothing on this fragment's back stack, the click sends a "Menu" event
                    // with Back set to false instead of popping.
                    Bundle extraData = new Bundle();
                    extraData.putBoolean("Back", false);
                    sendEvent("Menu", extraData);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(ViewUtil.dpToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(configProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        smartEditButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_edit);
        smartEditButton.setVisibility(View.INVISIBLE);

        addConditionButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        // The custom bar replaces the standard title. Both edit buttons start invisible, and the
        // current page is expected to show them when its onPageShow runs.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        //======================================================================
        // contentView
        //======================================================================
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        host.prepareLayout();
        host.setMenuEnabled(true);

        // With the defaults, the names split into three titles and the codes into SmartCustomPage,
        // SmartFeaturedPage and SmartIndexFlagPage. The two lists need the same number of entries,
        // because the adapter counts titles but indexes the pages.
        pageNames = PropertyLoader.getConfigProperties(activity).getProperty("SMART_NAME", "自訂,精選,指標").split(",");
        pageCodes = PropertyLoader.getConfigProperties(activity).getProperty("SMART_CODE", "SmartCustomPage," +
                "SmartFeaturedPage,SmartIndexFlagPage").split(",");

        rootView = inflater.inflate(LayoutIds.smart_choose_main_layout, container, false);
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.smartchoose_viewpager);
        pages = new ArrayList<Fragment>();
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);

        for (int i = 0; i < pageCodes.length; i++) {
            pages.add(createPage(pageCodes[i]));
        }
        pageTitles = new ArrayList<String>();
        for (int i = 0; i < pageNames.length; i++) {
            pageTitles.add((pageNames[i]));
        }

        // The child fragment manager makes the pages nested fragments of this one, and it is also
        // where getFragment searches for them by tag.
        pagerAdapter = new SmartPagerAdapter(getChildFragmentManager(), pages, pageTitles);

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * The order matters: chooseInitialTab sets lastTab before applyCurrentGroup posts message 5.
     * Both handlers then read that value when the queued messages run, in the order they were
     * posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        chooseInitialTab();
        applyCurrentGroup();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen tab so that a recreated fragment reopens on the same page.
        outState.putInt("RecordedUserLastTab", lastTab);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // While the popup is showing, the back key only closes it and is reported as
                // handled. Otherwise the base class decides.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    //======================================================================
    // pager adapter
    //======================================================================
    private class SmartPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        private FragmentManager fragmentManager;

        public SmartPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The count follows the title list, so each title needs a page at the same index for
            // getItem to succeed.
            return fragments == null ? 0 : titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>.
         * This lookup therefore returns null for a position whose page has not been added yet.
         */
        public BaseFragment getFragment(int position) {

            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + ViewIds.smartchoose_viewpager + ":" + position);
        }
    }

    /**
     * A quote event with state 0 repeats the group save, which also posts message 5 to the current
     * page. Other states are ignored.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        switch (event.state) {
            case 0:
                applyCurrentGroup();
                break;
        }
    }

    //======================================================================
    // tabHandler
    //======================================================================
    private Handler tabHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that built the fragment, after the posting call
        // returns. Returning false for message 3 and for unknown codes leaves them to the
        // Handler's own handleMessage.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Both messages expect lastTab to be a valid page index. Message 3 moves the tab
                // strip to that tab before calling onPageShow on its page.
                case 3:
                    tabStrip.setCurrentPage(lastTab);
                    ((BaseFragment) pagerAdapter.getFragment(lastTab)).onPageShow();
                    break;

                // Message 5 hands the page at lastTab the fixed call onActivityResult(10, 100,
                // null). This is the page's cue to reread the saved group and symbol.
                case 5:
                    ((BaseFragment) pagerAdapter.getFragment(lastTab)).onActivityResult(10, 100, null);
                    return true;
            }

            return false;
        }
    });
}
