/*
 * Shows a stock's detail functions as a two-level menu: a popup list under the center bar picks a
 * group, and a tab strip over a view pager shows that group's pages, each built from a code by
 * createPage. loadMenuConfig reads the group list and each group's name, code and item arrays from
 * configuration keys chosen by resolveKey. refreshPageData then finds functionId in those tables
 * and copies the matching group's row into pageCodes, pageNames and pageItems. setupViewPager,
 * which needs those lists on its first call, builds or replaces the pages. Work that must wait for
 * the pager goes through messageHandler: message 1 notifies the page a swipe or tap settles on,
 * messages 0 and 3 rebuild the pager at a page, and message 2, posted 100 ms later, hands
 * currentItem to the visible page and syncs its tab. groupIndex, pageIndex and functionId are
 * shared by all of these and by the listeners, and functionId carries the chosen page across
 * rebuilds and saved state.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.dividend.BalanceSheetFragment;
import com.drateto.function.dividend.BrokerageFragment;
import com.drateto.function.dividend.CashFlowFragment;
import com.drateto.function.dividend.CompanyDataFragment;
import com.drateto.function.dividend.CorpBuySellPage;
import com.drateto.function.dividend.DirectorQualityFragment;
import com.drateto.function.dividend.DirectorQualityFragment2;
import com.drateto.function.dividend.DirectorStockFragment;
import com.drateto.function.dividend.DividendFragment;
import com.drateto.function.dividend.DividendListFragment;
import com.drateto.function.dividend.MonthlyIncomeFragment;
import com.drateto.function.dividend.NativeBuyTreasuryPage;
import com.drateto.function.dividend.NativeInvestInfoFragment;
import com.drateto.function.dividend.NativeRelateFragment;
import com.drateto.function.dividend.NetDealerPage;
import com.drateto.function.dividend.NewChipFragment;
import com.drateto.function.dividend.NewCompanyPage;
import com.drateto.function.dividend.NewCorpFragment;
import com.drateto.function.dividend.NewDepositFragment;
import com.drateto.function.dividend.NewLoanFragment;
import com.drateto.function.dividend.NewWPriceFragment;
import com.drateto.function.dividend.OperatingCapacityFragment;
import com.drateto.function.dividend.PmPortfolioFragment;
import com.drateto.function.dividend.ProfitAbilityFragment;
import com.drateto.function.dividend.ProfitLossFragment;
import com.drateto.function.dividend.SolvencyFragment;
import com.drateto.function.dividend.SpNewMDealerFragment;
import com.drateto.function.dividend.StockDistributionFragment;
import com.drateto.function.dividend.StockJornalFragment;
import com.drateto.function.dividend.SupportPressFragment;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockInfoViewPagerFragment extends BaseFragment {
    private RelativeLayout actionLayout;
    private View leftButton;
    private TextView backText;
    private TextView noSupportText;
    private TextView centerBarText;
    private MenuListAdapter menuAdapter;
    private DratetoViewPager viewPager;
    private DratetoTabLayout tabLayout;
    private FunctionPagerAdapter pagerAdapter;
    /**
     * Group titles for the popup and the center bar, taken from the name list after its first
     * entry has been moved to the end.
     */
    private String[] menuNames;
    /**
     * Tables indexed [group][page], filled by loadMenuConfig; a page's name, code and item share
     * the same pair of indexes.
     */
    private String[][] nameTable;
    private String[][] codeTable;
    private String[][] itemTable;
    /**
     * Copies of the current group's row in the three tables, replaced with new lists by each
     * refreshPageData call.
     */
    private ArrayList<String> pageNames;
    private ArrayList<String> pageCodes;
    private ArrayList<String> pageItems;
    /**
     * The tab last chosen through the tab listener; reset to null in onCreateView because tabs
     * from an earlier view are no longer shown.
     */
    private TabLayout.Tab selectedTab;

    private STKItem currentItem;

    /**
     * Row of the tables for the current group, also the highlighted row in the popup.
     */
    private int groupIndex = 0;
    /**
     * Position of the current page within the current group's row, shared by the pager, the tabs
     * and the handler messages.
     */
    private int pageIndex = 0;
    /**
     * Last scroll state reported by the pager; message 1 acts only when it is SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private int textSize;
    private int lastPageIndex;
    /**
     * Set when the pager selects a page and cleared when message 1 has handled it, so each
     * selection notifies its page once.
     */
    private boolean pageSelectPending;
    /**
     * Set by request code 1031 in onActivityResult or by restored state.
     */
    private boolean hasNativeBack = false;
    private int nativeBackIndex = 0;
    /**
     * True from onDataLoaded until message 2 runs; while true, message 1 does not notify the page,
     * because message 2 will.
     */
    private boolean pendingRefresh = false;
    private String functionItem;
    private String functionName;
    /**
     * Code of the page to show; refreshPageData locates it in codeTable to choose the group and
     * the page.
     */
    private String functionId;
    /**
     * Passed to every page under the "stkID" argument.
     */
    private String stkId = "";
    private ListPopupWindow menuPopup;
    /**
     * Kept so the next setupViewPager call can remove it before adding its replacement.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private Drawable openArrow;
    private Drawable closeArrow;
    private View rootView;

    /**
     * A null config reuses the config already held; the keys match the ones onSaveInstanceState
     * writes.
     */
    public void restoreArguments(Bundle config) {
        if (config == null) config = this.config;
        this.config = config;
        currentItem = config.getParcelable("stkItem");
        functionItem = config.getString("functionItem");
        functionName = config.getString("functionName");
        functionId = config.getString("functionID");
        stkId = config.getString("stkID");
    }

    /**
     * Adapter for the group popup: one row per name, with the row at groupIndex drawn in the
     * highlight color.
     */
    private class MenuListAdapter extends BaseAdapter {
        String[] items;

        public MenuListAdapter(String[] items) {
            super();
            this.items = items;
        }

        /**
         * Does not notify the list; onDataLoaded calls notifyDataSetInvalidated after it.
         */
        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
            }
            TextView textView = convertView.findViewById(IdRes.textview_item);
            // textSize already holds pixels (14 dp converted in onCreateView), hence
            // COMPLEX_UNIT_PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(items[position]);
            // Recycled rows can hold either color, so both branches set it.
            if (position == groupIndex) {
                textView.setBackgroundColor(0xFF0C8BCE);
            } else {
                textView.setBackgroundColor(0xFF2D3236);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the group already shown only closes the popup.
                    if (groupIndex != position) {
                        // menuNames comes from the name list and codeTable from the code list, so
                        // if the name list is longer, a row past the last group falls back to
                        // group 0.
                        if (position >= codeTable.length) {
                            groupIndex = 0;
                            // functionId becomes the first page of the new group, so
                            // refreshPageData lands on that group's page 0.
                            functionId = codeTable[0][0];
                            centerBarText.setText(menuNames[0]);
                        } else {
                            groupIndex = position;
                            functionId = codeTable[position][0];
                            centerBarText.setText(menuNames[position]);
                        }

                        // pageIndex is reset first because refreshPageData keeps the old value
                        // when functionId matches nothing.
                        pageIndex = 0;
                        loadMenuConfig();
                        refreshPageData();

                        // Message 3 with 0 rebuilds the pager for the new group; its
                        // setupViewPager runs refreshPageData again, which sets pageIndex from
                        // functionId.
                        Message message = messageHandler.obtainMessage();
                        message.what = 3;
                        message.obj = 0;
                        messageHandler.sendMessage(message);
                    }

                    // Dismissing runs the popup's dismiss listener, which puts the open arrow
                    // back.
                    menuPopup.dismiss();

                }
            });

            return convertView;
        }
    }

    /**
     * Created with no Looper, so it runs on the looper of the thread that constructs the fragment;
     * the pager and tab listeners post here so their work runs after the current layout pass.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // page selected and scrolling has settled
                case 1: {
                    // A swipe first fires onPageSelected while the pager is still settling, so
                    // this does nothing; the later change to IDLE posts message 1 again after 10
                    // ms, and that run notifies the page.
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE && pageSelectPending) {
                        pageSelectPending = false;

                        // Messages are delayed, so the fragment may be detached by now;
                        // getChildFragmentManager would throw in that state.
                        if (!isAdded()) return false;
                        // Null when the pager has not yet attached the fragment for that position.
                        BaseFragment frag = pagerAdapter.findPage(getChildFragmentManager(), pageIndex);
                        if (frag != null && !pendingRefresh) {
                            frag.onItemSelected2(currentItem);
                            frag.onDataLoaded();
                        }

                        // Syncs the tab strip when the page changed by a swipe rather than by a
                        // tap on a tab.
                        if (selectedTab == null || selectedTab.getPosition() != pageIndex) {
                            tabLayout.getTabAt(pageIndex).select();
                            tabLayout.setScrollPosition(pageIndex);
                        }

                        // Keeps functionId on the shown page, so a later rebuild returns to it.
                        functionId = pageCodes.get(pageIndex);
                    }
                    return true;
                }

                // rebuild the pages and jump to the given page
                case 0: {
                    // setupViewPager runs refreshPageData, which replaces this index when
                    // functionId is found; the given value stands only when functionId matches no
                    // page.
                    int index = (Integer) msg.obj;

                    pageIndex = index;
                    setupViewPager();
                    viewPager.setCurrentItem(pageIndex);
                    // The 100 ms delay gives the pager time to attach the new fragments before
                    // message 2 looks them up.
                    messageHandler.sendEmptyMessageDelayed(2, 100);
                    return true;
                }

                // refresh the current page and its tab
                case 2: {
                    // Same detached-fragment guard as message 1.
                    if (!isAdded()) return false;
                    BaseFragment frag = pagerAdapter.findPage(getChildFragmentManager(), pageIndex);
                    if (frag != null) {
                        frag.onItemSelected2(currentItem);
                        frag.onDataLoaded();
                    }
                    // pageIndex must be within the tab count here, or getTabAt returns null.
                    tabLayout.getTabAt(pageIndex).select();
                    tabLayout.setScrollPosition(pageIndex);
                    tabLayout.invalidate();

                    // From here on, message 1 notifies pages again.
                    pendingRefresh = false;
                    return true;
                }

                // menu group changed: rebuild the pages and jump to the given page
                case 3: {
                    // Same steps as message 0; only the menu popup sends this one.
                    int index = (Integer) msg.obj;
                    pageIndex = index;
                    setupViewPager();
                    viewPager.setCurrentItem(pageIndex);
                    messageHandler.sendEmptyMessageDelayed(2, 100);
                    return true;
                }
            }

            return false;
        }
    });

    /**
     * Both the group code list and the group name list must have at least one entry, because entry
     * 0 is read to rotate them.
     */
    private void loadMenuConfig() {
        String itemKey = "DETAIL_MENU";
        String regionSuffix = "";
        // With the suffix, the keys read are DETAIL_MENU_V3_Code and DETAIL_MENU_V3_Name, each
        // passed through resolveKey; without it, DETAIL_MENU_Code and DETAIL_MENU_Name.
        if (AppState.version > 1 || GlobalConfig.isSimulatedMode()) {
            getPropertyArray("LoginType");
            regionSuffix = "_V3";
        }
        String[] menuCodeArray = getPropertyArray(resolveKey(currentItem, itemKey + regionSuffix + "_Code"));
        String[] menuNameArray = getPropertyArray(resolveKey(currentItem, itemKey + regionSuffix + "_Name"));

        // move the first entry to the end
        List<String> menuCodeList = new ArrayList<>(Arrays.asList(menuCodeArray));
        // Appending entry 0 and then removing index 0 rotates left by one: codes [A, B, C] become
        // [B, C, A], and group 0 is then B.
        menuCodeList.add(menuCodeArray[0]);
        menuCodeList.remove(0);
        String[] tempMenu = null;
        tempMenu = menuCodeList.toArray(new String[menuCodeList.size()]);
        menuCodeList.clear();

        List<String> menuNameList = new ArrayList<>(Arrays.asList(menuNameArray));
        menuNameList.add(menuNameArray[0]);
        menuNameList.remove(0);
        // The rotated list has the same length as the source array, so the sized array is filled
        // exactly.
        menuNames = menuNameList.toArray(new String[menuNameArray.length]);

        // The group count comes from the code list only; menuNames may have a different length.
        int groupCount = tempMenu.length;
        nameTable = new String[groupCount][];
        codeTable = new String[groupCount][];
        itemTable = new String[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            // Each group code X yields three parallel rows read from X_Name, X_Code and X_Item
            // (after resolveKey); setupViewPager indexes the item row with a page index, so it
            // must be at least as long as the code row.
            nameTable[i] = getPropertyArray(resolveKey(currentItem, tempMenu[i] + "_Name"));
            codeTable[i] = getPropertyArray(resolveKey(currentItem, tempMenu[i] + "_Code"));
            itemTable[i] = getPropertyArray(resolveKey(currentItem, tempMenu[i] + "_Item"));
        }
    }

    /**
     * The first call builds the adapter from pageCodes and pageNames as they stand. Later calls
     * re-run refreshPageData and swap in new pages. Each call then re-binds the pager, rebuilds
     * the tabs and replaces the page listener.
     */
    private void setupViewPager() {

        if (pagerAdapter == null) {
            pagerAdapter = new FunctionPagerAdapter(getChildFragmentManager(), pageCodes, pageNames);
        } else {
            refreshPageData();

            pagerAdapter.updatePages(pageCodes, pageNames);
            // The function fields follow the page now selected, which refreshPageData may have
            // moved.
            functionItem = pageItems.get(pageIndex);
            functionName = pageNames.get(pageIndex);
            functionId = pageCodes.get(pageIndex);
        }

        // The listener from the previous call stays on the pager until it is replaced below and can
        // rewrite pageIndex while the adapter and tabs are replaced. The saved value is put back
        // afterwards.
        int tempIndex = pageIndex;

        //初始化ViewPager
        viewPager = rootView.findViewById(IdRes.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(IdRes.drateto_tabs);
        // The tab strip is fixed at 22 dp high, with 13 dp tab text.
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 22);
        // One tab per adapter page, titled by getPageTitle, so the tabs match pageNames.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setTabTextSize((int) ViewUtil.dpToPx(activity, 13));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        int selectedColor = 0xFF0C8BCF;
        int normalColor = 0xFFA3AEB2;
        tabLayout.setTabTextColors(normalColor, selectedColor);

        pageIndex = tempIndex;

        // Each call replaces the listener added by the previous call. The removeMessages calls keep
        // at most one message 1 pending.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll-state change reschedules message 1 for 10 ms later; only the run
                // that sees IDLE with a selection pending acts.
                scrollState = state;
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 10);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Posted with no delay; if a scroll is still running, message 1 waits for the IDLE
                // change above.
                pageSelectPending = true;
                lastPageIndex = position;
                pageIndex = position;
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 0);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        //TabLayout
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // super is not called, so the explicit setCurrentItem below is what moves the
                // pager to the tapped tab.
                pageIndex = tab.getPosition();
                // Remembered so message 1 can tell whether the tab strip already shows this page.
                selectedTab = tab;

                viewPager.setCurrentItem(pageIndex);

                tabLayout.getTabAt(pageIndex).select();
                tabLayout.setScrollPosition(pageIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }
        });

        // Moves the pager and the tab indicator to the restored pageIndex once both are bound.
        viewPager.setCurrentItem(pageIndex);
        tabLayout.setScrollPosition(pageIndex);

    }

    /**
     * Holds one fragment per page code, all created up front from createPage instead of inside
     * getItem.
     */
    private class FunctionPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles;
        private ArrayList<String> codes;
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        /**
         * The constructor copies the code and title lists, so later reassignment of pageCodes or
         * pageNames does not reach it.
         */
        public FunctionPagerAdapter(FragmentManager fm, ArrayList<String> _codes, ArrayList<String> _titles) {
            super(fm);
            fragmentManager = fm;

            titles = new ArrayList<>();
            for (int i = 0; i < _titles.size(); i++) {
                String item = _titles.get(i);
                titles.add(item);
            }

            codes = new ArrayList<>();
            for (int i = 0; i < _codes.size(); i++) {
                String item = _codes.get(i);
                codes.add(item);
            }

            fragments = new ArrayList<>();

            for (int i = 0, ii = _codes.size(); i < ii; i++) {
                Fragment f = createPage(codes.get(i));
                Bundle bundle = new Bundle();
                // Arguments given to every page; the "PAGE " key and the "FRAME" value both end in
                // a space, so pages must read them with exactly that text.
                bundle.putBoolean("Composite", true);
                bundle.putString("FRAME", "FRAME_DOWN ");
                bundle.putInt("PAGE ", i);
                bundle.putBoolean("IsFirst", true);
                // NativeGroupPos receives the outer pageIndex as it is when the pages are built.
                bundle.putInt("NativeGroupPos", pageIndex);
                bundle.putString("stkID", stkId);

                if (hasNativeBack && i == pageIndex) {
                    int nativeBackGroup = pageIndex;
                    int backIndex = nativeBackIndex;
                }
                f.setArguments(bundle);
                fragments.add(f);
            }
            // Installing the list goes through setFragments so that old pages are dropped in the
            // same way as in updatePages.
            setFragments(fragments);

        }

        // drops the fragments the fragment manager still holds before swapping the list
        private void setFragments(ArrayList<Fragment> _fragments) {
            // FragmentPagerAdapter reuses any fragment it finds under a page's tag, so the old
            // pages are removed, and the removal is run at once, before notifyDataSetChanged makes
            // the pager ask for the new ones.
            if (fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }

            fragments = _fragments;
            // Because getItemPosition returns POSITION_NONE, this makes the pager destroy every
            // current page and request each position again from getItem.
            notifyDataSetChanged();
        }

        /**
         * Uses the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives
         * pages when getItemId is left at its default of the position; returns null before the
         * pager attaches that page.
         */
        public BaseFragment findPage(FragmentManager fm, int pageIndex) {
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + IdRes.viewpager + ":" + pageIndex);
        }

        /**
         * Unlike the constructor, this keeps the given lists themselves; refreshPageData always
         * makes new lists, so later refreshes do not change them.
         */
        public void updatePages(ArrayList<String> _codes, ArrayList<String> _titles) {
            codes = _codes;
            titles = _titles;

            // This local list shadows the field, so setFragments still finds the old pages in the
            // field and removes them before the swap.
            ArrayList<Fragment> fragments = new ArrayList<>();

            for (int i = 0, ii = _codes.size(); i < ii; i++) {
                Fragment f = createPage(codes.get(i));
                Bundle bundle = new Bundle();
                bundle.putBoolean("Composite", true);
                bundle.putString("FRAME", "FRAME_DOWN ");
                bundle.putInt("PAGE ", i);
                bundle.putBoolean("IsFirst", true);
                bundle.putInt("NativeGroupPos", pageIndex);
                bundle.putString("stkID", stkId);

                if (hasNativeBack && i == pageIndex) {
                    int nativeBackGroup = pageIndex;
                    int backIndex = nativeBackIndex;
                }
                f.setArguments(bundle);
                fragments.add(f);
            }

            setFragments(fragments);
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so each notifyDataSetChanged rebuilds all of them.
            return POSITION_NONE;
        }
    }

    /**
     * Maps a page code to a new page fragment. Any unknown or null code gets
     * ProfitAbilityFragment, the same page as "n19". Comparisons start with the literal, so a null
     * code does not throw.
     */
    private BaseFragment createPage(String code) {
        if ("n20".equals(code))
            return new CompanyDataFragment();
        else if ("n04".equals(code))
            return new PmPortfolioFragment();
        else if ("n01".equals(code))
            return new SupportPressFragment();
        else if ("n02".equals(code))
            return new DividendFragment();
        else if ("n03".equals(code))
            return new DividendListFragment();
        else if ("n25".equals(code))
            return new NativeRelateFragment();
        else if ("n05".equals(code))
            return new NativeInvestInfoFragment();
        else if ("n24".equals(code))
            return new StockJornalFragment();
        else if ("n15".equals(code))
            return new MonthlyIncomeFragment();
        else if ("n16".equals(code))
            return new ProfitLossFragment();
        else if ("n17".equals(code))
            return new BalanceSheetFragment();
        else if ("n18".equals(code))
            return new CashFlowFragment();
        else if ("n19".equals(code))
            return new ProfitAbilityFragment();
        else if ("n22".equals(code))
            return new SolvencyFragment();
        else if ("n23".equals(code))
            return new OperatingCapacityFragment();
        else if ("n26".equals(code))
            return new NewChipFragment();
        else if ("n06".equals(code))
            return new NewCorpFragment();
        else if ("n07".equals(code))
            return new NewLoanFragment();
        else if ("n13".equals(code))
            return new BrokerageFragment();
        else if ("n08".equals(code))
            return new SpNewMDealerFragment();
        else if ("n21".equals(code))
            return new NewDepositFragment();
        else if ("n27".equals(code))
            return new DirectorStockFragment();
        else if ("n14".equals(code))
            return new StockDistributionFragment();
        else if ("n09".equals(code))
            return new DirectorQualityFragment2();
        else if ("n10".equals(code))
            return new DirectorQualityFragment();
        else if ("n11".equals(code))
            return new NativeBuyTreasuryPage();
        else if ("S2".equals(code))
            return new NewWPriceFragment();
        else if ("S5".equals(code))
            return new CorpBuySellPage();
        else if ("S8".equals(code))
            return new NewCompanyPage();
        else if ("S11".equals(code))
            return new NetDealerPage();
        else
            return new ProfitAbilityFragment();
    }

    /**
     * Lookup order runs from the most specific key to the least. The first hit is the "a" prefix,
     * then "f"+"g", then "_"+"g", then "f", and the bare key is the fallback. For
     * "DETAIL_MENU_Code" the first key tried is stk.code + "_DETAIL_MENU_Code". stk must not be null.
     */
    private String resolveKey(STKItem stk, String originalKey) {
        // Fields are joined as text, so a null marketType or stockSubType is read as the text
        // "null" in the candidate key.
        if (hasConfigKey(stk.code + "_" + originalKey)) {
            return stk.code + "_" + originalKey;
        } else if (hasConfigKey(stk.marketType + stk.stockSubType + "_" + originalKey)) {
            return stk.marketType + stk.stockSubType + "_" + originalKey;
        } else if (hasConfigKey("_" + stk.stockSubType + "_" + originalKey)) {
            return "_" + stk.stockSubType + "_" + originalKey;
        } else if (hasConfigKey(stk.marketType + "_" + originalKey)) {
            return stk.marketType + "_" + originalKey;
        } else {
            return originalKey;
        }
    }

    @Override
    public void onItemSelected2(STKItem stk) {
        this.currentItem = stk;
        stkId = stk.code;

    }

    /**
     * Finds functionId in codeTable and loads that group's row. break leaves only the inner loop,
     * so a code present in several groups resolves to the last of them: for codeTable {{a, b}, {c,
     * b}} and functionId b, the result is group 1, page 1. With no match, both indexes keep their
     * old values and are only range-checked.
     */
    private void refreshPageData() {
        for (int i = 0; i < codeTable.length; i++) {
            for (int j = 0; j < codeTable[i].length; j++) {
                if (codeTable[i][j].equals(functionId)) {
                    groupIndex = i;
                    pageIndex = j;
                    break;
                }
            }
        }

        // Clamps to 0 when the tables have shrunk since the index was set, such as page 5 of a
        // group that now has 3 pages.
        groupIndex = groupIndex < codeTable.length ? groupIndex : 0;
        pageIndex = pageIndex < codeTable[groupIndex].length ? pageIndex : 0;
        pageCodes = new ArrayList(Arrays.asList(codeTable[groupIndex]));
        pageNames = new ArrayList(Arrays.asList(nameTable[groupIndex]));
        pageItems = new ArrayList(Arrays.asList(itemTable[groupIndex]));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1031 marks the native back state, records the back index, stamps the current
        // functionId on the intent, and passes it up to the parent fragment as 1031.
        if (requestCode == 1031) {
            hasNativeBack = true;
            data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
            data.putExtra("functionID", functionId);

            if (getParentFragment() != null) {
                getParentFragment().onActivityResult(1031, 0, data);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the fields written by onSaveInstanceState; the native back state is restored
        // only when the needShowNativeBackView flag is present and true.
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getParcelable("stkItem");
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionId = savedInstanceState.getString("functionID");
            stkId = savedInstanceState.getString("stkID");
            boolean isFromNativeRequest = savedInstanceState.getBoolean("needShowNativeBackView", false);
            if (isFromNativeRequest) {
                hasNativeBack = true;
                savedInstanceState.getInt("needShowNativeBackView", 0);
                nativeBackIndex = savedInstanceState.getInt("nativeBackIndex", 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        // Tabs from an earlier view are not in the new tab strip, so the remembered tab is
        // dropped.
        selectedTab = null;
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept in pixels for the TextViews that are sized with COMPLEX_UNIT_PX.
        textSize = (int) ViewUtil.dpToPx(activity, 14);

        rootView = inflater.inflate(LayoutIds.stockinfo_nativer_viewpager, container, false);
        actionLayout = rootView.findViewById(IdRes.action_layout);

        noSupportText = rootView.findViewById(IdRes.function_no_support);
        noSupportText.setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The tables, groupIndex and the page lists must exist before menuNames[groupIndex] is
        // read below and before setupViewPager.
        loadMenuConfig();
        refreshPageData();
        actionLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 28);

        //左上角返回按鈕
        leftButton = rootView.findViewById(IdRes.Btn_left);
        // Both the back button and its text send request 1026 with no data to the parent fragment.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        backText = rootView.findViewById(IdRes.Text_Back);

        //設定左上返回按鈕文字大小
        backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        backText.setText(getTextProperties(activity).getProperty("BACK"));// 返回
        backText.setContentDescription("返回");

        //設定左上返回按鈕功能
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        centerBarText = rootView.findViewById(IdRes.center_bar);
        openArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // setCompoundDrawables draws a drawable only with the bounds already set on it, so both
        // arrows get 15 dp squares.
        openArrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 15));
        closeArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeArrow.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 15));

        //設定選單名稱
        centerBarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        centerBarText.setText(menuNames[groupIndex]);
        centerBarText.setCompoundDrawables(null, null, openArrow, null);
        centerBarText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
        centerBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offset is recomputed on each tap because the bar has no width before layout.
                // The popup is 2/3 of the screen wide, so with a 1080 px screen, a 300 px bar and
                // 15 dp at 45 px, the offset is 150 + 45 − 360 = −165, which puts the popup's
                // center 195 px from the bar's left edge, 15 dp right of the bar's center.
                menuPopup.setHorizontalOffset(centerBarText.getWidth() / 2 + (int) ViewUtil.dpToPx(activity, 15) - (int) ViewUtil.getScreenWidth(activity) / 3);
                menuPopup.show();
                // The close arrow shows while the popup is open; the dismiss listener swaps it
                // back.
                centerBarText.setCompoundDrawables(null, null, closeArrow, null);
            }
        });

        // Each instance builds its own popup in onCreateView.
        menuPopup = new ListPopupWindow(activity);
        menuPopup.setWidth((int) ViewUtil.getScreenWidth(activity) * 2 / 3);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being modal, the popup takes touches outside it and closes on them instead of passing
        // them to the pager.
        menuPopup.setModal(true);
        menuPopup.setAnchorView(centerBarText);
        // Set again here, but before layout the bar width is usually 0; the tap handler sets the
        // real value.
        menuPopup.setHorizontalOffset(centerBarText.getWidth() / 2 + (int) ViewUtil.dpToPx(activity, 15) - (int) ViewUtil.getScreenWidth(activity) / 3);
        menuAdapter = new MenuListAdapter(menuNames);
        menuPopup.setAdapter(menuAdapter);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                centerBarText.setCompoundDrawables(null, null, openArrow, null);
            }
        });

        ArrayList<View> navigatorGroup = new ArrayList<>();

        // On the first call the adapter is created from the lists refreshPageData just filled.
        setupViewPager();

        viewPager.setCurrentItem(pageIndex);

        // Gives the first page its stock and data load once the pager has attached it.
        messageHandler.sendEmptyMessageDelayed(2, 100);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each time the view is destroyed, the NativeAfterSP and commonFourSeasonTimeIndex
        // preferences are reset.
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.clear("NativeAfterSP");
        preferenceStore.remove("commonFourSeasonTimeIndex");
    }

    @Override
    public void onDataLoaded() {
        loadMenuConfig();
        List<String> menuFilterList = Arrays.asList(FunctionUtil.getStockFunctions(activity, currentItem));

        if (menuFilterList.contains("StockInfoMenu")) {
            refreshPageData();
            setupViewPager();
            // The popup list is pointed at the new group names and invalidated, since setItems
            // does not notify it.
            menuAdapter.setItems(menuNames);
            centerBarText.setText(menuNames[groupIndex]);
            centerBarText.invalidate();
            menuAdapter.notifyDataSetInvalidated();

            centerBarText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            noSupportText.setVisibility(View.GONE);

            // The pages are rebuilt once here and again by message 0; this flag keeps message 1
            // quiet until message 2 notifies the final page.
            pendingRefresh = true;

            Message message = messageHandler.obtainMessage();
            message.what = 0;
            message.obj = pageIndex;
            messageHandler.sendMessage(message);
        } else {
            centerBarText.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            noSupportText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("stkItem", currentItem);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionId);
        outState.putString("stkID", stkId);

    }

    /**
     * Shows the pages of the stock information that args name (functionID, stkItem, ...): the
     * arguments the pager starts from, or, once it is shown, its pages built again for them.
     */
    public void showPages(Bundle args) {
        if (isAdded()) {
            // Once attached, the arguments replace the held config and the whole menu and page set
            // is rebuilt.
            restoreArguments(args);
            onDataLoaded();
        } else {
            // Before attachment, the arguments are only stored.
            setArguments(args);
        }
    }
}
