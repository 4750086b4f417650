/*
 * Shows one stock's detail screen: a name-and-code header whose menu icon opens a popup list for
 * switching stocks, up to three group buttons, and a scrollable tab strip over a view pager with
 * one page fragment per page code. loadMenuData builds per-group code, name and item matrices from
 * property arrays picked by resolveKey for the current stock; selectGroup finds the group and page
 * holding functionId; setupButtons and setupTabs then build the buttons, adapter and tabs from
 * those lists. Taps, swipes, stock changes and activity results update the shared fields
 * selectedGroup, selectedPosition, functionId and stockItem, and post messages to messageHandler2.
 * That handler rebuilds tabs (0), refreshes a page after a settled swipe (1), reloads the current
 * page for the current stock (2) or syncs the tab strip (3). onCreateView must run loadMenuData
 * and selectGroup before the first setupTabs, because the first adapter is built straight from
 * functionIds and functionNames.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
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
import com.drateto.function.object.ArgumentKeys.BundleKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import com.drateto.variable.object.PushManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * selectedGroup and selectedPosition hold the current group and page, and functionId holds the
 * code selectGroup uses to find them again after the menu is reloaded. Group buttons change the
 * group by setting functionId to that group's first code and letting message 0 run selectGroup
 * through setupTabs.
 */
public class StockDetailFragment5 extends StockDetailFragment3 {
    private DratetoTabLayout tabLayout;
    /**
     * Last tab passed to onTabSelected. Message 1 compares its position with selectedPosition to
     * tell a tap from a swipe.
     */
    private TabLayout.Tab tab;
    // 個股基本資料
    private  DratetoButton baseButton;
    private  ImageView menuIcon;
    /**
     * Shown in place of the pager and tabs when the stock's supported functions lack
     * "StockInfoMenu".
     */
    View notSupportView;
    // 個股籌碼
    private  DratetoButton bargainChipButton;
    // 個股財務
    private  DratetoButton financeButton;
    /**
     * Created on the first setupTabs call and reused afterwards; later calls swap its pages
     * through updateData.
     */
    private DetailPagerAdapter pagerAdapter;
    private View rootView;
    private ListPopupWindow popupWindow2;
    private StockDetailPopupAdapter popupAdapter3;
    private TextView nameCodeText;
    /**
     * True while the stock popup is open. The menu icon toggles it, and the popup's dismiss
     * listener resets it to false.
     */
    private boolean popupShowing2 = false;

    private DratetoViewPager viewPager;

    /**
     * Page codes, names and items of the selected group, rebuilt as new lists by selectGroup;
     * their indexes are the values selectedPosition takes.
     */
    private ArrayList<String> functionIds;

    private ArrayList<String> functionNames;
    private ArrayList<String> functionItems;


    /**
     * One row per group and one column per page, filled by loadMenuData. The code, item and name
     * rows at the same index describe the same group.
     */
    private String[][] subMenuCodeMatrix;
    private String[][] subMenuItemMatrix;
    private String[][] subMenuNameMatrix;

    /**
     * functionItem, functionName and functionId describe the current page. functionId is saved
     * across restarts and is the value selectGroup searches for.
     */
    private String functionItem;
    private String functionName;
    private String functionId;
    private boolean showMenuButton = true;
    /**
     * Index of the group button, and the matrix row loaded into the function lists.
     */
    private int selectedGroup = 0;
    /**
     * Index of the current page within the selected group, shared by the handler, the listeners
     * and the button handlers.
     */
    private int selectedPosition = 0;

    /**
     * Set by onPageSelected and cleared by message 1.
     */
    private boolean pageChangePending;
    private String stkId = "";

    /**
     * Button labels taken from the rotated name array. A single entry selects the one-button
     * layout in setupButtons.
     */
    private String[] subMenuNames;

    /**
     * Message codes: 0 rebuilds tabs for the page in obj, 1 refreshes a page once a swipe settles,
     * 2 reloads the current page for stockItem, and 3 syncs the tab strip with selectedPosition.
     * Any other code returns false, leaving the message unhandled.
     */
    Handler messageHandler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Set by onActivityResult for request 1031. This drops exactly one tab rebuild
                    // and then clears itself.
                    if (skipNextSelect) {
                        skipNextSelect = false;
                        break;
                    }
                    // obj is an Integer boxed by the sender, e.g. 0 from a group button or
                    // selectedPosition from onDataLoaded.
                    final int position = (int) msg.obj;
                    selectedPosition = position;
                    // setupTabs may move selectedPosition again through selectGroup, so the pager
                    // is set from the field afterwards rather than from position.
                    setupTabs();
                    viewPager.setCurrentItem(selectedPosition);
                    PushManager.getInstance().setPushType("S");
                    // Message 2 finds the page through the fragment manager after a 100 ms delay.
                    // If the page has not been added by then, the lookup yields null and nothing
                    // is refreshed.
                    messageHandler2.sendEmptyMessageDelayed(2, 100);
                    break;
                }
                case 1: {
                    // Acts only once the state stored by onPageScrollStateChanged is 0 and onPageSelected has flagged a new page, so
                    // a swipe refreshes its page a single time. The flag is cleared first so a
                    // later message cannot repeat it.
                    if (scrollState == 0 && pageChangePending) {
                        pageChangePending = false;
                        // Looks the page up by the tag the pager gives it, so this reaches the
                        // fragment actually attached at selectedPosition.
                        final BaseFragment fragment = pagerAdapter.findFragment(getChildFragmentManager(), selectedPosition);
                        if (fragment != null) {
                            fragment.onItemSelected2(stockItem);
                            fragment.onDataLoaded();
                        }
                        // tab is the last one passed to onTabSelected(). When it is unset or points elsewhere,
                        // as after a swipe rather than a tap, the tab strip is moved to match the
                        // pager.
                        if (tab == null || tab.getPosition() != selectedPosition) {
                            tabLayout.getTabAt(selectedPosition).select();
                            tabLayout.setSelectedTabView(selectedPosition);
                        }
                    }
                    break;
                }
                case 2: {
                    // Same refresh as message 1 but without conditions. It is sent after message
                    // 0, stock changes, activity result 1004 and view creation.
                    final BaseFragment fragment = pagerAdapter.findFragment(getChildFragmentManager(), selectedPosition);
                    if (fragment != null) {
                        fragment.onItemSelected2(stockItem);
                        fragment.onDataLoaded();
                    }
                    break;
                }
                case 3: {
                    // Selects both the tab and its view, so the strip highlights selectedPosition
                    // after setupTabs has rebuilt the tabs from the adapter.
                    tabLayout.getTabAt(selectedPosition).select();
                    tabLayout.setSelectedTabView(selectedPosition);
                    tabLayout.invalidate();
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    });
    private int scrolledPage;
    /**
     * The pager that already carries the page-change listener. setupTabs compares against it so
     * one pager object never receives a second listener.
     */
    private ViewPager listenedPager;
    /**
     * Last value from onPageScrollStateChanged. 0 is the pager's idle state, which message 1 waits
     * for.
     */
    private int scrollState;
    /**
     * Index into stockItems of the stock shown in the header and highlighted in the popup.
     */
    private int selectedStockIndex;
    /**
     * Stock whose detail pages are shown. Its code, marketType and type choose the menu keys in
     * resolveKey.
     */
    private STKItem stockItem;
    private boolean skipNextSelect = false;

    /**
     * Builds or refreshes the adapter, binds it and the tab strip to the pager found in rootView,
     * and posts message 3 so the strip selects selectedPosition.
     */
    private void setupTabs() {
        // On the first call the adapter takes the current lists as they are, so selectGroup must
        // already have run.
        if (pagerAdapter == null) {            // create new adapter
            pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(),
                    functionIds,
                    functionNames);
        } else {                // adjust data
            // Recomputes group and position from functionId and makes new lists before the adapter
            // swaps its pages.
            selectGroup();
            pagerAdapter.updateData(functionIds, functionNames);
            // Must follow selectGroup, which may change selectedPosition; e.g. functionId found at
            // page 2 makes these three reads use index 2.
            functionItem = functionItems.get(selectedPosition);
            functionName = functionNames.get(selectedPosition);
            functionId = functionIds.get(selectedPosition);
        }
        viewPager = (DratetoViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (DratetoTabLayout) rootView.findViewById(R.id.drateto_tabs);
        // Tab strip height is 28 dp and text size 16 dp, both converted to pixels.
        tabLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 28);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setTabTextSize((int) ViewUtil.dpToPx(activity, 16));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // ARGB colours: grey for unselected tabs, blue for the selected one.
        tabLayout.setTabTextColors(0xffa3aeb2, 0xff0c8bcf);
        // viewPager is looked up again on every call; the listener is added only when this is a
        // different pager object.
        if (listenedPager != viewPager) {
        listenedPager = viewPager;
        // Both callbacks below remove any pending message 1 before posting one with no delay, so
        // several callbacks in a row collapse into a single check.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                messageHandler2.removeMessages(1);
                messageHandler2.sendEmptyMessageDelayed(1, 0);
            }

            @Override
            public void onPageSelected(int position) {
                // Marks a page change so message 1 refreshes it exactly once. The function fields
                // are read from the lists at the new index.
                pageChangePending = true;
                scrolledPage = position;
                selectedPosition = position;
                functionItem = functionItems.get(selectedPosition);
                functionName = functionNames.get(selectedPosition);
                functionId = functionIds.get(selectedPosition);
                messageHandler2.removeMessages(1);
                messageHandler2.sendEmptyMessageDelayed(1, 0);
            }
        });
        }
        // The listener is replaced on every call. Its onTabSelected does not call super; it moves
        // the pager itself and records the tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                selectedPosition = tab.getPosition();
                // Kept so message 1 skips re-selecting the strip when the user tapped this tab.
                StockDetailFragment5.this.tab = tab;
                viewPager.setCurrentItem(selectedPosition);
                tabLayout.getTabAt(selectedPosition).select();
                tabLayout.setSelectedTabView(selectedPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }


        });

        messageHandler2.sendEmptyMessage(3);
    }

    /**
     * Maps a page code to a new fragment, making a new instance on each call. Any unlisted code
     * yields ProfitAbilityFragment, the same as "n19".
     */
    private BaseFragment createPageFragment(String id) {
        if ("n20".equals(id)) {
            return new CompanyDataFragment();
        } else if ("n04".equals(id)) {
            return new PmPortfolioFragment();
        } else if ("n01".equals(id)) {
            return new SupportPressFragment();
        } else if ("n02".equals(id)) {
            return new DividendFragment();
        } else if ("n03".equals(id)) {
            return new DividendListFragment();
        } else if ("n25".equals(id)) {
            return new NativeRelateFragment();
        } else if ("n05".equals(id)) {
            return new NativeInvestInfoFragment();
        } else if ("n24".equals(id)) {
            return new StockJornalFragment();
        } else if ("n15".equals(id)) {
            return new MonthlyIncomeFragment();
        } else if ("n16".equals(id)) {
            return new ProfitLossFragment();
        } else if ("n17".equals(id)) {
            return new BalanceSheetFragment();
        } else if ("n18".equals(id)) {
            return new CashFlowFragment();
        } else if ("n19".equals(id)) {
            return new ProfitAbilityFragment();
        } else if ("n22".equals(id)) {
            return new SolvencyFragment();
        } else if ("n23".equals(id)) {
            return new OperatingCapacityFragment();
        } else if ("n26".equals(id)) {
            return new NewChipFragment();
        } else if ("n06".equals(id)) {
            return new NewCorpFragment();
        } else if ("n07".equals(id)) {
            return new NewLoanFragment();
        } else if ("n13".equals(id)) {
            return new BrokerageFragment();
        } else if ("n08".equals(id)) {
            return new SpNewMDealerFragment();
        } else if ("n21".equals(id)) {
            return new NewDepositFragment();
        } else if ("n27".equals(id)) {
            return new DirectorStockFragment();
        } else if ("n14".equals(id)) {
            return new StockDistributionFragment();
        } else if ("n09".equals(id)) {
            return new DirectorQualityFragment2();
        } else if ("n10".equals(id)) {
            return new DirectorQualityFragment();
        } else if ("n11".equals(id)) {
            return new NativeBuyTreasuryPage();
        } else if ("S2".equals(id)) {
            return new NewWPriceFragment();
        } else if ("S5".equals(id)) {
            return new CorpBuySellPage();
        } else if ("S8".equals(id)) {
            return new NewCompanyPage();
        } else if ("S11".equals(id)) {
            return new NetDealerPage();
        } else {
            return new ProfitAbilityFragment();
        }
    }

    /**
     * Returns the most specific variant of key for which hasConfigKey reports true, tried in this
     * order: code, marketType+type, "_"+type, then marketType, then key itself. E.g. with code "X"
     * and key "DETAIL_MENU_Code", "X_DETAIL_MENU_Code" wins whenever it is present, whatever the
     * other variants are.
     */
    private String resolveKey(STKItem item, String key) {
        if (hasConfigKey(item.code + "_"+ key)) {
            return item.code + "_"+ key;
        } else if (hasConfigKey(item.marketType + item.type + "_" + key)) {
            return item.marketType + item.type + "_" + key;
        } else if (hasConfigKey("_" + item.type + "_" + key)) {
            return "_" + item.type + "_" + key;
        } else if (hasConfigKey(item.marketType + "_" + key)) {
            return item.marketType + "_" + key;
        }
        // With no variant found, the bare key is used.
        return key;
    }

    /**
     * One sub-menu name gives a single full-width button. Otherwise three third-width buttons use
     * names 0, 1 and 2, so that branch needs at least three names. A click paints its button
     * pressed and the others normal, sets functionId to the group's first code, and sends message
     * 0 with page 0.
     */
    private void setupButtons() {
        if (subMenuNames.length == 1) {
            bargainChipButton = (DratetoButton) rootView.findViewById(R.id.btn_bargaining_chip);
            bargainChipButton.setVisibility(View.GONE);
            financeButton = (DratetoButton) rootView.findViewById(R.id.btn_finance);
            financeButton.setVisibility(View.GONE);
            baseButton = (DratetoButton) rootView.findViewById(R.id.btn_base);
            baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);    // 切換背景
            baseButton.setTextColor(0xffa3aeb2);
            // Screen width less 10 px, e.g. 1080 gives 1070.
            baseButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) - 10f);
            baseButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
            baseButton.setText(subMenuNames[0]);

            // The single button is painted pressed right away, since it is the only group.
            baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
            baseButton.setTextColor(0xffe1e1e1);

            baseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                    baseButton.setTextColor(0xffe1e1e1);

                    // The hidden buttons were still looked up above, so these fields are not null
                    // here.
                    financeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    financeButton.setTextColor(0xffa3aeb2);

                    bargainChipButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    bargainChipButton.setTextColor(0xffa3aeb2);

                    selectedGroup = 0;
                    // selectGroup looks this code up during message 0's setupTabs; that is how the
                    // group change reaches the tab rebuild.
                    functionId = subMenuCodeMatrix[selectedGroup][0];


                    selectedPosition = 0;
                    // obj 0 is boxed to an Integer, which case 0 unboxes as the new page.
                    Message message = messageHandler2.obtainMessage();
                    message.what = 0;
                    message.obj = 0;
                    messageHandler2.sendMessage(message);
                }
            });
        } else {
            // 個股籌碼
            bargainChipButton = (DratetoButton) rootView.findViewById(R.id.btn_bargaining_chip);
            bargainChipButton.setVisibility(View.VISIBLE);
            bargainChipButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);    // 切換背景
            bargainChipButton.setTextColor(0xffa3aeb2);
            // One third of the screen width less 10 px, e.g. 1080 gives 350.
            bargainChipButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3f - 10f);
            bargainChipButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
            // Names are in rotated order: this button shows the first name after rotation and maps
            // to matrix row 0.
            bargainChipButton.setText(subMenuNames[0]);

            bargainChipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bargainChipButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                    bargainChipButton.setTextColor(0xffe1e1e1);

                    financeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    financeButton.setTextColor(0xffa3aeb2);

                    baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    baseButton.setTextColor(0xffa3aeb2);

                    selectedGroup = 0;
                    functionId = subMenuCodeMatrix[selectedGroup][0];


                    selectedPosition = 0;
                    Message message = messageHandler2.obtainMessage();
                    message.what = 0;
                    message.obj = 0;
                    messageHandler2.sendMessage(message);

                }
            });

            // 個股財務
            financeButton = (DratetoButton) rootView.findViewById(R.id.btn_finance);
            financeButton.setVisibility(View.VISIBLE);
            financeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);    // 切換背景
            financeButton.setTextColor(0xffa3aeb2);
            financeButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3f - 10f);
            financeButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);
            financeButton.setText(subMenuNames[1]);

            financeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    financeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                    financeButton.setTextColor(0xffe1e1e1);

                    bargainChipButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    bargainChipButton.setTextColor(0xffa3aeb2);

                    baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    baseButton.setTextColor(0xffa3aeb2);

                    // Group 1 matches this button's label, subMenuNames[1].
                    selectedGroup = 1;
                    functionId = subMenuCodeMatrix[selectedGroup][0];

                    selectedPosition = 0;
                    Message message = messageHandler2.obtainMessage();
                    message.what = 0;
                    message.obj = 0;
                    messageHandler2.sendMessage(message);
                }
            });

            // 個股基本資料
            baseButton = (DratetoButton) rootView.findViewById(R.id.btn_base);
            baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);    // 切換背景
            baseButton.setTextColor(0xffa3aeb2);
            baseButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3f - 10f);
            baseButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 30);

            baseButton.setText(subMenuNames[2]);

            baseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                    baseButton.setTextColor(0xffe1e1e1);

                    financeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    financeButton.setTextColor(0xffa3aeb2);

                    bargainChipButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    bargainChipButton.setTextColor(0xffa3aeb2);

                    selectedGroup = 2;
                    functionId = subMenuCodeMatrix[selectedGroup][0];

                    selectedPosition = 0;
                    Message message = messageHandler2.obtainMessage();
                    message.what = 0;
                    message.obj = 0;
                    messageHandler2.sendMessage(message);
                }
            });

            // Each button was reset to the normal background above, so the kept group's button is
            // painted pressed again.
            if (selectedGroup == 0) {
                bargainChipButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                bargainChipButton.setTextColor(0xffe1e1e1);
            } else if (selectedGroup == 1) {
                financeButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                financeButton.setTextColor(0xffe1e1e1);
            } else if (selectedGroup == 2) {
                baseButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);    // 切換背景
                baseButton.setTextColor(0xffe1e1e1);
            }
        }
    }

    /**
     * Finds the group and page holding functionId and loads that group's ids, names and items into
     * fresh lists. The search does not stop at the first group, so if an id appears in several
     * groups the last match wins. With no match, selectedGroup and selectedPosition keep their
     * previous values while those are in range for the new menu.
     */
    private void selectGroup() {
        // 第幾大組
        // 第幾個網頁
        for (int i = 0; i < subMenuCodeMatrix.length; i++) {
            for (int j = 0; j < subMenuCodeMatrix[i].length; j++) {
                // E.g. rows [["n01","n02"],["n15","n16"]] with functionId "n16" give group 1, page
                // 1.
                if (subMenuCodeMatrix[i][j].equals(functionId)) {
                    selectedGroup = i;
                    selectedPosition = j;
                    break;
                }
            }
        }         // fall back to the first group when out of range
        // selectedPosition falls back to the first page when out of range, since callers index the
        // new lists with it.
        selectedGroup = selectedGroup <= subMenuCodeMatrix.length - 1 ? selectedGroup : 0;
        selectedPosition = selectedPosition < subMenuCodeMatrix[selectedGroup].length ? selectedPosition : 0;
        // New lists each time, so an adapter holding the previous ones is not changed under it.
        functionIds = new ArrayList<>(Arrays.asList(subMenuCodeMatrix[selectedGroup]));
        functionNames = new ArrayList<>(Arrays.asList(subMenuNameMatrix[selectedGroup]));
        functionItems = new ArrayList<>(Arrays.asList(subMenuItemMatrix[selectedGroup]));
    }

    /**
     * Fills subMenuNames and the three matrices for stockItem from property arrays. A login level
     * above 1, or simulated mode, switches the base key from "DETAIL_MENU" to "DETAIL_MENU_V3".
     */
    private void loadMenuData() {
        String loginTypeKey = "DETAIL_MENU";
        if ((AppState.loginLevel > 1) || GlobalConfig.isSimulatedMode()) {
            getPropertyArray("LoginType");
            loginTypeKey += "_V3";
        }
        String key = loginTypeKey + "_Code";
        String nameKey = loginTypeKey + "_Name";

        // An item without a type is swapped for the stockItems entry with the same code, so
        // resolveKey can use that entry's type and marketType. With no match the item is kept.
        if (stockItem.type == null) {
            for (int j = 0; j < stockItems.size(); j++) {
                if (stockItems.get(j).code.equals(stockItem.code)) {
                    stockItem = stockItems.get(j);       // replace item
                    break;
                }
            }
        }
        // Either key may be narrowed to a stock-specific variant, e.g. "DETAIL_MENU_Code" to code
        // + "_DETAIL_MENU_Code".
        key = resolveKey(stockItem, key);
        nameKey = resolveKey(stockItem, nameKey);
        final String[] choices = getPropertyArray(key);
        final String[] names = getPropertyArray(nameKey);
        // move the first entry to the end
        ArrayList<String> choiceList = new ArrayList<>(Arrays.asList(choices));
        // Moves the first entry to the end, so [a, b, c] becomes [b, c, a]; choices must hold at
        // least one entry.
        choiceList.add(choices[0]);
        choiceList.remove(0);
        String[] subMenuCodes = choiceList.toArray(new String[choiceList.size()]);
        choiceList.clear();

        ArrayList<String> nameList = new ArrayList<>(Arrays.asList(names));
        nameList.add(names[0]);
        nameList.remove(0);
        subMenuNames = nameList.toArray(new String[nameList.size()]);
        // The group count comes from the codes. The names are rotated the same way, so index i
        // labels the same group.
        final int subMenuCodeLength = subMenuCodes.length;
        subMenuNameMatrix = new String[subMenuCodeLength][];
        subMenuCodeMatrix = new String[subMenuCodeLength][];
        subMenuItemMatrix = new String[subMenuCodeLength][];
        for (int i = 0; i < subMenuCodeLength; i++) {
            // For a group code g, the rows come from g_Name, g_Code and g_Item, each resolved the
            // same way as the top-level keys.
            final String subMenuNameKey = subMenuCodes[i] + "_Name";
            subMenuNameMatrix[i] = getPropertyArray(resolveKey(stockItem, subMenuNameKey));
            final String subMenuCodeKey = subMenuCodes[i] + "_Code";
            subMenuCodeMatrix[i] = getPropertyArray(resolveKey(stockItem, subMenuCodeKey));
            final String subMenuItemKey = subMenuCodes[i] + "_Item";
            subMenuItemMatrix[i] = getPropertyArray(resolveKey(stockItem, subMenuItemKey));
        }

    }

    /**
     * Only records the stock and its code; the pages are refreshed by other calls.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        stockItem = item;
        stkId = item.code;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With build number 0, the action bar is hidden in composite mode and the name-and-code
        // header, hidden by onCreateView, is shown.
        if (GlobalConfig.buildNumber == 0) {
            boolean composite = this.composite;
            if (composite) {
                getActionBar().hide();
            }
        }
        if (GlobalConfig.buildNumber == 0) {
            rootView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests 1002 and 1003 pass resultCode to setCurrentItem, with back2SP true and false
     * respectively. 1004 switches to the stock at the returned ItemPosition (default 0) and
     * reloads the page after 100 ms; it reads data, so data must be non-null there. 1031 makes the
     * next message 0 be ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002) {
            boolean back2SP = true;
            setCurrentItem(resultCode, back2SP);
        } else if (requestCode == 1003) {
            boolean back2SP = false;
            setCurrentItem(resultCode, back2SP);
        } else if (requestCode == 1004) {
            selectedStockIndex = data.getIntExtra("ItemPosition", 0);
            stockItem = stockItems.get(selectedStockIndex);
            messageHandler2.sendEmptyMessageDelayed(2, 100);
        } else if (requestCode == 1031) {
            skipNextSelect = true;
            data.getIntExtra("NativeBackGroup", 0);
            data.getIntExtra("NativeBackIndex", 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the stock list and index from the shared bundle, while a restore
        // reads the fields saved in onSaveInstanceState under the same key names. stockItems is not part of the
        // saved state.
        if (savedInstanceState == null) {
            Bundle extras = FunctionUtil.getSharedBundle();
            try {
                stockItems = extras.getParcelableArrayList(BundleKeys.STOCK_LIST);
                selectedStockIndex = extras.getInt(BundleKeys.STOCK_INDEX);
                this.extras = extras.getBundle(BundleKeys.EXTRA_BUNDLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stockItem = savedInstanceState.getParcelable("stkItem");
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionId = savedInstanceState.getString("functionID");
            stkId = savedInstanceState.getString("stkID");
        }

        config.getString("functionID");
        // A fresh start leaves stockItem null here, so an empty item is made to hold the code from
        // config.
        if (stockItem == null) {
            stockItem = new STKItem();
        }
        // These config values are applied after the restore above, so they take precedence over
        // the saved stkID.
        stockItem.code = config.getString("stkID");
        stkId = config.getString("stkID");
        // Starting group and page. selectGroup keeps them when functionId is not found and they
        // are in range.
        selectedGroup = config.getInt("NativeCurrentPage");
        selectedPosition = config.getInt("NativePosition");
        // Both flags default to true when config lacks them. stockDetailEnabled decides whether
        // the superclass view is built.
        stockDetailEnabled = config.getBoolean("isNeedCreateSlidingView", true);
        showMenuButton = config.getBoolean("isshowStockmenu", true);
    }

    /**
     * Builds the header, stock popup, group buttons and tab pager, then moves to selectedPosition
     * and reloads that page after 100 ms. The returned view is rootView whether or not the
     * superclass view was built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (stockDetailEnabled) {
            super.onCreateView(inflater, container, savedInstanceState);
        }
        getActionBar().show();

        ViewUtil.dpToPx(activity, 14f);
        rootView = inflater.inflate(R.layout.stockinfo_native_fullscreen, container, false);
        // Header height is 6.3% of the screen height, e.g. 1920 px gives 120 after truncation.
        rootView.findViewById(R.id.stock_detail_name_code_root).getLayoutParams().height = (int) ((float) ViewUtil.getScreenHeight(activity) * 0.042f * 1.5f);

        // Hidden here; onActivityCreated shows it when buildNumber is 0.
        rootView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.GONE);
        nameCodeText = (TextView) rootView.findViewById(R.id.stock_detail_name_code);
        nameCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        // Needs stockItems to be non-null, with selectedStockIndex inside it.
        nameCodeText.setText(stockItems.get(selectedStockIndex).name + "(" + stockItems.get(selectedStockIndex).code + ")");
        menuIcon = (ImageView) rootView.findViewById(R.id.stock_detail_name_code_menu);
        if (showMenuButton) {
            menuIcon.setVisibility(View.VISIBLE);
        } else {
            menuIcon.setVisibility(View.GONE);
        }
        // Square icon, 4.2% of the screen height on each side, e.g. 1920 gives 80.
        menuIcon.getLayoutParams().width = (int) ((float) ViewUtil.getScreenHeight(activity) * 0.042f);
        menuIcon.getLayoutParams().height = (int) ((float) ViewUtil.getScreenHeight(activity) * 0.042f);

        // The adapter reads stockItems directly, so it shows the list as it stands whenever rows
        // are drawn.
        if (popupAdapter3 == null) {
            popupAdapter3 = new StockDetailPopupAdapter();
            popupAdapter3.setItems(stockItems);
        }
        // A new popup is made on every view creation. It is modal, so a touch outside dismisses it
        // and runs the dismiss listener.
        popupWindow2 = new ListPopupWindow(activity);
        popupWindow2.setAdapter(popupAdapter3);
        popupWindow2.setModal(true);

        popupWindow2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the stock already shown does nothing and leaves the popup open.
                if (selectedStockIndex != position) {
                    popupWindow2.dismiss();
                    selectedStockIndex = position;
                    STKItem item = stockItem = stockItems.get(selectedStockIndex);
                    // Writes the new index and item into the shared bundle, the same bundle
                    // onCreate reads on a fresh start.
                    Bundle argument = FunctionUtil.getSharedBundle();
                    argument.putInt(BundleKeys.STOCK_INDEX, selectedStockIndex);
                    item = stockItems.get(selectedStockIndex);
                    argument.putParcelable(BundleKeys.STOCK_ITEM, item);
                    // onDataLoaded rebuilds menu, buttons and tabs for the new stock at once, and
                    // this message reloads the page 100 ms later.
                    messageHandler2.sendEmptyMessageDelayed(2, 100);
                    onDataLoaded();
                }
            }
        });

        Drawable dw = new ColorDrawable(0xf0505050);
        popupWindow2.setBackgroundDrawable(dw);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips on each tap. Opening turns the name blue and shows the pressed icon.
                popupShowing2 = !popupShowing2;
                if (popupShowing2) {
                    nameCodeText.setTextColor(0xff0c8bcf);
                    menuIcon.setImageResource(R.drawable.btn_tbar_itemlist_pressed);
                    popupAdapter3.notifyDataSetChanged();
                    if (popupWindow2 != null) {
                        // Places the popup in the right third of the screen; e.g. width 1080 gives
                        // offset 720 and width 360.
                        popupWindow2.setHorizontalOffset((int) ((float) ViewUtil.getScreenWidth(activity) * 2f / 3f));
                        popupWindow2.setWidth((int) ((float) ViewUtil.getScreenWidth(activity) / 3f));
                        popupWindow2.setAnchorView(rootView.findViewById(R.id.stock_detail_name_code_root));
                        popupWindow2.show();
                        // getListView returns a list only once show() has run, so the list is
                        // styled and scrolled to the current stock here.
                        popupWindow2.getListView().setSelection(selectedStockIndex);
                        popupWindow2.getListView().setDivider(new ColorDrawable(0xff000000));
                        popupWindow2.getListView().setDividerHeight((int) ViewUtil.dpToPx(activity, 1f));
                        popupWindow2.getListView().setCacheColorHint(0x0);
                        popupWindow2.getListView().setPadding((int) ViewUtil.dpToPx(activity, 5f), 0, (int) ViewUtil.dpToPx(activity, 5f), 0);
                    }
                } else {
                    nameCodeText.setTextColor(0xffffffff);
                    menuIcon.setImageResource(R.drawable.btn_tbar_itemlist_normal);
                    popupWindow2.dismiss();
                }
            }
        });
        // Resets the flag and styling on every dismissal, including a stock choice or an outside
        // touch, so the next tap opens the popup again.
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing2 = false;
                nameCodeText.setTextColor(0xffffffff);
                menuIcon.setImageResource(R.drawable.btn_tbar_itemlist_normal);
            }
        });

        // Menu data and group must be ready first, because setupButtons and the first setupTabs
        // read subMenuNames and the function lists.
        loadMenuData();
        selectGroup();

        notSupportView = rootView.findViewById(R.id.view_not_support);
        ((TextView) notSupportView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(R.id.text)).setText(PropertyLoader.getProperties(activity).getProperty("STOCK_DETAIL_NOT_SUPPORT"));

        setupButtons();
        final ArrayList<String> indicatorNames = new ArrayList<>();
        setupTabs();

        // Moves the pager at once, without waiting for message 3 to select the tab.
        viewPager.setCurrentItem(selectedPosition);
        messageHandler2.sendEmptyMessageDelayed(2, 100);

        return rootView;
    }

    /**
     * Row cache for the popup list, stored in each row's tag.
     */
    private class ItemViewHolder {
        DratetoTextView textView;
    }

    /**
     * Lists the enclosing fragment's stockItems and highlights the row at selectedStockIndex.
     */
    private class StockDetailPopupAdapter extends BaseAdapter {

        public void setItems(ArrayList<STKItem> items) {

        }

        @Override
        public int getCount() {
            return stockItems == null ? 0 : stockItems.size();
        }

        @Override
        public Object getItem(int i) {
            return stockItems == null ? null : stockItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            ItemViewHolder holder;
            // Inflates a row only when none is recycled; a reused row gets its holder back from
            // the tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                row = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);
                holder.textView = (DratetoTextView) row.findViewWithTag("TextName");
                holder.textView.setTextSize(ViewUtil.dpToPx(activity, 16));
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setStkItemKey("NAME");
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.textView.setStkItemKey("NAME");
            // Yellow for the current stock, white for the others.
            holder.textView.setTextColor(

                    position == selectedStockIndex ? 0xfffffF00 : 0xffffffff, true);

            // Shows the code instead of the name when the name is null or marketType is "11", "12"
            // or "13". Any exception, such as one from a null marketType, also falls back to the
            // code.
            try {
                if (((STKItem) getItem(position)).name == null) {
                    holder.textView.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType.equals(
                        "11")
                        || ((STKItem) getItem(position)).marketType
                        .equals("12")
                        || ((STKItem) getItem(position)).marketType
                        .equals("13")) {
                    holder.textView.setStkItemKey("CODE");
                } else {
                    holder.textView.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                holder.textView.setStkItemKey("CODE");
            }

            holder.textView.setSTKItem((STKItem) getItem(position));
            holder.textView.invalidate();
            return row;
            }
    }

    /**
     * Clears the stored "NativeAfterSP" and "commonFourSeasonTimeIndex" entries when the view goes
     * away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceStore pref = new PreferenceStore(activity);
        (pref).delete("NativeAfterSP");
        (pref).remove("commonFourSeasonTimeIndex");
    }

    /**
     * Rebinds the screen to item and reloads the menus. If the stock's supported functions lack
     * "StockInfoMenu", only the not-supported view is shown and the method stops. Otherwise it
     * rebuilds group, buttons and tabs, then reloads the page after 100 ms.
     */
    @Override
    protected void onItemBound(STKItem item) {
        stockItem = item;
        loadMenuData();
        if (!Arrays.asList(FunctionUtil.getSupportedFunctions(activity, stockItem)).contains("StockInfoMenu")) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }
        selectGroup();
        setupButtons();
        setupTabs();
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        notSupportView.setVisibility(View.GONE);
        messageHandler2.sendEmptyMessageDelayed(2, 100);

    }

    /**
     * Works like onItemBound but leaves the tab rebuild to message 0, sent with the current page.
     * It also updates the header text and selectedStockIndex.
     */
    @Override
    public void onDataLoaded() {

        loadMenuData();
        nameCodeText.setText(stockItem.name + "(" + stockItem.code + ")");
        if (!Arrays.asList(FunctionUtil.getSupportedFunctions(activity, stockItem)).contains("StockInfoMenu")) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }
        selectGroup();
        setupButtons();
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        notSupportView.setVisibility(View.GONE);

        // 先找到當前股票(stockItem)在不在目前清單裡面
        for (int i = 0; i < stockItems.size(); i++) {
            // Finds the stock's index by code. With no match, selectedStockIndex keeps its old
            // value.
            if (stockItem != null) {
                if (stockItem.code != null && stockItem.code.equals(stockItems.get(i).code)) {
                    selectedStockIndex = i;
                    break;
                }
            }
        }
        // reload with visible current page
        Message message = messageHandler2.obtainMessage();
        // Message 0 runs setupTabs and then posts message 2, so the page is reloaded after the
        // tabs are rebuilt.
        message.what = 0;
        message.obj = selectedPosition;
        messageHandler2.sendMessage(message);

    }

    /**
     * These keys must match the ones onCreate reads back, including the casing of "functionID" and
     * "stkID".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("stkItem", stockItem);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionId);
        outState.putString("stkID", stkId);
    }

    /**
     * Holds one fragment per page code, all built up front by the constructor or by updateData
     * with the same argument keys. getItemPosition makes every page be re-created on
     * notifyDataSetChanged.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> pageIds;
        private ArrayList<String> pageTitles;
        /**
         * Filled in full up front; getItem returns entries from this list rather than creating
         * fragments.
         */
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        public DetailPagerAdapter(FragmentManager fm, ArrayList<String> pageIds, ArrayList<String> pageTitles) {
            super(fm);
            fragmentManager = fm;
            // Copies both lists, so later changes to the caller's lists do not reach the adapter.
            this.pageTitles = new ArrayList<String>();
            for (int i = 0; i < pageTitles.size(); i++) {
                String pageTitle = pageTitles.get(i);
                this.pageTitles.add(pageTitle);
            }
            this.pageIds = new ArrayList<String>();
            for (int i = 0; i < pageIds.size(); i++) {
                String pageTitle = pageIds.get(i);
                this.pageIds.add(pageTitle);
            }
            fragments = new ArrayList<Fragment>();
            for (int i = 0, length = pageIds.size(); i < length; i++) {
                final Fragment nativeTabPage = createPageFragment(this.pageIds.get(i));
                Bundle args = new Bundle();
                // Argument keys and values are used exactly as written, including the trailing
                // spaces in "FRAME_DOWN " and "PAGE ", so pages must read the same strings.
                args.putBoolean("Composite", true);
                args.putString("FRAME", "FRAME_DOWN ");
                args.putInt("PAGE ", i);
                args.putBoolean("IsFirst", true);
                // Stores selectedPosition as it is when the fragments are built.
                args.putInt("NativeGroupPos", selectedPosition);
                nativeTabPage.setArguments(args);
                fragments.add(nativeTabPage);
            }
            setFragments(fragments);
        }

        /**
         * FragmentPagerAdapter reuses any fragment already registered under a page's tag. The old
         * fragments are removed so the pager calls getItem and shows the new list instead.
         */
        private void setFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                // Applies the removal now, before notifyDataSetChanged lets the pager add the new
                // pages under the same tags.
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Uses the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter assigns.
         * It matches only pages of the pager with id R.id.viewpager and returns null for a page
         * not yet added.
         */
        public BaseFragment findFragment(FragmentManager fragmentManager, int position) {
            return (BaseFragment) (fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position));
        }

        /**
         * Keeps the given lists themselves, unlike the constructor. selectGroup makes new lists on
         * each call, so these are not changed afterwards.
         */
        public void updateData(ArrayList<String> functionIds, ArrayList<String> functionNames) {
            pageIds = functionIds;
            pageTitles = functionNames;

            ArrayList<Fragment> fragments = new ArrayList<Fragment>();
            for (int i = 0, length = pageIds.size(); i < length; i++) {
                final Fragment nativeTabPage = createPageFragment(pageIds.get(i));
                Bundle args = new Bundle();
                args.putBoolean("Composite", true);
                args.putString("FRAME", "FRAME_DOWN ");
                args.putInt("PAGE ", i);
                args.putBoolean("IsFirst", true);
                args.putInt("NativeGroupPos", selectedPosition);
                nativeTabPage.setArguments(args);
                fragments.add(nativeTabPage);
            }
            setFragments(fragments);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is POSITION_NONE: every existing page counts as gone and is rebuilt when the data
            // set changes.
            return -2;
        }
    }
}
