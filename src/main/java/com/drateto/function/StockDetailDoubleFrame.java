/*
 * Shows the detail screen for the selected stock: a top detail fragment above an upper and a lower
 * tabbed ViewPager, whose pages come from function-code lists chosen for the selected item. Item
 * data arrives three ways: queryStock's snapshot response, the push listener and STOCK_CHANGE
 * observer notices. Each one ends by handing the item to detailFragment and to the current page of
 * each pager, either through setStockItem and refresh or through onPushUpdate. View work started
 * from callbacks goes through uiHandler message codes. windowState (0 upper pane expanded, 1 lower
 * pane expanded, 2 split) drives applyLayoutWeights and the tab icons. Page indexes, window state
 * and the odd-lot badge flag live in AppState.sharedState and a PreferenceStore, and the pager
 * listeners are detached and reattached around each adapter rebind in onResume, onObserverNotify
 * and updateStockItem.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.SubscriptionManager;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.DialogUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class StockDetailDoubleFrame extends StockDetailFragment3 implements StockItemListener {
    /**
     * Static switch shared by all instances; when true, queryStock and the odd-lot query callback
     * write their queryPending and exited flags to Log.d under the tag StockDetailFrameDouble.
     */
    public static boolean debugLogEnabled;

    //------------------------------------Inner Class------------------------------------
    private class UpPageAdapter extends FragmentPagerAdapter {
        /**
         * Adapter for the upper pager. getCount reads the outer upPageCount and getItem indexes
         * upFunctions, so both must describe the same list before the pager asks for pages. titles
         * holds the "Simple_" keys that getPageTitle looks up in the text properties, and must be
         * set before the tab layout reads titles.
         */
        private CharSequence[] titles;
        /**
         * The child fragment manager passed at construction, kept so destroyItem can remove pages
         * itself.
         */
        private FragmentManager fragmentManager;

        public UpPageAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Replaces the default detach with a remove, committed at once with
            // commitNowAllowingStateLoss. A page scrolled out of range is therefore dropped,
            // findPage returns null for it afterwards, and getItem builds a new one with fresh
            // arguments when it comes back.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            // Must equal upFunctions.length. Any larger value would make getItem index past the
            // end of upFunctions.
            return upPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Maps the title key to display text through the text properties. A key missing there
            // yields a null tab title.
            return PropertyLoader.getTextProperties(activity).getProperty((String) this.titles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // Called by FragmentPagerAdapter only when no fragment with this position's tag
            // exists. The page gets the full item list, the selected item and its index, and
            // transactionState. Keys are read back by exact spelling, including the trailing space
            // in "PAGE " and in the "FRAME_UP " value that handler case 2 compares against.
            Fragment baseFragment = createPageFragment(upFunctions[position]);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putString("FRAME", "FRAME_UP ");
            bundle.putInt("PAGE ", position);
            bundle.putSerializable("ItemSet", stockItems);
            bundle.putParcelable("stkItem", stockItems.get(selectedIndex));
            bundle.putInt("currentPosition", selectedIndex);
            bundle.putBoolean("IsFirst", true);
            bundle.putInt("Transactionstate", transactionState);
            baseFragment.setArguments(bundle);
            return baseFragment;
        }

        public BaseFragment findPage(FragmentManager fm, int position) {
            // Rebuilds the tag FragmentPagerAdapter gives its pages ("android:switcher:" + pager
            // id + ":" + item id), where the item id equals the position because getItemId is not
            // overridden. The result is null when the page has not been created yet or was removed
            // by destroyItem.
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + IdRes.comprehensive_view_page_up + ":" + position);
        }

        public void setTitles(CharSequence[] titles) {
            this.titles = titles;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. Each existing page is treated as gone whenever the
            // adapter is re-set or notified, so a rebuilt function list never shows a page made
            // for the old list at the same position.
            return -2;
        }
    }

    /**
     * Adapter for the lower pager, built like UpPageAdapter over downFunctions and downPageCount.
     * Its page arguments carry only the selected item, "FRAME_DOWN " and the page index, without
     * the full item list, the position or transactionState.
     */
    private class DownPageAdapter extends FragmentPagerAdapter {
        private CharSequence[] titles;
        private FragmentManager fragmentManager;

        public DownPageAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return downPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PropertyLoader.getTextProperties(activity).getProperty((String) this.titles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new lower page for downFunctions[position]. Like the upper adapter, it
            // throws if selectedIndex is outside stockItems.
            Fragment baseFragment = createPageFragment(downFunctions[position]);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putString("FRAME", "FRAME_DOWN ");
            bundle.putInt("PAGE ", position);
            bundle.putParcelable("stkItem", stockItems.get(selectedIndex));
            bundle.putBoolean("IsFirst", true);
            baseFragment.setArguments(bundle);
            return baseFragment;
        }

        public BaseFragment findPage(FragmentManager fm, int position) {
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + IdRes.comprehensive_view_page_down + ":" + position);
        }

        public void setTitles(CharSequence[] titles) {
            this.titles = titles;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Relabels the order button configured under ORDER_BOTTOM_CODE (default "BUTTOM_B51"). Passing
     * oddLotCode sets the odd-lot trade text. Any other value, null included, restores the name
     * found at the same index in bottomNames, so bottomNames must stay parallel to bottomCodes. It
     * does nothing when no button matches the code.
     */
    private void updateOrderButton(String selectedFunction) {
        String bottomCode = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        DratetoTextView button = getBottomButton(bottomCode);
        if (button == null) {
            return;
        }
        if (!TextUtils.isEmpty(selectedFunction) && selectedFunction.equals(oddLotCode)) {
            button.setText(TradeManager.Settings.getText("ODDLOT_TRADE"));
            return;
        }
        int bottomIndex = indexOfBottomCode(bottomCode);
        if (bottomIndex != -1) {
            button.setText(bottomNames[bottomIndex]);
        } else {
            button.setText("委託下單");
        }
    }

    /**
     * Case-insensitive linear search. For example, with bottomCodes {"BUTTOM_A1", "buttom_b51"}
     * and code "BUTTOM_B51", the loop returns 1. It returns -1 when bottomCodes is null or nothing
     * matches.
     */
    private int indexOfBottomCode(String code) {
        if (bottomCodes == null) {
            return -1;
        }
        for (int n = 0, i = this.bottomCodes.length; n < i; n++) {
            String item = this.bottomCodes[n];
            if (item.equalsIgnoreCase(code)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Looks up the button at the index of the code in bottomCodes, relying on bottomButtons being
     * parallel to bottomCodes. It returns null for an empty code, an unknown code, a null button
     * array or an index past its end, so callers only need a null check.
     */
    private DratetoTextView getBottomButton(String code) {
        if(TextUtils.isEmpty(code)){
            return null;
        }
        int bottomIndex = indexOfBottomCode(code);
        if (bottomIndex == -1 || bottomButtons == null || bottomIndex >= bottomButtons.length) {
            return null;
        }
        return bottomButtons[bottomIndex];
    }

    /**
     * Maps a function code to its page class with exact, case-sensitive matches. An unknown code
     * still yields a plain BaseFragment, so a configured list with an unexpected entry still gets
     * a page. Both BestFiveFrame variants share BestFiveFragment2, which is told which code it
     * serves through setFunctionCode.
     */
    private BaseFragment createPageFragment(String functionCode) {
        BaseFragment baseFragment;

        if (functionCode.equals("DetailQuoteFrame")) {
            baseFragment = new DetailQuoteFrame2();
        } else if (functionCode.equals("AlertNotification")) {
            baseFragment = new AlertNotificationFragment();
        } else if (functionCode.equals("TransactionDetail")) {
            baseFragment = new TransactionDetailFragment2();
        } else if (functionCode.equals("DealVolFrame")) {
            baseFragment = new DealVolumeFragment3();
        } else if (functionCode.equals("BestFiveFrame") || functionCode.equals("BestFiveFrame2")) {
            baseFragment = new BestFiveFragment2();
            ((BestFiveFragment2) baseFragment).setFunctionCode(functionCode);
        } else if (functionCode.equals("NewsList")) {
            baseFragment = new StockNewsListFragment();
        } else if (functionCode.equals("TrendAnalysis")) {
            baseFragment = new TrendAnalysisFragment();
        } else if (functionCode.equals("FinanceAnalysis")) {
            baseFragment = new FinanceAnalysisFragment();
        } else if (functionCode.equals("TechniqueDiagram")) {
            baseFragment = new ChartPage();
        } else if (functionCode.equals("RTDiagram")) {
            baseFragment = new RTDiagramFragment();
        } else if (functionCode.equals("NoteBook")) {
            baseFragment = new StockNoteFragment();
        } else if (functionCode.equals("StockInfoMenu")) {
            baseFragment = new StockInfoFragment();
        } else if (functionCode.equals("OddLot")) {
            baseFragment = new OddLotFragment();
        } else {
            baseFragment = new BaseFragment();
        }
        return baseFragment;
    }

    /**
     * Tells whether the configured order code is among the bottom codes. Unlike indexOfBottomCode,
     * it compares case-sensitively and expects bottomCodes to be set.
     */
    private boolean hasOrderBottomCode() {
        String bottomCode = configProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        for (String code : bottomCodes) {
            if (code.equals(bottomCode)) {
                return true;
            }
        }
        return false;
    }

    //------------------------------------Variable------------------------------------
    private View rootView;
    /**
     * A copy of the extras from the last 1025 result that opened the stock info panel.
     * updateStockItem uses it to reselect that tab in the StockInfoMenu page, and onMenuClosed
     * clears it.
     */
    private Bundle stockInfoArguments;
    /**
     * Obtained from the host in onCreateView. It is hidden while the stock info panel is open or
     * on tablet layout, and shown again by onMenuClosed.
     */
    private RelativeLayout tradeButtonsLayout;
    /**
     * Container for the stock info panel. Its visibility is the open or closed flag read by
     * hasPendingSubPage, onMenuClosed, onItemBound and updateStockItem.
     */
    private LinearLayout stockInfoContainer;
    /**
     * Created or recovered in onActivityCreated. Handler cases 1, 5 and 9, updateStockItem and
     * onStockItemChanged call it without a null check, so they depend on onActivityCreated having
     * run.
     */
    private BaseFragment detailFragment;
    /**
     * Built once in onCreate from the comma-separated DISABLE_BEST_FIVE config value. The null
     * check keeps it from being rebuilt when onCreate runs again on the same instance.
     */
    private HashSet<String> disabledBestFive;

    /**
     * True from onDestroyView until the next onCreateView. Query callbacks and the runnable in
     * updateStockItem test it so that late responses skip their view work.
     */
    private boolean exited = false;
    /**
     * Set by a tab reselect. applyLayoutWeights reports the shown page to AppEventDispatcher while
     * it is set, then clears it together with tabReselected.
     */
    private boolean windowChangePending = false;
    private boolean tabReselected = false;
    /**
     * 0 gives the upper pager almost the whole area, 1 gives it to the lower pager, and 2 splits
     * the area between them. It is mirrored into AppState.sharedState and into the preference
     * "StockDetailFrameWindowStatus".
     */
    private int windowState = 2;
    private boolean queryPending = false;
    /**
     * Guards the odd-lot (".OD") snapshot query the same way queryPending guards the main one.
     */
    private boolean oddLotQueryPending = false;
    /**
     * False until the first query response or timeout. While false, page changes only update
     * indexes and icons and do not refresh the new page.
     */
    private boolean dataLoaded = false;
    /**
     * Tells updateStockItem to rebuild both function lists from the freshly queried item. It is
     * set when a new screen's item lacks marketType, by handler case 1 and by onItemBound, and
     * cleared once used.
     */
    private boolean needsFullRefresh = false;
    /**
     * -1 until a 1010 result stores the value. It is passed to upper pages as "Transactionstate"
     * and reset in onDestroyView.
     */
    private int transactionState = -1;
    /**
     * Set by a 1031 result. The next onCreateView opens the StockInfoMenu page in both pagers, and
     * the next 1025 result forwards nativeBackGroup and nativeBackIndex to the native stock info
     * fragment, then clears the flag.
     */
    private boolean nativeBackPending = false;
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;
    /**
     * Whether the odd-lot tab still shows its "new" badge. It is read from ODD_LOT_NEW_BADGE,
     * defaults to true, and is persisted false once the odd-lot page is seen in an expanded pane.
     */
    private boolean oddLotTabShown = false;
    private String oddLotCode = "OddLot";
    private String simpleOddLotName = "Simple_OddLot";
    /**
     * If the lower list contains this code, the default lower index is the fixed value 1, not the
     * position of the code.
     */
    private String defaultDownFunction = "BestFiveFrame";

    //------------------------------------Pager------------------------------------
    private int upPageCount;
    /**
     * Mirrored into the preference "StockDetailFrameUpCurrentPage" and into sharedState
     * UP_CURRENT_PAGE whenever a page is selected.
     */
    private int upCurrentIndex;
    private String[] upFunctions;
    /**
     * Tab title keys, each "Simple_" + function code, parallel to upFunctions.
     */
    private String[] upSimpleFunctions;
    /**
     * The last ViewPager scroll state. 0 is SCROLL_STATE_IDLE, the only state in which a page
     * change refreshes right away.
     */
    private int upScrollState;
    /**
     * Code of the last page the user chose. After a rebuild or stock change, the pager returns to
     * it if the new list still contains it.
     */
    private String upLastFunction = "";
    /**
     * True between a rebind and the first settled page change. While set, onPageSelected leaves upLastFunction
     * untouched.
     */
    private boolean upPageFromList = false;
    private DratetoViewPager upPager;
    private TabLayout.Tab upSelectedTab;
    private DratetoTabLayout upTabLayout;
    private UpPageAdapter upAdapter;
    /**
     * Set by onPageSelected and consumed when scrolling settles, so a page chosen mid-swipe is
     * refreshed once it stops.
     */
    private boolean upPageScrollPending = false;
    /**
     * Kept in fields so they can be detached before setAdapter or setCurrentItem and reattached
     * afterwards, which stops programmatic moves from persisting indexes or refreshing pages.
     */
    private TabLayout.OnTabSelectedListener upTabSelectedListener;
    private ViewPager.OnPageChangeListener upPageChangeListener;

    /**
     * The lower pager mirrors the upper one field for field.
     */
    private int downPageCount;
    private int downCurrentIndex;
    private String[] downFunctions;
    private String[] downSimpleFunctions;
    private int downScrollState;
    private String downLastFunction = "";
    private boolean downPageFromList = false;
    private DratetoViewPager downPager;
    private TabLayout.Tab downSelectedTab;
    private DratetoTabLayout downTabLayout;
    private DownPageAdapter downAdapter;
    private boolean downPageScrollPending = false;
    private TabLayout.OnTabSelectedListener downTabSelectedListener;
    private ViewPager.OnPageChangeListener downPageChangeListener;

    /**
     * 15dp in pixels, computed in onCreate and used for every tab icon and badge.
     */
    private int iconSize;
    /**
     * shrinkIcon marks the expanded pane's current tab, expandIcon marks other current tabs, and
     * newMidIcon is the odd-lot "new" badge.
     */
    private Drawable shrinkV2Icon;
    private Drawable expandIcon;
    private Drawable shrinkIcon;
    private Drawable newMidIcon;

    //------------------------------------TextView------------------------------------
    private float textSize;
    /**
     * textSize is 12dp in pixels, applied to both header texts.
     */
    private TextView stockTimeText;
    private TextView stockIdText;
    /**
     * Parallel to bottomCodes and bottomNames by index.
     */
    private DratetoTextView[] bottomButtons;
    private String[] bottomCodes;
    private String[] bottomNames;
    private ImageView daytradeIcon;

    //------------------------------------NativeStockInfoFragment------------------------------------
    private StockInfoViewPagerFragment nativeStockInfoFragment;

    //------------------------------------Handler------------------------------------
    private Handler uiHandler = new Handler(new Handler.Callback() {
        // Message codes: 0 applies a window change, 1 rebinds after a stock change, 2 locks or
        // unlocks swiping, 4 shows an error dialog, 5 applies a push, 8 opens the tech diagram
        // menu item, 9 shows a new item, and 10 restores pager positions after a rebuild.
        @Override
        public boolean handleMessage(Message msg) {
            // Every view change triggered from network or push callbacks goes through this handler
            // by message code. The handler runs on the looper of the thread that built the
            // fragment. onDestroyView drops all pending messages, so nothing here runs after exit.
            switch (msg.what) {
                // The bundle carries BEFORE_STATUS and AFTER_STATUS. Other observers get it as
                // WINDOW_CHANGE, then the percentages are reapplied for the new windowState.
                case 0:
                    Bundle bundle = (Bundle) msg.obj;
                    AppState.observers.notifyObservers(ObserverType.WINDOW_CHANGE, bundle, null);
                    applyLayoutWeights();
                    return true;
                // Sent after a STOCK_CHANGE has reloaded stockItems and selectedIndex. Every page
                // still alive in either pager, not only the current ones, gets the new item, so
                // pages swiped to later show it.
                case 1:
                    titleView.setTextName(stockItems.get(selectedIndex).name);
                    updateStockHeader();
                    detailFragment.setStockItem(stockItems.get(selectedIndex));

                    for (int i = 0; i < upFunctions.length; i++) {
                        BaseFragment fragment = upAdapter.findPage(getChildFragmentManager(), i);
                        if (fragment != null) {
                            fragment.setStockItem(stockItems.get(selectedIndex));
                        }
                    }

                    for (int i = 0; i < downFunctions.length; i++) {
                        BaseFragment fragment = downAdapter.findPage(getChildFragmentManager(), i);
                        if (fragment != null) {
                            fragment.setStockItem(stockItems.get(selectedIndex));
                        }
                    }
                    setSoftInputAdjust();
                    detailFragment.refresh();
                    // Cleared here so that a query still pending for the old stock cannot block
                    // the query for the new one. needsFullRefresh makes that response rebuild both
                    // function lists.
                    queryPending = false;
                    dataLoaded = true;
                    needsFullRefresh = true;
                    queryStock();
                    return true;
                // A child page asks to lock or unlock swiping for its own pager, chosen by the
                // FRAME value with its trailing space. IsScroll defaults to true. A bundle with
                // any other FRAME value re-enables both pagers.
                case 2:
                    Bundle b = (Bundle) msg.obj;
                    if (b.getString("FRAME", "").equals("FRAME_UP ")) {
                        upPager.setPagingEnabled(b.getBoolean("IsScroll", true));
                    } else if (b.getString("FRAME", "").equals("FRAME_DOWN ")) {
                        downPager.setPagingEnabled(b.getBoolean("IsScroll", true));
                    } else {
                        upPager.setPagingEnabled(true);
                        downPager.setPagingEnabled(true);
                    }
                    return true;
                // Sent right after message 1 in the STOCK_CHANGE path and only consumed here.
                case 3:
                    return true;
                // Shows a failed query's response message as a dialog on the handler thread.
                case 4:
                    String message = (String) msg.obj;
                    DialogHelper.Factory.createMessage(activity, message).show();
                    return true;
                // Push update. It returns false, leaving the message unhandled, when the list is
                // missing or shorter than selectedIndex requires. Only the top fragment and the
                // current page of each pager get onPushUpdate; other pages catch up when selected
                // and refreshed.
                case 5:
                    if (stockItems == null || stockItems.size() <= selectedIndex) {
                        return false;
                    } else {
                        STKItem original = msg.getData().getParcelable("Original");
                        STKItem update = msg.getData().getParcelable("Update");

                        detailFragment.onPushUpdate(original, update);
                        BaseFragment baseFragment = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
                        if (baseFragment != null) {
                            baseFragment.onPushUpdate(original, update);
                        }
                        baseFragment = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
                        if (baseFragment != null) {
                            baseFragment.onPushUpdate(original, update);
                        }
                        // Each null time field prints as "--". For example, month "03", day null,
                        // hour "09", minute "30" and second "05" give "03/-- 09:30:05". Any
                        // exception, such as a null Original, falls back to the all-dash text.
                        try {
                            stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                                    original.month == null ? "--" : original.month, original.day == null ? "--" : original.day,
                                    original.hour == null ? "--" : original.hour, original.minute == null ? "--" : original.minute, original.second == null ? "--" : original.second));
                        } catch (Exception e) {
                            stockTimeText.setText("--/-- --:--:--");
                        }
                        return true;
                    }
                // Posted after each query response. When the host asked for the tech diagram on
                // long click, it finds the "TechniqueDiagram" row in the menu adapter's codes and
                // performs a click on it. It does nothing when the menu has no adapter or no such
                // code.
                case 8:
                    if (longClickTechDiagram) {
                        if (menuListView.getAdapter() == null)
                            return true;
                        StockDetailFragment3.MenuListAdapter adapter = (StockDetailFragment3.MenuListAdapter) menuListView.getAdapter();
                        String[] codes = adapter.getCodes();
                        int techPosition = -1;

                        for (int n = 0; n < codes.length; n++) {
                            if (codes[n].equals("TechniqueDiagram")) {
                                techPosition = n;
                                break;
                            }
                        }

                        if (techPosition > -1) {
                            menuListView.performItemClick(
                                    menuListView.getChildAt(techPosition),
                                    techPosition,
                                    menuListView.getAdapter().getItemId(techPosition)
                            );
                        }
                    }
                    return true;
                // Shows the given item in the top fragment and in the current page of each pager,
                // refreshing each one.
                case 9:
                    STKItem newItem = (STKItem) msg.obj;
                    detailFragment.setStockItem(newItem);
                    setSoftInputAdjust();
                    detailFragment.refresh();

                    BaseFragment fragment = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
                    if (fragment != null) {
                        fragment.setStockItem(newItem);
                        fragment.refresh();
                    }

                    fragment = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
                    if (fragment != null) {
                        fragment.setStockItem(newItem);
                        fragment.refresh();
                    }
                    return true;
                // Posted by updateStockItem after both pagers are rebuilt. arg1 is the upper index
                // and arg2 the lower one. The expanded pane's current tab gets shrinkIcon;
                // otherwise the odd-lot tab keeps newMidIcon while its badge is still pending.
                case 10:
                    upPager.setCurrentItem(msg.arg1);
                    downPager.setCurrentItem(msg.arg2);

                    if(oddLotTabShown && upFunctions[upCurrentIndex].equals(oddLotCode)) {
                        upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
                    } else {
                        upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
                    }

                    if(oddLotTabShown && downFunctions[downCurrentIndex].equals(oddLotCode)) {
                        downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
                    } else {
                        downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    //------------------------------------Observer------------------------------------
    private PushListener stockPushObserver = new PushListener() {
        // Push callback. It accepts only updates for the selected stock or its ".OD" odd-lot code,
        // merges them into the stored item, and forwards a snapshot to handler case 5.
        @Override
        public void onPush(String code, String field, byte[] data) {
            // The push payload is parsed as text and only its first item is used.
            STKItem updateItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, PropertyLoader.toText(data)).items.get(0);

            // With the selected code "2330", pushes for "2330" and "2330.OD" pass and "2317"
            // returns here. A null stockItems skips the update.
            if (stockItems != null) {
                // 其他股票 return
                if (!stockItems.get(selectedIndex).code.equals(updateItem.code) && !(stockItems.get(selectedIndex).code + ".OD").equals(updateItem.code)) {
                    return;
                }

                boolean isOddLotUpdate = updateItem.code.endsWith(".OD");      //判斷 push response 是否為盤零
                // extras maps each base code to its index in stockItems. For an odd-lot push the
                // last three characters are cut, so "2330.OD" looks up "2330", and the odd-lot
                // fields merge into the base item.
                STKItem item = stockItems.get(extras.getInt(isOddLotUpdate ? updateItem.code.substring(0, updateItem.code.length() - 3) : updateItem.code));

                // The stored item is merged in place and then written back at the same index.
                StockItemUtil.merge(item, updateItem);
                stockItems.set(extras.getInt(isOddLotUpdate ? updateItem.code.substring(0, updateItem.code.length() - 3) : updateItem.code), item);

                // A copy is taken after the merge, so the "Original" the handler reads cannot
                // change under later pushes while the message waits.
                if (extras.getInt(isOddLotUpdate ? updateItem.code.substring(0, updateItem.code.length() - 3) : updateItem.code, -1) == selectedIndex) {
                    STKItem stockItem = new STKItem();
                    StockItemUtil.copy(stockItem, stockItems.get(selectedIndex));
                    Message message = new Message();
                    message.what = 5;
                    Bundle b = new Bundle();
                    b.putParcelable("Original", stockItem);
                    b.putParcelable("Update", updateItem);
                    message.setData(b);
                    uiHandler.sendMessage(message);

                    // Trade flags go to the host on the UI thread, except for items that need
                    // level-2 data.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!GlobalConfig.isLevel2Required(item)) {
                                host.updateTradeFlags(item.tradeFlags);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onPushError(String code, String field) {
        }
    };

    //------------------------------------Query------------------------------------
    private void queryStock() {
        // Sends the snapshot query for the selected item. queryPending allows only one query at a
        // time. It is cleared by the response, the timeout, a failed send, the no-connection
        // branch, onStop, message 1 and onQuoteUpdate.
        if (debugLogEnabled) {
            // Logs whether a query is still pending before the guard below returns.
            Log.d("StockDetailFrameDouble", "query isQuery=" + queryPending);
        }

        if (queryPending) {
            return;
        }
        queryPending = true;
        // Level-2 mode is set from the selected item before the request, so the host shows the
        // right mode while waiting.
        host.setLevel2Mode(GlobalConfig.isLevel2Required(stockItems.get(selectedIndex)));

        String code = stockItems.get(selectedIndex).code;
        PublishTelegram publish = PublishTelegram.getInstance();
        // getServerCode with true picks the server for the snapshot query. "NOCN", "NOHK" and
        // "NOUS" are returned when that market has no connection. In that case no telegram is
        // sent: an item holding only the code and the matching NO_CONNECT text goes through
        // updateStockItem, whose non-null errorMessage skips push registration.
        String result = publish.getServerCode(code, true);

        if (result.equals("NOCN") || result.equals("NOHK")|| result.equals("NOUS")) {
            STKItem stockItem = new STKItem();
            stockItem.code = code;
            if(result.equals("NOCN")) {
                stockItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (result.equals("NOHK")){
                stockItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_HK");
            }else if(result.equals("NOUS")){
                stockItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_US");
            }
            updateStockItem(stockItem);
            queryPending = false;
        } else {
            // Builds the query request. The progress dialog shown here is dismissed in each
            // outcome below: response, timeout and a failed send.
            String pcode = RequestBuilder.getInstance().buildQuery(code);
            host.showProgressDialog();
            int check = publish.send(result, pcode, new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    if (debugLogEnabled) {
                        Log.d("StockDetailFrameDouble", "query isExit=" + exited);
                    }
                    queryPending = false;
                    dataLoaded = true;

                    // After onDestroyView only the dialog is closed, so no view of the destroyed
                    // layout is touched.
                    if (exited) {
                        host.dismissProgressDialog();
                        return;
                    }

                    // Only resultCode 0 with errorCode 0 counts as success. Then the first parsed
                    // item replaces the stored one; anything else posts the response message to
                    // case 4.
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.toText(response.data)).items.get(0);
                        updateStockItem(item);
                    } else {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response.message;
                        uiHandler.sendMessage(message);
                    }

                    host.dismissProgressDialog();
                    // Queues message 8 so the optional tech diagram menu click runs on the
                    // handler's thread after the response is handled.
                    uiHandler.sendEmptyMessageDelayed(8, 0L);
                }

                @Override
                public void onPublishTimeout() {
                    queryPending = false;
                    dataLoaded = true;
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });

            // A negative return means the request was not sent. The flag is cleared and
            // getResourceText turns the code into toast text.
            if (check < 0) {
                queryPending = false;
                ToastUtil.show(activity, getResourceText(check));
                host.dismissProgressDialog();
            }
        }
    }

    //盤零 query
    private void queryOddLot() {
        // tradeFlags is a numeric string. When its 16384 bit is clear the odd-lot query is
        // skipped: "16384" proceeds, "1" returns. A null tradeFlags lets the query proceed, and a
        // non-numeric value would throw NumberFormatException.
        if (stockItems.get(selectedIndex).tradeFlags != null && ((Long.valueOf(stockItems.get(selectedIndex).tradeFlags) & 16384L) == 0)) {
            return;
        }
        if (oddLotQueryPending) {
            return;
        }
        oddLotQueryPending = true;
        // The odd-lot series is queried as the base code with ".OD" appended, for example
        // "2330.OD".
        String code = stockItems.get(selectedIndex).code + ".OD";
        PublishTelegram publish = PublishTelegram.getInstance();
        String result = publish.getServerCode(code, true);

        if (result.equals("NOCN") || result.equals("NOHK")|| result.equals("NOUS")) {
            STKItem stockItem = new STKItem();
            stockItem.code = code;
            if(result.equals("NOCN")) {
                stockItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (result.equals("NOHK")){
                stockItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_HK");
            }else if(result.equals("NOUS")){
                stockItem.errorMessage = PropertyLoader.getTextProperties(activity).getProperty("NO_CONNECT_US");
            }
            // The no-connection item keeps the ".OD" code, so handleOddLotPush accepts it and
            // merges its error message into the selected item.
            handleOddLotPush(stockItem);
            oddLotQueryPending = false;
        } else {
            String pcode = RequestBuilder.getInstance().buildQuery(code);
            host.showProgressDialog();
            int check = publish.send(result, pcode, new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    if (debugLogEnabled) {
                        Log.d("StockDetailFrameDouble", "query isExit=" + exited);
                    }
                    // Cleared before the exit check, so a response arriving after onDestroyView
                    // still releases the guard.
                    oddLotQueryPending = false;
                    if (exited) {
                        return;
                    }
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.toText(response.data)).items.get(0);
                        handleOddLotPush(item);
                    } else {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response.message;
                        uiHandler.sendMessage(message);
                    }
                    host.dismissProgressDialog();
                }

                @Override
                public void onPublishTimeout() {
                    oddLotQueryPending = false;
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });

            if (check < 0) {
                oddLotQueryPending = false;
                ToastUtil.show(activity, getResourceText(check));
                host.dismissProgressDialog();
            }
        }
    }

    //------------------------------------Initial(onCreate)------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which depends on the icons, sizes and restored lists prepared
        // here.
        super.onCreate(savedInstanceState);
        // "A,B" becomes {"A", "B"}. The length check keeps an empty value from adding an empty
        // string, since "".split(",") yields one empty element.
        if (disabledBestFive == null) {
            disabledBestFive = new HashSet<>();
            String strDisabled = PropertyLoader.getConfigProperties(activity).getProperty("DISABLE_BEST_FIVE", "");
            if (strDisabled.length() > 0) {
                String[] bf = strDisabled.split(",");
                Collections.addAll(disabledBestFive, bf);
            }
        }

        // A new screen forgets the saved page indexes, so onCreateView falls back to the defaults.
        // An item without marketType asks the first response to rebuild the function lists for the
        // real item.
        if (savedInstanceState == null) {
            PreferenceStore preference = new PreferenceStore(activity);
            preference.open();
            preference.remove("StockDetailFrameUpCurrentPage");
            preference.remove("StockDetailFrameDownCurrentPage");

            if (!stockItems.isEmpty() && stockItems.get(selectedIndex).marketType == null) {
                needsFullRefresh = true;
            }
        } else {
            // On restore the last function lists are taken from onSaveInstanceState.
            upFunctions = savedInstanceState.getStringArray("UpFunction");
            downFunctions = savedInstanceState.getStringArray("DownFunction");
        }

        // Icons are loaded once per fragment. The 12dp text and 15dp icon sizes are converted to
        // pixels for the current density.
        shrinkIcon = activity.getResources().getDrawable(DrawableRes.ic_shrink_pressed);
        expandIcon = activity.getResources().getDrawable(DrawableRes.ic_expand_v3_pressed);
        shrinkV2Icon =activity.getResources().getDrawable(DrawableRes.ic_shrink_v2_normal);
        newMidIcon = activity.getResources().getDrawable(DrawableRes.icon_new_mid);
        textSize = ViewUtil.dpToPx(activity,12);
        iconSize = (int) ViewUtil.dpToPx(activity, 15);
    }

    /**
     * Lets the host's swipe-back gesture close this screen.
     */
    @Override
    public boolean canSwipeBack() {
        return true;
    }

    /**
     * This screen uses two content frames, not one.
     */
    @Override
    public boolean isSingleFrame() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are reset before super.onCreateView because a re-created view must clear the
        // exited state and any scroll state left by the previous view.
        exited = false;
        stockDetailEnabled = true;
        pendingListener = true;
        upScrollState = 0;
        downScrollState = 0;

        super.onCreateView(inflater, container, savedInstanceState);
        getActionBar().reset();
        host.setMenuVisible(false);
        // Level-2 mode follows the selected item as soon as the view exists, before any query
        // answers.
        this.host.setLevel2Mode(GlobalConfig.isLevel2Required(this.stockItems.get(this.selectedIndex)));

        // windowState is shared through AppState.sharedState so a re-created view keeps the last
        // split. Without a stored value it starts at 2 and stores that. onDetach removes the key.
        if (AppState.sharedState.containsKey(ArgumentKeys.BundleKeys.WINDOW_STATUS)) {
            // The stored split comes back as the value last written by a window change, onResume
            // or onFrameAvailabilityChanged.
            windowState = AppState.sharedState.getInt(ArgumentKeys.BundleKeys.WINDOW_STATUS);
        } else {
            windowState = 2;
            AppState.sharedState.putInt(ArgumentKeys.BundleKeys.WINDOW_STATUS, 2);
        }

        //設定上方資訊畫面高度
        int height = (int) ((ViewUtil.getScreenHeight(activity) - ViewUtil.getStatusBarHeight(activity) - activity.getResources().getDimensionPixelSize(DimenRes.actionbar_height)) * 0.37f);
        AppState.sharedState.putInt(ArgumentKeys.BundleKeys.TOP_HEIGHT, height);

        // These three registrations are paired with the unregister calls in onDestroyView.
        AppState.observers.register(this, ObserverType.STOCK_CHANGE);
        // Subscribes to the window-change and swipe-lock notices from child pages.
        AppState.observers.register(this, ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppState.observers.register(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);

        // The lists come from config keys through FunctionUtil, evaluated for the selected item.
        // updateStockItem and onObserverNotify rebuild them the same way when the item changes.
        upFunctions = FunctionUtil.getFunctionCodes(activity, stockItems.get(selectedIndex), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
        upPageCount = upFunctions.length;

        downFunctions = FunctionUtil.getFunctionCodes(activity, stockItems.get(selectedIndex), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
        downPageCount = downFunctions.length;

        //當商品沒有盤零交易,上下畫面都接不要顯示盤零交易畫面
        if (stockItems.get(selectedIndex).tradeFlags != null && ((Long.valueOf(stockItems.get(selectedIndex).tradeFlags) & 16384L) == 0)) {
            // Without odd-lot trading, "OddLot" is removed from each list by copying the rest into
            // a new array. For example, {"RTDiagram", "OddLot", "NewsList"} becomes {"RTDiagram",
            // "NewsList"}, and the page count drops from 3 to 2.
            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals("OddLot")) {
                    List<String> nameList = new ArrayList<>(Arrays.asList(upFunctions));
                    nameList.remove(i);
                    upFunctions = new String[nameList.size()];
                    for (int j = 0; j < nameList.size(); j++) {
                        upFunctions[j] = nameList.get(j);
                    }
                    upPageCount = upFunctions.length;
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                if (downFunctions[i].equals("OddLot")) {
                    List<String> nameList = new ArrayList<>(Arrays.asList(downFunctions));
                    nameList.remove(i);
                    downFunctions = new String[nameList.size()];
                    for (int j = 0; j < nameList.size(); j++) {
                        downFunctions[j] = nameList.get(j);
                    }
                    downPageCount = downFunctions.length;
                }
            }
        }

        // Title keys are derived after the removal, so they stay index-aligned with the trimmed
        // lists.
        upSimpleFunctions = new String[upPageCount];

        for (int i = 0; i < upPageCount; i++) {
            upSimpleFunctions[i] = "Simple_" + upFunctions[i];
        }
        downSimpleFunctions = new String[downPageCount];

        for (int i = 0; i < downPageCount; i++) {
            downSimpleFunctions[i] = "Simple_" + downFunctions[i];
        }

        // Automation builds tag the views by name for UI testing.
        rootView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_double, container, false);
        if (PropertyLoader.isAutomationEnabled(activity)) {
            PropertyLoader.tagViews("StockDetailFrameDouble", rootView);
        }

        // The in/out push setting is stored as false each time the view is created.
        PreferenceStore pushPreference = new PreferenceStore(activity);
        pushPreference.open();
        pushPreference.putBoolean(SettingKeys.STOCK_IN_OUT_PUSH, false);
        // The root consumes every touch, so touches never fall through to views stacked beneath
        // this screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //上頁面視窗
        upPager = (DratetoViewPager) rootView.findViewById(IdRes.comprehensive_view_page_up);
        // The adapter uses the child fragment manager, so pages live and die with this fragment.
        upAdapter = new UpPageAdapter(getChildFragmentManager());
        upAdapter.setTitles(upSimpleFunctions);
        upPager.setAdapter(upAdapter);

        // Captured by both page-change listeners, which write the current indexes to it on each
        // selection.
        final PreferenceStore preference = new PreferenceStore(activity);
        preference.open();
        // A saved index exists only after onCreate kept it, that is, on recreation. Otherwise the
        // default is the position of "RTDiagram", or 1 when there is none. For example,
        // {"DetailQuoteFrame", "TechniqueDiagram", "RTDiagram"} gives 2.
        boolean hasDefault = preference.contains("StockDetailFrameUpCurrentPage");

        int defaultUpIndex = 1;
        if (!hasDefault) {   //用App預設找出RTDiagram下標
            for (int n = 0, i = this.upFunctions.length; n < i; n++) {
                String item = this.upFunctions[n];
                if (item.equalsIgnoreCase("RTDiagram")) {
                    defaultUpIndex = n;
                    break;
                }
            }
        }

        // When the stored badge code is not the current odd-lot code, the badge flag is dropped so
        // it defaults to shown again, and the current code is stored.
        String oddLot = preference.getString(SettingKeys.ODD_LOT_BADGE_CODE, "");
        if (!oddLot.equals(oddLotCode)) {
            preference.remove(SettingKeys.ODD_LOT_NEW_BADGE);
            preference.putString(SettingKeys.ODD_LOT_BADGE_CODE, oddLotCode);
        }

        oddLotTabShown = preference.getBoolean(SettingKeys.ODD_LOT_NEW_BADGE, true);
        // The saved upper page, or the default computed above.
        upCurrentIndex = preference.getInt("StockDetailFrameUpCurrentPage", defaultUpIndex);
        upCurrentIndex = preference.getInt("StockDetailFrameUpCurrentPage", defaultUpIndex);

        // After returning from the native stock info screen, both pagers open on their
        // StockInfoMenu page when they have one.
        if(nativeBackPending) {
            if (upFunctions != null) {
                for (int n = 0, i = this.upFunctions.length; n < i; n++) {
                    String item = this.upFunctions[n];
                    if (item.equals("StockInfoMenu")) {
                        upCurrentIndex = n;
                        break;
                    }
                }
            }
        }
        // Clamps a saved index to the current list. For example, a saved 6 with five functions
        // becomes 4. An empty list would give -1.
        if (upCurrentIndex > upFunctions.length - 1) {
            upCurrentIndex = upFunctions.length - 1;
        }

        // Published so child pages can read which upper page is current.
        AppState.sharedState.putInt(ArgumentKeys.BundleKeys.UP_CURRENT_PAGE, upCurrentIndex);


        downPager = (DratetoViewPager) rootView.findViewById(IdRes.comprehensive_view_page_down);
        downAdapter = new DownPageAdapter(getChildFragmentManager());
        downAdapter.setTitles(downSimpleFunctions);
        downPager.setAdapter(downAdapter);
        // -1 marks that no lower page was saved, which the next block replaces with the default.
        downCurrentIndex = preference.getInt("StockDetailFrameDownCurrentPage", -1);

        if(nativeBackPending) {
            if (downFunctions != null) {
                for (int n = 0, i = this.downFunctions.length; n < i; n++) {
                    String item = this.downFunctions[n];
                    if (item.equals("StockInfoMenu")) {
                        downCurrentIndex = n;
                        break;
                    }
                }
            }
        }
       // The default lower page is index 1 when BestFiveFrame is in the list, else index 0.
       if (downCurrentIndex < 0) {
            List<String> nameList = new ArrayList<>(Arrays.asList(downFunctions));
            if (nameList.contains(defaultDownFunction)) {
                downCurrentIndex = 1;
            } else {
                downCurrentIndex = 0;
            }
        }

        // Same clamp as the upper index, then published as DOWN_CURRENT_PAGE.
        if (downCurrentIndex > downFunctions.length - 1) {
            downCurrentIndex = downFunctions.length - 1;
        }
        AppState.sharedState.putInt(ArgumentKeys.BundleKeys.DOWN_CURRENT_PAGE, downCurrentIndex);

        upTabLayout = (DratetoTabLayout) rootView.findViewById(IdRes.slidingUpTabLayout);
        upTabLayout.setVisibility(View.VISIBLE);
        // The second argument makes the tabs follow later adapter changes. Tabs must be set up
        // after the adapter is attached so they can read its titles.
        upTabLayout.setupWithViewPager(upPager, true);
        upTabLayout.setContentDescription("slidingUpTabLayout");

        // Highlights the odd-lot tab by its "Simple_OddLot" key. indexOf gives -1 when the list
        // has no odd-lot page.
        List<String> nameList = new ArrayList<>(Arrays.asList(upSimpleFunctions));
        int oddLotIndex = nameList.indexOf(simpleOddLotName);
        upTabLayout.sethighlight_tab(oddLotIndex);

        downTabLayout = (DratetoTabLayout) rootView.findViewById(IdRes.slidingDownTabLayout);
        downTabLayout.setVisibility(View.VISIBLE);
        downTabLayout.setupWithViewPager(downPager, true);
        nameList = new ArrayList<>(Arrays.asList(downSimpleFunctions));
        oddLotIndex = nameList.indexOf(simpleOddLotName);
        downTabLayout.sethighlight_tab(oddLotIndex);

        // Badges are placed only for an odd-lot tab at a position above 0, so an odd-lot page in
        // the first position gets no badge.
        if(oddLotTabShown) {
            int upOddLotIndex = new ArrayList<>(Arrays.asList(upFunctions)).indexOf(oddLotCode);
            if (upOddLotIndex > 0) {
                upTabLayout.setNewBadge(upOddLotIndex, newMidIcon, iconSize);
            }
            int downOddLotIndex = new ArrayList<>(Arrays.asList(downFunctions)).indexOf(oddLotCode);
            if (downOddLotIndex > 0) {
                downTabLayout.setNewBadge(downOddLotIndex, newMidIcon, iconSize);
            }
        }

        // Repeats the badge placement above with the same inputs, giving the same result.
        if(oddLotTabShown) {
            int upOddLotIndex = new ArrayList<>(Arrays.asList(upFunctions)).indexOf(oddLotCode);
            if (upOddLotIndex > 0) {
                upTabLayout.setNewBadge(upOddLotIndex, newMidIcon, iconSize);
            }
            int downOddLotIndex = new ArrayList<>(Arrays.asList(downFunctions)).indexOf(oddLotCode);
            if (downOddLotIndex > 0) {
                downTabLayout.setNewBadge(downOddLotIndex, newMidIcon, iconSize);
            }
        }

        // The code-and-time strip takes its background from the current theme.
        rootView.findViewById(IdRes.codeAndTimeLayout).setBackgroundColor(ThemeColors.codeAndTimeBackground);

        stockIdText = (TextView) rootView.findViewById(IdRes.comprehensive_view_text_stock_id);
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        stockTimeText = (TextView) rootView.findViewById(IdRes.comprehensive_view_text_stock_time);
        stockTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        updateStockHeader();

        // The day-trade icon is sized to 10dp square by editing its layout params in place before
        // the first layout pass.
        daytradeIcon = (ImageView) rootView.findViewById(IdRes.daytrade_icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) daytradeIcon.getLayoutParams();
        layoutParams.width = (int) ViewUtil.dpToPx(activity, 10);
        layoutParams.height = (int) ViewUtil.dpToPx(activity, 10);

        stockInfoContainer = (LinearLayout) rootView.findViewById(IdRes.stock_info_view);
        // A stock info fragment already in the container, as after recreation, means the panel was
        // open. It is shown again with the trade buttons hidden.
        Fragment stockInfoFragment = getChildFragmentManager().findFragmentById(IdRes.stock_info_view);
        if(stockInfoFragment != null){
            Fragment.instantiate(activity, stockInfoFragment.getClass().getName(), stockInfoArguments);
            stockInfoContainer.setVisibility(View.VISIBLE);
            if (tradeButtonsLayout != null){
                tradeButtonsLayout.setVisibility(View.GONE);
            }
        }

        // Page changes are deferred while the pager is moving. onPageSelected sets the pending flag. If the
        // scroll state is already 0, onPageSelected refreshes at once; otherwise onPageScrollStateChanged does it when the state
        // returns to 0. Each page change thus refreshes the new page once.
        upPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(upTabLayout) {

            // super keeps the tab indicator in step with the pager. A settled pending change
            // refreshes the page with the current item and sends it REFRESH_REQUEST_CODE.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                upScrollState = state;
                if (state == 0 && upPageScrollPending) {
                    upPageScrollPending = false;
                    if (dataLoaded) {
                        BaseFragment page = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
                        if (page != null) {
                            page.setStockItem(stockItems.get(selectedIndex));
                            page.refresh();
                            page.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);

                        }
                    }
                    upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
                }
            }

            // Records the new index, persists it and publishes it. upLastFunction is updated only
            // for pages not reached during a rebind.
            @Override
            public void onPageSelected(int position) {
                upPageScrollPending = true;
                upCurrentIndex = position;
                // While the flag is set, landing on the last position keeps it set unless that
                // position is 5, and any other position clears it. For example, with seven
                // functions, position 6 keeps the flag and position 3 clears it.
                if (upPageFromList) {
                    if (position == upFunctions.length - 1 && position != 5) {
                        upPageFromList = true;
                    } else {
                        upPageFromList = false;
                    }
                } else {
                    upLastFunction = upFunctions[position];
                }
                preference.putInt("StockDetailFrameUpCurrentPage", upCurrentIndex);
                AppState.sharedState.putInt(ArgumentKeys.BundleKeys.UP_CURRENT_PAGE, upCurrentIndex);

                // An idle pager means the change came from a tap or setCurrentItem, so the page is
                // refreshed at once instead of waiting for a scroll state change.
                if (upScrollState == 0) {
                    upPageScrollPending = false;
                    if (dataLoaded) {
                        BaseFragment page = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
                        if (page != null) {
                            page.setStockItem(stockItems.get(selectedIndex));
                            page.refresh();
                            page.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                        }
                    }
                    if(oddLotTabShown && upFunctions[upCurrentIndex].equals(oddLotCode)) {
                        upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
                    } else {
                        upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        };

        // Reselecting the current upper tab toggles its pane between expanded and split. It calls
        // onObserverNotify directly with a "FRAME_UP " bundle rather than broadcasting.
        upTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabReselected = true;
                windowChangePending = true;

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_UP ");
                onObserverNotify(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                upSelectedTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };

        // Lower counterpart of the upper listener. It also clears the odd-lot badge when the
        // odd-lot page settles in the expanded lower pane.
        downPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(downTabLayout) {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                downScrollState = state;
                if (state == 0 && downPageScrollPending) {
                    downPageScrollPending = false;
                    if (dataLoaded) {
                        BaseFragment page = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
                        if (page != null) {
                            page.setStockItem(stockItems.get(selectedIndex));
                            page.refresh();
                            page.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                        }
                    }

                    // The badge flag is persisted false only when the lower pane is expanded
                    // (state 1). In the split view the odd-lot tab keeps newMidIcon.
                    if (oddLotTabShown && downFunctions[downCurrentIndex].equals(oddLotCode)) {
                        if(windowState == 1) {
                            PreferenceStore preference = new PreferenceStore(activity);
                            preference.open();
                            oddLotTabShown = false;
                            preference.putBoolean(SettingKeys.ODD_LOT_NEW_BADGE, oddLotTabShown);
                            downTabLayout.refreshBadge();
                        }
                        downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
                    } else {
                        downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
                    }
                }
            }

            // Lower counterpart of the upper onPageSelected, with the same flag rules but
            // comparing against position 4 instead of 5.
            @Override
            public void onPageSelected(int position) {
                downPageScrollPending = true;
                downCurrentIndex = position;
                if (downPageFromList) {
                    // While the flag is set, landing on the last position keeps it set unless that
                    // position is 4.
                    if (position == downFunctions.length - 1 && position != 4) {
                        downPageFromList = true;
                    } else {
                        downPageFromList = false;
                    }
                } else {
                    downLastFunction = downFunctions[position];
                }
                preference.putInt("StockDetailFrameDownCurrentPage", downCurrentIndex);
                AppState.sharedState.putInt(ArgumentKeys.BundleKeys.DOWN_CURRENT_PAGE, downCurrentIndex);

                if (downScrollState == 0) {
                    if (dataLoaded) {
                        BaseFragment page = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
                        if (page != null) {
                            page.setStockItem(stockItems.get(selectedIndex));
                            page.refresh();
                            page.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                        }
                    }
                    if(oddLotTabShown && downFunctions[downCurrentIndex].equals(oddLotCode)) {
                        downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
                    } else{
                        downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
                    }
                }

                // The order button follows the lower page only when odd-lot ordering is enabled,
                // the lower pane is expanded and the order code is among the bottom buttons.
                if (GlobalConfig.oddLotOrderEnabled && windowState == 1 && hasOrderBottomCode()) {
                    if(downFunctions[downCurrentIndex].equals(oddLotCode)) {
                        updateOrderButton(oddLotCode);
                    } else {
                        updateOrderButton(null);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        };

        downTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabReselected = true;
                windowChangePending = true;

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_DOWN ");
                onObserverNotify(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                downSelectedTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };

        // A one-shot request: the global flag is cleared before the order screen opens for the
        // selected item, so it fires once.
        if (AppState.openTradeOnStart) {
            AppState.openTradeOnStart = false;
            STKItem stkItem = this.stockItems.get(this.selectedIndex);
            ActivityNavigator.openOrder(this.activity, this.host, this.config, stkItem,false);
        }

        // The layout is handed to the host before the trade-button layout is read from it.
        // applyLayoutWeights then needs both the pagers and the tab layouts built above.
        host.attachFrame(1, rootView);
        tradeButtonsLayout = host.getTradeButtonsLayout();

        applyLayoutWeights();

        // On tablet the trade buttons are hidden and given no height, and the pagers split 41% and
        // 41%.
        if (isTabletLayout()) {
            tradeButtonsLayout.setVisibility(View.GONE);
            ((PercentRelativeLayout.LayoutParams) tradeButtonsLayout.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.0f;
            tradeButtonsLayout.requestLayout();
            ((PercentRelativeLayout.LayoutParams) downPager.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.41f;
            downPager.requestLayout();
            ((PercentRelativeLayout.LayoutParams) upPager.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.41f;
            upPager.requestLayout();
        }

        return rootView;
    }

    /**
     * Returns false here; a subclass can return true to get the tablet percentages in
     * applyLayoutWeights and onCreateView.
     */
    protected Boolean isTabletLayout() {
        return false;
    }

    /**
     * With SOFT_INPUT_ADJUST_NOTHING the keyboard overlays the window instead of resizing it. It
     * is set before each refresh that may bring up input.
     */
    private void setSoftInputAdjust() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private void applyLayoutWeights() {
        if(windowState == 0) {
            // A pending window change reports the expanded pane's current function to
            // AppEventDispatcher, with whether it came from a tab reselect.
            if (windowChangePending) {
                String[] functions = upFunctions;
                AppEventDispatcher.getInstance().onPageShown(functions, upCurrentIndex, tabReselected, stockItems.get(selectedIndex));
            }

            PercentRelativeLayout.LayoutParams upTabParams = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            upTabParams.getPercentLayoutInfo().heightPercent = 0.04f;
            upTabLayout.setLayoutParams(upTabParams);
            PercentRelativeLayout.LayoutParams upLineParams = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes.slidingUpTabLine).getLayoutParams();
            upLineParams.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes.slidingUpTabLine).setLayoutParams(upLineParams);

            if (isTabletLayout()) {
                PercentRelativeLayout.LayoutParams upPagerParams = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                upPagerParams.getPercentLayoutInfo().heightPercent = 0.86f;
                upPager.setLayoutParams(upPagerParams);
            }else{
                PercentRelativeLayout.LayoutParams upPagerParams = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                upPagerParams.getPercentLayoutInfo().heightPercent = 0.757f;
                upPager.setLayoutParams(upPagerParams);
            }

            PercentRelativeLayout.LayoutParams downTabParams = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            downTabParams.getPercentLayoutInfo().heightPercent = 0.0f;
            downTabLayout.setLayoutParams(downTabParams);
            PercentRelativeLayout.LayoutParams downLineParams = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes.slidingDownTabLine).getLayoutParams();
            downLineParams.getPercentLayoutInfo().heightPercent = 0.0f;
            rootView.findViewById(IdRes.slidingDownTabLine).setLayoutParams(downLineParams);
            PercentRelativeLayout.LayoutParams downPagerParams = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
            downPagerParams.getPercentLayoutInfo().heightPercent = 0.0f;
            downPager.setLayoutParams(downPagerParams);
            // An expanded pane showing the odd-lot page relabels the order button; the split state
            // restores the default label.
            if(upFunctions[upCurrentIndex].equals(oddLotCode)){
                updateOrderButton(oddLotCode);
            }

        } else if (windowState == 1) {
            if (windowChangePending) {
                String[] functions = downFunctions;
                AppEventDispatcher.getInstance().onPageShown(functions, downCurrentIndex, tabReselected, stockItems.get(selectedIndex));
            }

            PercentRelativeLayout.LayoutParams upTabParams = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            upTabParams.getPercentLayoutInfo().heightPercent = 0.0f;
            upTabLayout.setLayoutParams(upTabParams);
            PercentRelativeLayout.LayoutParams upLineParams = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes.slidingUpTabLine).getLayoutParams();
            upLineParams.getPercentLayoutInfo().heightPercent = 0.0f;
            rootView.findViewById(IdRes.slidingUpTabLine).setLayoutParams(upLineParams);
            PercentRelativeLayout.LayoutParams upPagerParams = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
            upPagerParams.getPercentLayoutInfo().heightPercent = 0.0f;
            upPager.setLayoutParams(upPagerParams);

            PercentRelativeLayout.LayoutParams downTabParams = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            downTabParams.getPercentLayoutInfo().heightPercent = 0.04f;
            downTabLayout.setLayoutParams(downTabParams);
            PercentRelativeLayout.LayoutParams downLineParams = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes.slidingDownTabLine).getLayoutParams();
            downLineParams.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes.slidingDownTabLine).setLayoutParams(downLineParams);
            if (isTabletLayout()) {
                PercentRelativeLayout.LayoutParams downPagerParams = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                downPagerParams.getPercentLayoutInfo().heightPercent = 0.86f;
                downPager.setLayoutParams(downPagerParams);
            }else{
                PercentRelativeLayout.LayoutParams downPagerParams = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                downPagerParams.getPercentLayoutInfo().heightPercent = 0.757f;
                downPager.setLayoutParams(downPagerParams);
            }
            if(downFunctions[downCurrentIndex].equals(oddLotCode)){
                updateOrderButton(oddLotCode);
            }

        } else {
            PercentRelativeLayout.LayoutParams upTabParams = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            upTabParams.getPercentLayoutInfo().heightPercent = 0.04f;
            upTabLayout.setLayoutParams(upTabParams);
            PercentRelativeLayout.LayoutParams upLineParams = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes.slidingUpTabLine).getLayoutParams();
            upLineParams.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes.slidingUpTabLine).setLayoutParams(upLineParams);

            if(isTabletLayout()){
                PercentRelativeLayout.LayoutParams upPagerParams = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                upPagerParams.getPercentLayoutInfo().heightPercent = 0.41f;
                upPager.setLayoutParams(upPagerParams);
            }else{
                PercentRelativeLayout.LayoutParams upPagerParams = (PercentRelativeLayout.LayoutParams) upPager.getLayoutParams();
                upPagerParams.getPercentLayoutInfo().heightPercent = 0.350f;
                upPager.setLayoutParams(upPagerParams);
            }

            PercentRelativeLayout.LayoutParams downTabParams = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            downTabParams.getPercentLayoutInfo().heightPercent = 0.04f;
            downTabLayout.setLayoutParams(downTabParams);
            PercentRelativeLayout.LayoutParams downLineParams = (PercentRelativeLayout.LayoutParams) rootView.findViewById(IdRes.slidingDownTabLine).getLayoutParams();
            downLineParams.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(IdRes.slidingDownTabLine).setLayoutParams(downLineParams);

            if(isTabletLayout()){
                PercentRelativeLayout.LayoutParams downPagerParams = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                downPagerParams.getPercentLayoutInfo().heightPercent = 0.41f;
                downPager.setLayoutParams(downPagerParams);
            }else{
                PercentRelativeLayout.LayoutParams downPagerParams = (PercentRelativeLayout.LayoutParams) downPager.getLayoutParams();
                downPagerParams.getPercentLayoutInfo().heightPercent = 0.365f;
                downPager.setLayoutParams(downPagerParams);
            }

            updateOrderButton(null);

        }

        // Both flags are cleared on each call, so a report to AppEventDispatcher happens at most
        // once per window change.
        tabReselected = false;
        windowChangePending = false;

        // The badge is consumed only when the odd-lot page is seen in the expanded upper pane. The
        // flag is persisted false and setNewBadge(-1) removes the badge from the tabs.
        if(oddLotTabShown && upFunctions[upCurrentIndex].equals(oddLotCode)){
            if(windowState == 0) {
                PreferenceStore preference = new PreferenceStore(activity);
                preference.open();
                preference.putBoolean(SettingKeys.ODD_LOT_NEW_BADGE, false);
                oddLotTabShown = false;
                upTabLayout.setNewBadge(-1, newMidIcon, iconSize);
                upTabLayout.refreshBadge();
            }

            upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
        }else {
            upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
        }

        // Same badge rule for the lower pane, consumed when windowState is 1.
        if(oddLotTabShown && downFunctions[downCurrentIndex].equals(oddLotCode)){
            if(windowState == 1) {
                PreferenceStore preference = new PreferenceStore(activity);
                preference.open();
                preference.putBoolean(SettingKeys.ODD_LOT_NEW_BADGE, false);
                oddLotTabShown = false;
                downTabLayout.setNewBadge(-1, newMidIcon, iconSize);
                downTabLayout.refreshBadge();
            }

            downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);

        }else{
            downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
        }

    }

    /**
     * The lookup key is the class name, the same tag onActivityCreated uses when adding the fragment. Subclasses
     * overriding one method must override the other with a matching class.
     */
    protected BaseFragment getDefaultFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(StockQuotePageFragment.class.getName());
    }
    protected BaseFragment createDefaultFragment() {
        return new StockQuotePageFragment();
    }

    /**
     * Writes the code and a month/day hour:minute:second line from the selected item, with "--"
     * for each missing field. Any exception, such as an out-of-range index, shows "-" and the
     * all-dash time.
     */
    private void updateStockHeader() {
        try {
            stockIdText.setText(stockItems.get(selectedIndex).code);
            STKItem item = stockItems.get(selectedIndex);
            stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                    item.month == null ? "--" : item.month, item.day == null ? "--" : item.day,
                    item.hour == null ? "--" : item.hour, item.minute == null ? "--" : item.minute, item.second == null ? "--" : item.second));
        } catch (Exception e) {
            stockIdText.setText("-");
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    /**
     * Stores a query result and updates all views from it on the UI thread. The item replaces the
     * stored one at the index extras maps from its code, so the result overwrites the old item
     * rather than merging into it.
     */
    private void updateStockItem(final STKItem stockItem) {
        stockItems.set(extras.getInt(stockItem.code), stockItem);
        final STKItem stock = stockItems.get(extras.getInt(stockItem.code));

        // Position, item and list are written into the bundle from FunctionUtil.getStockBundle,
        // which onObserverNotify reads back on STOCK_CHANGE.
        Bundle bundle = FunctionUtil.getStockBundle();
        bundle.putInt(ArgumentKeys.BundleKeys.ITEM_POSITION, selectedIndex);
        bundle.putParcelable(ArgumentKeys.BundleKeys.STOCK_ITEM, stockItems.get(selectedIndex));
        bundle.putParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST, stockItems);

        new Bundle().putBoolean("IsStockDetailFrame", true);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Responses that arrive after onDestroyView change no views.
                if (exited) {
                    return;
                }
                // Shows the code instead of the name when the name is null, when marketType is
                // null, or when marketType is "11", "12" or "13".
                if (stock.name == null) {
                    titleView.setTextName(stock.code);
                } else {
                    if (stock.marketType == null || stock.marketType.equals("11") || stock.marketType.equals("12") || stock.marketType.equals("13"))
                        titleView.setTextName(stock.code);
                    else
                        titleView.setTextName(stock.name);
                }

                // Each shown item is recorded in the history. Level-2 items keep the host's trade
                // flags unchanged.
                FunctionUtil.saveStockHistory(activity, stock);
                if (!GlobalConfig.isLevel2Required(stock)) {
                    host.updateTradeFlags(stock.tradeFlags);
                }
                updateStockHeader();
                BlinkUtil.updateDayTradeIcon(stock, daytradeIcon);
                // A full refresh rebuilds both function lists from the fresh item and rebinds a
                // pager only when its list changed.
                if (needsFullRefresh) {
                    needsFullRefresh = false;
                    Message message = uiHandler.obtainMessage();

                    String[] oldUpFunctions = upFunctions;
                    upFunctions = FunctionUtil.getFunctionCodes(activity, stock, "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");

                    // 當商品沒有盤零交易,上畫面不要顯示盤零交易畫面
                    if (stockItems.get(selectedIndex).tradeFlags != null && ((Long.valueOf(stockItems.get(selectedIndex).tradeFlags) & 16384L) == 0)) {
                        // The same odd-lot removal as in onCreateView, applied to the rebuilt
                        // upper list.
                        for (int i = 0; i < upFunctions.length; i++) {
                            if (upFunctions[i].equals("OddLot")) {
                                List<String> nameList = new ArrayList<>(Arrays.asList(upFunctions));
                                nameList.remove(i);
                                upFunctions = new String[nameList.size()];
                                for (int j = 0; j < nameList.size(); j++) {
                                    upFunctions[j] = nameList.get(j);
                                }
                                upPageCount = upFunctions.length;
                            }
                        }
                    }

                    // The upper list counts as changed if its length differs or any code differs
                    // at the same position.
                    boolean upChanged = false;
                    if (upFunctions == null || oldUpFunctions.length != upFunctions.length) {
                        upChanged = true;
                    } else {
                        for (int n = 0, i = oldUpFunctions.length; n < i; n++) {
                            if (!oldUpFunctions[n].equals(upFunctions[n])) {
                                upChanged = true;
                                break;
                            }
                        }
                    }

                    // The target is the position of upLastFunction if present, else the position
                    // of "RTDiagram", else 1. For example, with last "NewsList" at 3 the result is
                    // 3, and with no match and "RTDiagram" at 2 the result is 2.
                    int upIndex = 1;
                    boolean isContain = false;

                    for (int i = 0; i < upFunctions.length; i++) {
                        if (upFunctions[i].equals(upLastFunction)) {
                            isContain = true;
                            upIndex = i;
                            break;
                        }
                    }

                    // A one-page list turns the default 1 into 0. Because this is an else-if, the
                    // RTDiagram search is skipped in that case.
                    if (upIndex > upFunctions.length -1) {
                        upIndex = upFunctions.length -1;
                    } else if (!isContain) {
                        for (int n = 0, i = upFunctions.length; n < i; n++) {
                            String item = upFunctions[n];
                            if (item.equalsIgnoreCase("RTDiagram")) {
                                upIndex = n;
                                break;
                            }
                        }
                    }

                    upCurrentIndex = upIndex;
                    // When the pager already sits on the target, no onPageSelected will fire to
                    // clear the rebind flag, so it is cleared here.
                    if (upIndex == upPager.getCurrentItem()) {
                        upPageFromList = false;
                    }


                    // Listeners are detached so that setAdapter and setCurrentItem during the
                    // rebind neither persist indexes nor refresh pages. The tabs are set up again
                    // for the new titles before the listeners come back.
                    if (upChanged) {
                        upPageCount = upFunctions.length;
                        upSimpleFunctions = new String[upPageCount];

                         for (int i = 0; i < upPageCount; i++) {
                            upSimpleFunctions[i] = "Simple_" + upFunctions[i];
                        }
                        upAdapter.setTitles(upSimpleFunctions);
                        upPager.removeOnPageChangeListener(upPageChangeListener);
                        upTabLayout.removeOnTabSelectedListener(upTabSelectedListener);
                        upPager.setAdapter(upAdapter);
                        upSelectedTab = null;
                        upPager.setCurrentItem(upIndex);
                        upTabLayout.setupWithViewPager(upPager, true);
                        List<String> nameList = new ArrayList<>(Arrays.asList(upSimpleFunctions));
                        int oddLotIndex = nameList.indexOf(simpleOddLotName);
                        upTabLayout.sethighlight_tab(oddLotIndex);
                        upPager.addOnPageChangeListener(upPageChangeListener);
                        upTabLayout.addOnTabSelectedListener(upTabSelectedListener);
                    }

                    // The target positions go to handler case 10, which runs after both pagers are
                    // rebuilt and moves them to their pages.
                    message.arg1 = upIndex;
                    Fragment fragment = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
                    if (fragment != null) {
                        fragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                    }

                    // The same rebuild, odd-lot removal and change test for the lower pager.
                    String[] oldDownFunctions = downFunctions;
                    downFunctions = FunctionUtil.getFunctionCodes(activity, stock, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

                    //當商品沒有盤零交易,上下畫面都不要顯示盤零交易畫面
                    if (stockItems.get(selectedIndex).tradeFlags != null && ((Long.valueOf(stockItems.get(selectedIndex).tradeFlags) & 16384L) == 0)) {
                        for (int i = 0; i < downFunctions.length; i++) {
                            if (downFunctions[i].equals("OddLot")) {
                                List<String> nameList = new ArrayList<>(Arrays.asList(downFunctions));
                                nameList.remove(i);
                                downFunctions = new String[nameList.size()];
                                for (int j = 0; j < nameList.size(); j++) {
                                    downFunctions[j] = nameList.get(j);
                                }
                                downPageCount = downFunctions.length;
                            }
                        }
                    }
                    boolean downChanged = false;
                    if (downFunctions == null || oldDownFunctions.length != downFunctions.length) {
                        downChanged = true;
                    } else {
                        for (int n = 0, i = oldDownFunctions.length; n < i; n++) {
                            if (!oldDownFunctions[n].equals(downFunctions[n])) {
                                downChanged = true;
                                break;
                            }
                        }
                    }

                    // The lower target starts at 1 when BestFiveFrame is listed, else 0, then
                    // moves to downLastFunction's position if present. There is no RTDiagram
                    // fallback here.
                    List<String> nameList = new ArrayList<>(Arrays.asList(downFunctions));
                    int downIndex;
                    if (nameList.contains(defaultDownFunction)) {
                        downIndex = 1;
                    } else {
                        downIndex = 0;
                    }
                    for (int i = 0; i < downFunctions.length; i++) {
                        if (downFunctions[i].equals(downLastFunction)) {
                            downIndex = i;
                            break;
                        }
                    }

                    if (downIndex > downFunctions.length - 1)
                        downIndex = downFunctions.length - 1;
                    downCurrentIndex = downIndex;


                    // As above, a pager already on its target will not report a selection, so the
                    // rebind flag is cleared here.
                    if (downIndex == downPager.getCurrentItem()) {
                        downPageFromList = false;
                    }

                    if (downChanged) {
                        downPageCount = downFunctions.length;
                        downSimpleFunctions = new String[downPageCount];

                        for (int i = 0; i < downPageCount; i++) {
                            downSimpleFunctions[i] = "Simple_" + downFunctions[i];
                        }

                        downAdapter.setTitles(downSimpleFunctions);
                        downPager.removeOnPageChangeListener(downPageChangeListener);
                        downTabLayout.removeOnTabSelectedListener(downTabSelectedListener);
                        downPager.setAdapter(downAdapter);
                        downSelectedTab = null;
                        downPager.setCurrentItem(downIndex);
                        downTabLayout.setupWithViewPager(downPager, true);
                        List<String> nameList1 = new ArrayList<>(Arrays.asList(downSimpleFunctions));
                        int oddLotIndex = nameList1.indexOf(simpleOddLotName);
                        downTabLayout.sethighlight_tab(oddLotIndex);
                        downPager.addOnPageChangeListener(downPageChangeListener);
                        downTabLayout.addOnTabSelectedListener(downTabSelectedListener);
                    }

                    message.arg2 = downIndex;
                    message.what = 10;
                    uiHandler.sendMessageDelayed(message, 0L);

                    fragment = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
                    if (fragment != null) {
                        fragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                    }
                }

                // Whether or not a full refresh ran, the top fragment and the current page of each
                // pager get the new item, a refresh and REFRESH_REQUEST_CODE.
                detailFragment.setStockItem(stock);
                setSoftInputAdjust();
                detailFragment.refresh();

                BaseFragment fragment = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
                if (fragment != null) {
                    fragment.setStockItem(stock);
                    setSoftInputAdjust();
                    fragment.refresh();
                    fragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                    List<String> nameList = Arrays.asList(upFunctions);
                    int stockInfoIndex = nameList.indexOf("StockInfoMenu");

                    // When the StockInfoMenu page is current and the panel saved its arguments,
                    // the page reselects the saved tab, 0 by default. createPageFragment makes
                    // StockInfoFragment for that code.
                    if (stockInfoIndex == upCurrentIndex && stockInfoArguments != null) {
                        ((StockInfoFragment) fragment).selectTab(stockInfoArguments.getInt("selectIndex",0));
                    }
                }

                fragment = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
                if (fragment != null) {
                    fragment.setStockItem(stock);
                    setSoftInputAdjust();
                    fragment.refresh();
                    fragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
                }

                // An open stock info panel also gets the new item.
                if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                    Fragment infoFragment = getChildFragmentManager().findFragmentById(IdRes.stock_info_view);
                    if (infoFragment != null) {
                        BaseFragment baseFragment = (BaseFragment) infoFragment;
                        baseFragment.setStockItem(stock);
                        baseFragment.refresh();
                    }
                }

                updateTabsAndHeader();
                updateInOutStatus();

                // Only items without an error register the push listener, once, subscribe to the
                // push server for the code and start the odd-lot query. A no-connection item skips
                // all three.
                if (stock.errorMessage == null) {
                    if (!PushManager.getInstance().contains(stockPushObserver)) {
                        PushManager.getInstance().register(stockPushObserver);
                    }

                    PublishTelegram telegram = PublishTelegram.getInstance();
                    telegram.subscribe(telegram.getServerCode(stock.code, false), stock.code);

                    queryOddLot();
                }
            }
        });
    }

    //盤零 query response
    private void handleOddLotPush(STKItem updateItem) {
        // Accepts only an ".OD" item whose base code is the selected one; "2330.OD" passes for
        // selected "2330". Its fields merge into the selected item, and a copy goes to handler
        // case 5 as "Original".
        if (updateItem.code.endsWith(".OD") && stockItems.get(selectedIndex).code.equals(updateItem.code.substring(0, updateItem.code.length() - 3))) {
            StockItemUtil.merge(stockItems.get(selectedIndex), updateItem);
            STKItem item = stockItems.get(extras.getInt(updateItem.code.substring(0, updateItem.code.length() - 3)));
            STKItem stockItem = new STKItem();
            StockItemUtil.copy(stockItem, stockItems.get(selectedIndex));

            Message message = new Message();
            message.what = 5;
            Bundle b = new Bundle();
            b.putParcelable("Original", stockItem);
            b.putParcelable("Update", updateItem);
            message.setData(b);
            uiHandler.sendMessage(message);
            // When the base item has no error, the push listener is registered if needed and the
            // detail push for the ".OD" code is subscribed.
            if (item.errorMessage == null) {
                if (!PushManager.getInstance().contains(stockPushObserver)) {
                    PushManager.getInstance().register(stockPushObserver);
                }
                PublishTelegram telegram = PublishTelegram.getInstance();
                telegram.subscribeDetail(telegram.getServerCode(updateItem.code, false), updateItem.code, false, null);
            }
        }
    }

    /**
     * Adds or recovers the top detail fragment. It runs after onCreateView, so detailFragment is
     * null until here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The top fragment gets the whole list, the selected position, the composite flag and the
        // host's Custom flag, which defaults to false when absent.
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putSerializable("stkItem", stockItems);
        fragmentBundle.putInt("currentPosition", selectedIndex);
        fragmentBundle.putBoolean("Composite", true);
        if (config.getBoolean("Custom")) {
            fragmentBundle.putBoolean("Custom", true);
        } else {
            fragmentBundle.putBoolean("Custom", false);
        }
        // Build number 3 uses StockDetailTopFragment in place of getDefaultFragment and
        // createDefaultFragment.
        if (GlobalConfig.buildNumber == 3) {
            detailFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockDetailTopFragment.class.getName());
        } else {
            detailFragment = getDefaultFragment();
        }
        // A fragment restored by the child manager is reused. Otherwise a new one is added to the
        // top container under its class name, the tag the lookups use.
        if (detailFragment == null) {
            BaseFragment baseFragment;
            if (GlobalConfig.buildNumber == 3) {
                baseFragment = new StockDetailTopFragment();
            } else {
                baseFragment = createDefaultFragment();
            }
            detailFragment = baseFragment;
            detailFragment.setArguments(fragmentBundle);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(
                    IdRes.comprehensive_view_top,
                    detailFragment,
                    detailFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, detailFragment.getClass().getName(), fragmentBundle);
        }
    }

    @Override
    protected boolean hasPendingSubPage() {
        // An open stock info panel is closed here and true is returned, telling the caller the sub
        // page was handled. Otherwise it returns false.
        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            onMenuClosed();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 stores the chosen function code; onResume then jumps the upper pager to it and sets
        // the window state.
        if (requestCode == 200) {
            frameKey = data.getStringExtra("FUNCTION_CODE");
        } else if (requestCode == 101) {
            // 101 opens the order screen for the selected item.
            ActivityNavigator.openOrder(this.activity, this.host, this.config,this.stockItems.get(this.selectedIndex),false);
        } else if (requestCode == 102) {
            // 102 starts an order unless marketType is "05", which only shows a toast.
            int tradeType = 0;
            STKItem stockItem = this.stockItems.get(this.selectedIndex);
            if(!TextUtils.isEmpty(stockItem.marketType) && "05".equals(stockItem.marketType)){
                ToastUtil.show(activity, TradeManager.Settings.getText("O_STOCK_UNAVAILBLE"));
            }else{
                // An odd-lot page in the expanded pane sets trade type 17. That type first needs
                // the voice-order confirmation, otherwise the confirmation dialog is shown and
                // nothing is ordered.
                if(isOddLotSelected()){
                    tradeType = 17;
                }

                if(tradeType == 17 && !TradeManager.Settings.isVoiceOrderConfirmed()){
                    DialogUtil.show(activity, "ORDER_VOICE_DIALOG", "", host, null);
                    return;
                }
                TradeManager.Order.start(activity, stockItem,tradeType,"");
            }
        } else if (requestCode == 1000) {
            // 1000 forwards the result to the page showing frameKey, checking the upper list first
            // and the lower list only when the upper has no match. Data is passed only when
            // resultCode is 1.
            frameKey = data.getStringExtra("FUNCTION_CODE");
            boolean isContain = false;
            for (int i = 0; i < upFunctions.length; i++) {
                if (frameKey != null && upFunctions[i].equals(frameKey)) {
                    isContain = true;
                    Fragment baseFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + IdRes.comprehensive_view_page_up + ":" + i);
                    if (baseFragment != null) {
                        baseFragment.onActivityResult(1000, resultCode, resultCode == 1 ? data : null);
                    }
                    break;
                }
            }

            if (!isContain) {
                for (int i = 0; i < downFunctions.length; i++) {
                    if (frameKey != null && downFunctions[i].equals(frameKey)) {

                        Fragment baseFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + IdRes.comprehensive_view_page_down + ":" + i);
                        if (baseFragment != null) {
                            baseFragment.onActivityResult(1000, resultCode, resultCode == 1 ? data : null);
                        }
                        break;
                    }
                }
            }


        } else if (requestCode == 1001) {
            // 1001 is forwarded only to upper pages, with request code 100. The loop stops at the
            // first matching page that exists.
            frameKey = data.getStringExtra("FUNCTION_CODE");
            if (upFunctions != null) {
                for (int i = 0; i < upFunctions.length; i++) {
                    if (frameKey != null && upFunctions[i].equals(frameKey)) {
                        Fragment baseFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + IdRes.comprehensive_view_page_up + ":" + i);
                        if (baseFragment != null) {
                            baseFragment.onActivityResult(100, resultCode, data);
                            break;
                        }
                    }
                }
            }


        } else if (requestCode == 1025) {
            // 1025 opens the stock info panel with the result's extras. IS_NATIVE_STOCK_INFO
            // "true" builds a native pager fragment and "false" uses a content fragment.
            Bundle bundle = data.getExtras();

            String isNativeStockInfo = configProperties.getProperty("IS_NATIVE_STOCK_INFO");

            StockInfoContentFragment contentFragment = new StockInfoContentFragment();

            // Any earlier native fragment and whatever occupies the container are removed before
            // the new panel fragment is added.
            removeNativeStockInfo();

            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment lastFragment = fragmentManager.findFragmentById(IdRes.stock_info_view);

            // 是否用native 選單原生頁面
            if("true".equals(isNativeStockInfo)){
                // A pending native back hands the saved group and index, plus the function ID, to
                // the new fragment as a 1031 result, and clears the flag.
                nativeStockInfoFragment = new StockInfoViewPagerFragment();
                if(nativeBackPending){
                    nativeBackPending = false;
                    Intent it = new Intent();
                    it.putExtra("NativeBackGroup", nativeBackGroup);
                    it.putExtra("NativeBackIndex", nativeBackIndex);
                    it.putExtra("functionID", bundle.getString("functionID"));

                    nativeStockInfoFragment.onActivityResult(1031, 1, it);
                }
            }

            if(lastFragment != null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(lastFragment);
                transaction.commit();
            }

            if("false".equals(isNativeStockInfo)){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(IdRes.stock_info_view, contentFragment);
                transaction.commitAllowingStateLoss();
                contentFragment.showContent(bundle);
            }else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(IdRes.stock_info_view, nativeStockInfoFragment);
                transaction.commitAllowingStateLoss();
                nativeStockInfoFragment.showPages(bundle);
            }
            stockInfoContainer.setVisibility(View.VISIBLE);
            tradeButtonsLayout.setVisibility(View.GONE);
            // The extras are copied so updateStockItem can reselect the same tab later.
            stockInfoArguments = new Bundle();
            stockInfoArguments.putAll(bundle);

        } else if (requestCode == 1026) {
            onMenuClosed();
        } else if (requestCode == 1002) {
            // 1002 and 1003 move to the result code's page with and without animation. 1004
            // changes selectedIndex and 1010 stores transactionState.
            setCurrentItem(resultCode, true);
        } else if (requestCode == 1003) {
            setCurrentItem(resultCode, false);
        } else if (requestCode == 1004) {
            selectedIndex = data.getIntExtra("ItemPosition", 0);
        } else if (requestCode == 1010) {
            transactionState = data.getIntExtra("TransactionState", 0);

        } else if (requestCode == 1031) {
            // 1031 records the native back target and forwards the result to whichever current
            // page, upper first, is a StockInfoFragment.
            nativeBackPending = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);

            if(upAdapter.findPage(getChildFragmentManager(), upCurrentIndex) instanceof StockInfoFragment){
                upAdapter.findPage(getChildFragmentManager(), upCurrentIndex).onActivityResult(1031, 0, data);
            }else if(downAdapter.findPage(getChildFragmentManager(), downCurrentIndex) instanceof StockInfoFragment){
                downAdapter.findPage(getChildFragmentManager(), downCurrentIndex).onActivityResult(1031, 0, data);
            }
        }else if (requestCode == 1011) {
            // 1011 replaces the bottom button codes and names together, keeping them parallel by
            // index.
            bottomCodes = data.getStringArrayExtra("bottomCodeArray");
            bottomNames = data.getStringArrayExtra("bottomNameArray");

        }

    }


    /**
     * The long-click tech diagram option is read from the host config as soon as the fragment
     * attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (config.getBoolean("isLongClickTechDiagram", false)) {
            longClickTechDiagram = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the lists on recreation.
        outState.putStringArray("UpFunction", upFunctions);
        outState.putStringArray("DownFunction", downFunctions);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions are marked inactive while paused; onResume marks them active again.
        SubscriptionManager.getInstance().setActive(false);
    }

    /**
     * Rebinds to a newly bound item. The old push listener and the "P" subscription are dropped
     * first.
     */
    @Override
    protected void onItemBound(STKItem item) {
        PushManager.getInstance().unregister(stockPushObserver);
        PublishTelegram.getInstance().unsubscribe("P");
        // With FORWARD_STOCK_CHANGE set, the change is broadcast instead. This fragment receives
        // it too, through onObserverNotify.
        if (AppState.sharedState.getBoolean(ArgumentKeys.BundleKeys.FORWARD_STOCK_CHANGE)) {
            AppState.observers.notifyObservers(ObserverType.STOCK_CHANGE, null, null);
        } else {
            // Otherwise every live page in both pagers is given the new item and emptied until the
            // query response refills it.
            host.setLevel2Mode(GlobalConfig.isLevel2Required(stockItems.get(selectedIndex)));
            updateStockHeader();

            STKItem stock = stockItems.get(selectedIndex);
            BaseFragment baseFragment;
            for (int i = 0; i < upFunctions.length; i++) {
                baseFragment = upAdapter.findPage(getChildFragmentManager(), i);
                if (baseFragment != null) {
                    baseFragment.setStockItem(stock);
                    baseFragment.clearContent();
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                baseFragment = downAdapter.findPage(getChildFragmentManager(), i);
                if (baseFragment != null) {
                    baseFragment.setStockItem(stock);
                    baseFragment.clearContent();
                }
            }

            // An open native stock info panel is refreshed for the new item.
            if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                if(nativeStockInfoFragment != null) {
                    nativeStockInfoFragment.setStockItem(stockItems.get(selectedIndex));
                    nativeStockInfoFragment.refresh();
                }
            }
            // The next response rebuilds both lists, and the rebind flags keep onPageSelected from
            // overwriting the remembered last functions meanwhile.
            needsFullRefresh = true;
            upPageFromList = true;
            downPageFromList = true;
            queryStock();
        }
    }

    /**
     * Removes the native stock info fragment with an asynchronous commit; it does nothing if none
     * was created.
     */
    protected void removeNativeStockInfo() {
        if(nativeStockInfoFragment == null){
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(nativeStockInfoFragment);
        transaction.commit();
    }

    /**
     * Jumps the lower pager to the index without animation. onUpperFrameSelected below animates
     * the upper pager.
     */
    @Override
    protected void onFrameSelected(int currentTabIndex) {
        downPager.setCurrentItem(currentTabIndex, false);

    }

    /**
     * Handles a server connection event, acting only on state 0.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        if (event.state == 0) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            if (stockItems == null) {
                return;
            }
            STKItem stockItem = stockItems.get(selectedIndex);

            // When the query server for the selected code reports in, queryPending is forced clear
            // and the snapshot is queried again.
            if (event.server.equals(telegram.getServerCode(stockItem.code, true))) {
                queryPending = false;
                queryStock();
            } else if (event.server.equals(telegram.getServerCode(stockItem.code, false))) {
                // When the push server reports in, the code is subscribed again, plus its ".OD"
                // detail when the tradeFlags odd-lot bit 16384 is set.
                telegram.subscribe(telegram.getServerCode(stockItem.code, false), stockItem.code);

                //盤零
                if(stockItem.tradeFlags != null && (Long.valueOf(stockItem.tradeFlags) & 16384L) > 0L) {
                    telegram.subscribeDetail(telegram.getServerCode(stockItem.code, false), stockItem.code + ".OD", false, null);
                }
            }
        }

    }

    /**
     * Resumes subscriptions, applies any pending jump requests, queries the stock and restores
     * both pagers to their indexes.
     */
    @Override
    public void onResume() {
        super.onResume();
        SubscriptionManager.getInstance().setActive(true);

        // frameKey from a 200 result picks an upper page. "RTDiagram" expands the upper pane,
        // "AlertNotification" keeps the current state and any other code returns to split. The
        // BEFORE and AFTER bundle is never empty, so case 0 always reapplies the layout.
        if (frameKey != null) {
            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals(frameKey)) {
                    upCurrentIndex = i;
                    Bundle bundle = new Bundle();
                    bundle.putInt("BEFORE_STATUS", windowState);

                    if (upFunctions[i].equals("RTDiagram")) {
                        windowState = 0;
                    } else if (!upFunctions[i].equals("AlertNotification")) {
                        windowState = 2;
                    }

                    bundle.putInt("AFTER_STATUS", windowState);
                    AppState.sharedState.putInt(ArgumentKeys.BundleKeys.WINDOW_STATUS, windowState);

                    PreferenceStore pref = new PreferenceStore(activity);
                    pref.open();
                    pref.putInt("StockDetailFrameWindowStatus", windowState);

                    if (!bundle.isEmpty()) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = bundle;
                        uiHandler.sendMessage(message);
                    }
                    break;
                }

            }

            frameKey = null;
        }

        // One-shot host flag: the lower pager moves to "OddLot" and the lower pane toggles through
        // the window-change path. From split that expands the lower pane; from state 1 it returns
        // to split. The flag is then removed from the config.
        boolean oddFinanceList = config.getBoolean("isOddFinanceList", false);

        if (oddFinanceList) {
            boolean hasOddLotList = false;
            int oddLotPosition = 1;

            for (int i = 0; i < downFunctions.length; i++) {
                if (downFunctions[i].equals("OddLot")) {
                    hasOddLotList = true;
                    oddLotPosition = i;
                    break;
                }
            }

            if (hasOddLotList) {
                downCurrentIndex = oddLotPosition;
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_DOWN ");
                onObserverNotify(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);

                PreferenceStore preference = new PreferenceStore(activity);
                preference.open();
                preference.putInt("StockDetailFrameDownCurrentPage", downCurrentIndex);
                AppState.sharedState.putInt(ArgumentKeys.BundleKeys.DOWN_CURRENT_PAGE, downCurrentIndex);
            }
            config.remove("isOddFinanceList");
        }

        // Runs before the pagers are restored; queryPending stops a second request while one is
        // outstanding.
        queryStock();

        // Restoring positions with listeners detached avoids persisting or refreshing. The current
        // pages get REFRESH_REQUEST_CODE explicitly below instead.
        upPager.removeOnPageChangeListener(upPageChangeListener);
        upTabLayout.removeOnTabSelectedListener(upTabSelectedListener);
        upPager.setCurrentItem(upCurrentIndex, false);

        // An index past the last tab is shown on the last tab, in case the tab count is lower than
        // upCurrentIndex.
        if(upCurrentIndex > upTabLayout.getTabCount() - 1) {
            upTabLayout.setScrollPosition(upTabLayout.getTabCount() - 1, 0.0F, true);
            upTabLayout.setTabIcon(upTabLayout.getTabCount() - 1, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
        } else {
            upTabLayout.setScrollPosition(upCurrentIndex, 0.0F, true);
            upTabLayout.setTabIcon(upCurrentIndex, windowState == 0 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 0, shrinkV2Icon);
        }
        upPager.addOnPageChangeListener(upPageChangeListener);
        upTabLayout.addOnTabSelectedListener(upTabSelectedListener);


        if (downCurrentIndex > downFunctions.length - 1) {
            downCurrentIndex = downFunctions.length - 1;
        }
        downPager.removeOnPageChangeListener(downPageChangeListener);
        downTabLayout.removeOnTabSelectedListener(downTabSelectedListener);

        // With the odd-lot flag, the lower pager moves only after its listener is back, so
        // onPageSelected persists and refreshes the odd-lot page.
        if (!oddFinanceList) {
            downPager.setCurrentItem(downCurrentIndex, false);
        }

        downTabLayout.setScrollPosition(downCurrentIndex, 0.0F, true);
        if(oddLotTabShown && downFunctions[downCurrentIndex].equals(oddLotCode)) {
            downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
        }else{
            downTabLayout.setTabIcon(downCurrentIndex, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
        }

        downPager.addOnPageChangeListener(downPageChangeListener);
        downTabLayout.addOnTabSelectedListener(downTabSelectedListener);

        if (oddFinanceList) {
            downPager.setCurrentItem(downCurrentIndex, false);
        }

        Fragment baseFragment = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);
        if (baseFragment != null) {
            baseFragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
        }

        baseFragment = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);
        if (baseFragment != null) {
            baseFragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
        }

        // A trade dialog left pending elsewhere is shown once this screen is back in front.
        if (TradeManager.Settings.hasPendingTradeDialog()) {
            showTradeDialog();
        }

    }

    @Override
    public void onObserverNotify(ObserverType type, Bundle obj, Bundle data) {
        // STOCK_CHANGE rebinds both pagers to the newly selected stock. It unsubscribes the old
        // code and posts handler cases 1 and 3.
        if (type == ObserverType.STOCK_CHANGE) {
            Bundle bundle = FunctionUtil.getStockBundle();
            String code = this.stockItems.get(this.selectedIndex).code;
            // The old code is read first; then the list, the code-to-index map and the position
            // are all reloaded from the shared stock bundle.
            this.stockItems = bundle.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
            this.extras = bundle.getBundle(ArgumentKeys.BundleKeys.ITEM_INDEX);
            this.selectedIndex = bundle.getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);

            PushManager.getInstance().unregister(stockPushObserver);
            PublishTelegram telegram = PublishTelegram.getInstance();
            telegram.unsubscribe(telegram.getServerCode(code, false));
            Message message = new Message();
            message.what = 1;
            message.setData(data);
            uiHandler.sendMessage(message);
            uiHandler.sendEmptyMessage(3);

            STKItem item = stockItems.get(selectedIndex);
            // The upper target is chosen as in updateStockItem: upLastFunction's position, else
            // "RTDiagram", else 1. upFunctions itself is not rebuilt here; only titles and adapter
            // are re-set.
            int currentItem = 1;
            boolean isContain = false;

            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals(upLastFunction)) {
                    isContain = true;
                    currentItem = i;
                    break;
                }
            }

            if (currentItem > upFunctions.length - 1) {
                currentItem = upFunctions.length - 1;
            } else if (!isContain) {
                for (int n = 0, i = upFunctions.length; n < i; n++) {
                    String functionCode = upFunctions[n];
                    if (functionCode.equalsIgnoreCase("RTDiagram")) {
                        currentItem = n;
                        break;
                    }
                }
            }

            upCurrentIndex = currentItem;
            if (currentItem == upPager.getCurrentItem()) {
                upPageFromList = false;
            }

            int upPageSize = upFunctions.length;
            upPageCount = upPageSize;
            upSimpleFunctions = new String[upPageSize];

            for (int i = 0; i < upPageCount; i++) {
                upSimpleFunctions[i] = "Simple_" + upFunctions[i];
            }

            upAdapter.setTitles(upSimpleFunctions);
            upPager.removeOnPageChangeListener(upPageChangeListener);
            upTabLayout.removeOnTabSelectedListener(upTabSelectedListener);
            upPager.setAdapter(upAdapter);
            upPager.setCurrentItem(currentItem);
            upTabLayout.setupWithViewPager(upPager, true);
            List<String> nameList2 = new ArrayList<>(Arrays.asList(upSimpleFunctions));
            // Here the highlighted upper tab is "Simple_StockInfoMenu", not the odd-lot tab.
            int stockInfoIndex = nameList2.indexOf("Simple_StockInfoMenu");
            upTabLayout.sethighlight_tab(stockInfoIndex);
            upPager.addOnPageChangeListener(upPageChangeListener);
            upTabLayout.addOnTabSelectedListener(upTabSelectedListener);

            message.arg1 = currentItem;
            Fragment fragment = upAdapter.findPage(getChildFragmentManager(), upCurrentIndex);

            if (fragment != null) {
                fragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
            }

            // The lower list is rebuilt for the new item, with odd-lot removal, while the lower
            // pager keeps its current position clamped to the new length.
            downFunctions = FunctionUtil.getFunctionCodes(activity, item, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

            //當商品沒有盤零交易,上下畫面都不要顯示盤零交易畫面
            if (stockItems.get(selectedIndex).tradeFlags != null && ((Long.valueOf(stockItems.get(selectedIndex).tradeFlags) & 16384L) == 0)) {
                for (int i = 0; i < downFunctions.length; i++) {
                    if (downFunctions[i].equals("OddLot")) {
                        List<String> nameList3 = new ArrayList<>(Arrays.asList(downFunctions));
                        nameList3.remove(i);
                        downFunctions = new String[nameList3.size()];
                        for (int j = 0; j < nameList3.size(); j++) {
                            downFunctions[j] = nameList3.get(j);
                        }
                        downPageCount = downFunctions.length;
                    }
                }
            }

            currentItem = downPager.getCurrentItem();
            if (currentItem > downFunctions.length - 1) {
                currentItem = downFunctions.length - 1;
            }

            // The rebind flag is cleared only when the clamp left the position unchanged, since no
            // selection will be reported then.
            if (currentItem == downPager.getCurrentItem()) {
                downPageFromList = false;
            }

            int downPageSize = downFunctions.length;
            downPageCount = downPageSize;
            downSimpleFunctions = new String[downPageSize];

            for (int i = 0; i < downPageCount; i++) {
                downSimpleFunctions[i] = "Simple_" + downFunctions[i];
            }

            downAdapter.setTitles(downSimpleFunctions);
            downPager.removeOnPageChangeListener(downPageChangeListener);
            downTabLayout.removeOnTabSelectedListener(downTabSelectedListener);
            downPager.setAdapter(downAdapter);
            downPager.setCurrentItem(currentItem);
            downTabLayout.setupWithViewPager(downPager, true);
            downPager.addOnPageChangeListener(downPageChangeListener);
            downTabLayout.addOnTabSelectedListener(downTabSelectedListener);

            if(oddLotTabShown && downFunctions[currentItem].equals(oddLotCode)) {
                downTabLayout.setTabIcon(currentItem, windowState == 1 ? shrinkIcon : newMidIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
            }else{
                downTabLayout.setTabIcon(currentItem, windowState == 1 ? shrinkIcon : expandIcon, iconSize, iconSize, windowState == 1, shrinkV2Icon);
            }

            fragment = downAdapter.findPage(getChildFragmentManager(), downCurrentIndex);

            if (fragment != null) {
                fragment.onActivityResult(AppEventDispatcher.REFRESH_REQUEST_CODE, 0, null);
            }
        } else if (type == ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            // Swipe-lock notices need a FRAME value. Valid ones are applied on the handler thread
            // through case 2.
            String frameCode = obj.getString("FRAME");
            if (frameCode == null) {
                return;
            }

            Message message = new Message();
            message.what = 2;
            message.obj = obj;
            uiHandler.sendMessage(message);
        } else if (type == ObserverType.NOTIFICATION_WINDOW_CHANGE) {

            // Window toggle. From split (2), "FRAME_UP " expands the upper pane (0) and any other
            // frame the lower (1). From 0 with "FRAME_UP " or from 1 with "FRAME_DOWN " it returns
            // to 2. Other combinations leave the state and send no message.
            String frameCode = obj.getString("FRAME");

            if (frameCode == null) {
                return;
            }

            Bundle objData = new Bundle();

            if (windowState == 2) {
                windowChangePending = true;
                objData.putInt("BEFORE_STATUS", windowState);

                if (frameCode.equals("FRAME_UP ")) {
                    windowState = 0;
                } else {
                    windowState = 1;
                }

                objData.putInt("AFTER_STATUS", windowState);
            } else if (windowState == 0 && frameCode.equals("FRAME_UP ")) {
                objData.putInt("BEFORE_STATUS", windowState);
                windowState = 2;
                objData.putInt("AFTER_STATUS", windowState);

            } else if (windowState == 1 && frameCode.equals("FRAME_DOWN ")) {
                objData.putInt("BEFORE_STATUS", windowState);
                windowState = 2;
                objData.putInt("AFTER_STATUS", windowState);
            }

            // The state is stored in shared state and preferences even when unchanged. Only a real
            // change posts case 0.
            PreferenceStore preference = new PreferenceStore(activity);
            preference.open();
            AppState.sharedState.putInt(ArgumentKeys.BundleKeys.WINDOW_STATUS, windowState);
            preference.putInt("StockDetailFrameWindowStatus", windowState);
            if (!objData.isEmpty()) {
                Message message2 = new Message();
                message2.what = 0;
                message2.obj = objData;
                uiHandler.sendMessage(message2);
            }
        }

    }

    /**
     * A server-type change re-queries only when it matches the selected code's market (US, HK or
     * CN).
     */
    @Override
    public void onQueryChanged(String type) {
        super.onQueryChanged(type);
        String code = stockItems.get(selectedIndex).code;
        if (type.equals(SubBrokerageManager.ServerType.US.name()) && KBarHelper.isUSStock(code)) {
            queryStock();
        } else if (type.equals(SubBrokerageManager.ServerType.HK.name()) && KBarHelper.isHKStock(code)) {
            queryStock();
        } else if (type.equals(SubBrokerageManager.ServerType.CN.name()) && KBarHelper.isCNStock(code)) {
            queryStock();
        }
    }

    /**
     * Sets the window from which panes are available: both give split (2), top only gives 0 and
     * bottom only gives 1. Neither, or a state already matching, changes nothing. Layout and
     * broadcast happen directly, not through the handler.
     */
    @Override
    protected void onFrameAvailabilityChanged(boolean topAvailable, boolean bottomAvailable) {
        if (topAvailable || bottomAvailable) {
            PreferenceStore preference = new PreferenceStore(activity);
            preference.open();
            Bundle bundle = new Bundle();

            if (topAvailable && bottomAvailable) {
                if (windowState != 2) {
                    bundle.putInt("BEFORE_STATUS", windowState);
                    windowState = 2;
                    bundle.putInt("AFTER_STATUS", 2);
                    AppState.sharedState.putInt(ArgumentKeys.BundleKeys.WINDOW_STATUS, windowState);
                    preference.putInt("StockDetailFrameWindowStatus", windowState);
                    applyLayoutWeights();
                    AppState.observers.notifyObservers(ObserverType.WINDOW_CHANGE, bundle, null);
                    return;
                }
            }

            if (topAvailable && !bottomAvailable) {
                if (windowState != 0) {
                    bundle.putInt("BEFORE_STATUS", windowState);
                    windowState = 0;
                    AppState.sharedState.putInt(ArgumentKeys.BundleKeys.WINDOW_STATUS, 0);
                    preference.putInt("StockDetailFrameWindowStatus", windowState);
                    bundle.putInt("AFTER_STATUS", windowState);

                    applyLayoutWeights();
                    AppState.observers.notifyObservers(ObserverType.WINDOW_CHANGE, bundle, null);
                    return;
                }
            }

            if (!topAvailable && bottomAvailable) {
                if (windowState != 1) {
                    bundle.putInt("BEFORE_STATUS", windowState);
                    windowState = 1;
                    AppState.sharedState.putInt(ArgumentKeys.BundleKeys.WINDOW_STATUS, 1);
                    preference.putInt("StockDetailFrameWindowStatus", windowState);
                    bundle.putInt("AFTER_STATUS", windowState);

                    applyLayoutWeights();
                    AppState.observers.notifyObservers(ObserverType.WINDOW_CHANGE, bundle, null);
                }
            }

        }
    }

    /**
     * Called by the StockItemListener source; only the top fragment gets the item, while the pager
     * pages are left as they are.
     */
    @Override
    public void onStockItemChanged(STKItem item) {
        detailFragment.setStockItem(item);
        setSoftInputAdjust();
        detailFragment.refresh();
    }

    @Override
    protected void onUpperFrameSelected(int currentTabIndex) {
        upPager.setCurrentItem(currentTabIndex, true);
    }

    /**
     * Clearing the guard lets onResume send a fresh query even if a response never arrived.
     */
    @Override
    public void onStop() {
        super.onStop();
        queryPending = false;
    }

    /**
     * The overlay sits at the top right, 960 px down, at alpha 120 of 255. Tapping it opens info
     * for the selected code.
     */
    @Override
    protected void initOverlayView() {
        overlayView.setImageResource(DrawableRes.tendy_info);
        overlayView.setAlpha(120);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = stockItems.get(selectedIndex).code;
                TradeManager.Info.open(activity, 1, stockCode);
            }
        });

        overlayParams.gravity = Gravity.RIGHT | Gravity.TOP;
        overlayParams.y = 960;
    }

    /**
     * Closes the stock info panel. It returns early when called before onCreateView has set the
     * container.
     */
    @Override
    protected void onMenuClosed() {
        if(stockInfoContainer == null){
            return;
        }
        // The saved native stock info position and season index are cleared on each close, open or
        // not.
        PreferenceStore preference = new PreferenceStore(activity);
        preference.clear("NativeAfterSP");
        preference.remove("commonFourSeasonTimeIndex");
        if (stockInfoContainer.getVisibility() == View.VISIBLE ) {
            stockInfoContainer.setVisibility(View.GONE);
            // On phones the trade buttons come back, and the bottom frame stays hidden if the host
            // says it is hidden.
            if(!isTabletLayout()) {
                tradeButtonsLayout.setVisibility(View.VISIBLE);

                if (host.isFrameBottomHidden() == true) {
                    ((PercentRelativeLayout) rootView.findViewById(IdRes.stock_detail_frame_bottom)).setVisibility(View.GONE);
                }
            }

            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment lastFragment = fragmentManager.findFragmentById(IdRes.stock_info_view);
            if (lastFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(lastFragment);
                transaction.commit();
            }

        }
        // Dropped so updateStockItem stops reselecting the closed panel's tab.
        stockInfoArguments = null;
    }

    /**
     * Tears down in order: pending handler messages, observer registrations, push listener and
     * pager listeners. A pending query callback still clears its flag but skips view work because
     * of exited.
     */
    @Override
    public void onDestroyView() {
        // Set before super.onDestroyView so callbacks already running see the exit and skip view work.
        exited = true;
        super.onDestroyView();
        // Dropping all pending messages ensures no queued case touches the destroyed views.
        uiHandler.removeCallbacksAndMessages(null);
        host.setLevel2Mode(false);

        AppState.observers.unregister(this, ObserverType.STOCK_CHANGE);
        AppState.observers.unregister(this, ObserverType.NOTIFICATION_WINDOW_CHANGE);
        AppState.observers.unregister(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);


        PushManager.getInstance().unregister(stockPushObserver);
        PushManager.getInstance().release();
        transactionState = -1;

        upPager.removeOnPageChangeListener(upPageChangeListener);
        downPager.removeOnPageChangeListener(downPageChangeListener);
        upTabLayout.removeOnTabSelectedListener(upTabSelectedListener);
        downTabLayout.removeOnTabSelectedListener(downTabSelectedListener);
    }

    /**
     * Clears the shared keys this fragment wrote, so the next instance starts split and recomputes
     * top height and page indexes.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AppState.sharedState.remove(ArgumentKeys.BundleKeys.WINDOW_STATUS);
        AppState.sharedState.remove(ArgumentKeys.BundleKeys.TOP_HEIGHT);
        AppState.sharedState.remove(ArgumentKeys.BundleKeys.ITEM_INDEX);
        AppState.sharedState.remove(ArgumentKeys.BundleKeys.UP_CURRENT_PAGE);
        AppState.sharedState.remove(ArgumentKeys.BundleKeys.DOWN_CURRENT_PAGE);
    }

    /**
     * Only a pane that is expanded counts; the split view returns false. The upper check ignores
     * case and the lower one does not.
     */
    private boolean  isOddLotSelected(){
        if(windowState == 0 &&
                upFunctions[upCurrentIndex].equalsIgnoreCase(oddLotCode)){
            return true;

        }else if (windowState == 1 &&
                downFunctions[downCurrentIndex].equals(oddLotCode)){
            return true;
        }else{
         return false;
        }
    }
}
